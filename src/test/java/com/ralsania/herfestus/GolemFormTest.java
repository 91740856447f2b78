/*
 * Tests golem form by posting Forge events as the game would. tick advances the player's f_19797_
 * and posts a player tick, and charge subscribes GolemForm, sets the hold and runs CHARGE_TICKS
 * ticks, so a sneaking player wearing the golem core with mana changes. golem() builds a changed
 * player, and mob() adds zombies whose m_6469_ only posts LivingHurtEvent, so GolemForm's handlers
 * see hits while the zombie itself takes no damage. The tests cover the mana cost, changing back,
 * the Primate form barring it, the quake's splash and the fall stomp.
 */
package com.ralsania.herfestus;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.jonkey.ModJonkey;
import com.ralsania.jonkey.Primate;
import com.ralsania.mana.ManaManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

import org.junit.jupiter.api.Test;

/** Golem form: the worn golem core and a full sneaking hold make a golem; other forms bar it. */
class GolemFormTest {

    /** One player tick as the game runs it: the clock advances, then the tick event fires. */
    static void tick(ServerPlayer p) {
        // f_19797_ is raised before the event, so handlers that read it see the new tick.
        p.f_19797_++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
    }

    private static void charge(ServerPlayer p) {
        subscribe(GolemForm.class);
        GolemForm.hold(p, true);
        for (int i = 0; i < GolemForm.CHARGE_TICKS; i++)
            tick(p);
    }

    @Test
    void theCoreWearerBecomesAGolemForOneMana() {
        ServerPlayer p = player(level());
        // Sneaking is set, the core is worn on the chest and mana is 2 before charging.
        p.m_20260_(true);
        p.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModHerfestus.GOLEM_CORE_FIXED.get()));
        ManaManager.set(p, 2);
        charge(p);
        assertTrue(GolemForm.transformed(p));
        // One change costs one mana, 2 down to 1.
        assertEquals(1, ManaManager.get(p));
        // A second full charge with 1 mana left turns the player back.
        charge(p);
        assertFalse(GolemForm.transformed(p));
    }

    @Test
    void aPrimateCannotTakeGolemForm() {
        ServerPlayer p = player(level());
        p.m_20260_(true);
        p.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModJonkey.NECKLACE.get()));
        ManaManager.set(p, 2);
        subscribe(Primate.class);
        // Primate is charged with its own hold and CHARGE_TICKS count until its form is on.
        Primate.hold(p, true);
        for (int i = 0; i < Primate.CHARGE_TICKS; i++)
            tick(p);
        assertTrue(Primate.transformed(p));
        // The golem core goes in main slot 0 while the chest holds the necklace; charging must
        // then leave GolemForm off.
        p.m_150109_().f_35974_.set(0, new ItemStack(ModHerfestus.GOLEM_CORE_FIXED.get()));
        charge(p);
        assertFalse(GolemForm.transformed(p));
    }

    /** A player who has become a golem and stands up again, with GolemForm listening. */
    private static ServerPlayer golem() {
        subscribe(GolemForm.class);
        ServerPlayer p = player(level());
        p.m_20260_(true);
        p.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModHerfestus.GOLEM_CORE_FIXED.get()));
        ManaManager.set(p, 2);
        charge(p);
        assertTrue(GolemForm.transformed(p));
        p.m_20260_(false);
        return p;
    }

    /** A mob whose hurt raises LivingHurtEvent, as the host's hurt does; it never dies of it. */
    private static LivingEntity mob(Level level, double x) {
        Zombie z = new Zombie(EntityType.f_20501_, level) {
            @Override public boolean m_6469_(DamageSource source, float amount) {
                // The event is posted with the raw amount and true is always returned, so the
                // zombie never loses health.
                MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(this, source, amount));
                return true;
            }
        };
        z.m_6034_(x, 0, 0);
        level.m_7967_(z);
        return z;
    }

    @Test
    void theQuakesOwnSplashHitsDoNotCountAsPunchesOfTheCombo() {
        ServerPlayer p = golem();
        LivingEntity target = mob(p.m_9236_(), 2);
        LivingEntity bystander = mob(p.m_9236_(), 3);
        // Each punch clears the bystander's motion and posts one player hit on the target; only
        // punches 3 and 6 (punch % 3 == 0) may send the bystander above 0.4 upward speed, so the
        // quake's own hits on the bystander, which post hurt events too, must not count toward the
        // combo.
        for (int punch = 1; punch <= 6; punch++) {
            bystander.m_20256_(Vec3.f_82478_);
            MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(target, target.m_269291_().m_269075_(p), 1f));
            // The quake throws everything around the target up by 0.5.
            assertEquals(punch % 3 == 0, bystander.m_20184_().f_82480_ > 0.4, "punch " + punch);
        }
    }

    @Test
    void aStompHitsForItsOwnDamageNotAsAPunch() {
        ServerPlayer p = golem();
        // A one-element array lets the anonymous zombie store the amount left after all listeners
        // ran.
        float[] took = {0};
        Zombie z = new Zombie(EntityType.f_20501_, p.m_9236_()) {
            @Override public boolean m_6469_(DamageSource source, float amount) {
                LivingHurtEvent e = new LivingHurtEvent(this, source, amount);
                MinecraftForge.EVENT_BUS.post(e);
                took[0] = e.getAmount();
                return true;
            }
        };
        // The zombie stands 1.5 blocks from the player along x, at the player's height.
        z.m_6034_(p.m_20185_() + 1.5, p.m_20186_(), p.m_20189_());
        p.m_9236_().m_7967_(z);
        // A 3-block fall: power 0, radius 3, so a target 1.5 away takes 8 × (1 - 0.25) = 6.
        MinecraftForge.EVENT_BUS.post(new LivingFallEvent(p, 3.0F, 1.0F));
        assertEquals(6.0F, took[0], 1e-4);
    }
}
