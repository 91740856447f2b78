/*
 * Drives the primate-form transformation through the Forge event bus. A sneaking player wearing
 * the necklace on the chest holds for CHARGE_TICKS player ticks and, with mana, turns into state
 * 1. The result is state 2 instead when the "n.silverback" flag is set in the primate tree data.
 * tick() copies a real player tick so that logic based on tick counts sees time pass. gorilla()
 * builds an already transformed player that the combo and respawn tests reuse.
 */
package com.ralsania.jonkey;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.mana.ManaManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

/** Primate form: the necklace and a full sneaking hold make a gorilla, or a silverback with that node. */
class PrimateFormTest {

    /** One player tick as the game runs it: the clock advances, then the tick event fires. */
    static void tick(ServerPlayer p) {
        // The counter goes up before the event fires, so handlers that compare tick counts see a
        // new tick.
        p.f_19797_++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
    }

    private static void charge(ServerPlayer p) {
        // Subscribes Primate's handlers so that the posted ticks reach them.
        subscribe(Primate.class);
        Primate.hold(p, true);
        // Exactly CHARGE_TICKS ticks of holding make a full charge; the cancel test shows that one
        // tick fewer does not.
        for (int i = 0; i < Primate.CHARGE_TICKS; i++)
            tick(p);
    }

    @Test
    void theNecklacedPlayerBecomesAGorillaAndWithTheSilverbackNodeASilverback() {
        ServerPlayer p = player(level());
        p.m_20260_(true);
        p.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModJonkey.NECKLACE.get()));
        ManaManager.set(p, 3);
        charge(p);
        // State 1 is the plain gorilla.
        assertEquals(1, Primate.state(p));
        // A second full charge while transformed turns the form off again, as the next assertion
        // checks.
        charge(p);
        assertFalse(Primate.transformed(p));

        // Setting the boolean "n.silverback" in the player's primate tree data unlocks the
        // silverback form.
        PrimateTree.TREE.data(p).m_128379_("n.silverback", true);
        charge(p);
        assertEquals(2, Primate.state(p));
        // The three charges started from 3 mana and leave 1, so together they cost 2.
        assertEquals(1, ManaManager.get(p));
    }

    @Test
    void releasingTheHoldCancelsTheCharge() {
        ServerPlayer p = player(level());
        p.m_20260_(true);
        p.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModJonkey.NECKLACE.get()));
        ManaManager.set(p, 1);
        subscribe(Primate.class);
        Primate.hold(p, true);
        // Stops one tick short of a full charge; releasing and then ticking once more must not
        // finish it.
        for (int i = 0; i < Primate.CHARGE_TICKS - 1; i++)
            tick(p);
        Primate.hold(p, false);
        tick(p);
        assertFalse(Primate.transformed(p));
        // The necklace stays worn after a cancelled charge.
        assertTrue(Primate.hasNecklace(p));
    }

    /**
     * Builds a transformed gorilla from 3 mana and one full charge, then clears sneaking before
     * handing it back.
     */
    private static ServerPlayer gorilla() {
        ServerPlayer p = player(level());
        p.m_20260_(true);
        p.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModJonkey.NECKLACE.get()));
        ManaManager.set(p, 3);
        charge(p);
        assertTrue(Primate.transformed(p));
        p.m_20260_(false);
        return p;
    }

    @Test
    void theComboShockwaveHitsBystandersForSixtyPercentOfTheBoostedPunch() {
        ServerPlayer p = gorilla();
        float[] took = {0};
        // took[0] records the amount the bystander's hurt event ends with; the array lets the
        // anonymous subclass write to it.
        Zombie target = new Zombie(EntityType.f_20501_, p.m_9236_());
        Zombie bystander = new Zombie(EntityType.f_20501_, p.m_9236_()) {
            // Posts a LivingHurtEvent in place of taking damage, so bus handlers can scale the
            // amount, and then keeps the final value.
            @Override public boolean m_6469_(DamageSource source, float amount) {
                LivingHurtEvent e = new LivingHurtEvent(this, source, amount);
                MinecraftForge.EVENT_BUS.post(e);
                took[0] = e.getAmount();
                return true;
            }
        };
        // The target stands 2 blocks from the player and the bystander 3, one block beyond the
        // target.
        target.m_6034_(p.m_20185_() + 2, p.m_20186_(), p.m_20189_());
        bystander.m_6034_(p.m_20185_() + 3, p.m_20186_(), p.m_20189_());
        p.m_9236_().m_7967_(target);
        p.m_9236_().m_7967_(bystander);
        // A 1-damage fist is raised to 10 and boosted by 35% to 13.5; the third punch's shockwave
        // deals 60% of that, 8.1.
        for (int punch = 1; punch <= 3; punch++)
            MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(target, target.m_269291_().m_269075_(p), 1f));
        // The three posted hurt events count as the three punches of the combo. The bystander's
        // recorded amount must be 13.5 × 0.6 = 8.1, within float rounding.
        assertEquals(8.1f, took[0], 1e-4);
    }

    @Test
    void aGorillaThatDiesMidBeatRespawnsAbleToWalk() {
        ServerPlayer p = gorilla();
        // A base speed of 0.1 is set so the respawn can be checked against it.
        p.m_21051_(Attributes.f_22279_).m_22100_(0.1);
        tick(p);
        // One tick after transforming, a chest beat is running and movement speed reads 0.
        assertTrue(Primate.beating(p));
        assertEquals(0.0, p.m_21051_(Attributes.f_22279_).m_22135_(), 1e-6);
        // Respawning during the beat must end the form and restore the 0.1 base speed.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(p));
        assertFalse(Primate.transformed(p));
        assertEquals(0.1, p.m_21051_(Attributes.f_22279_).m_22135_(), 1e-6);
    }
}
