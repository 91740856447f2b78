/*
 * Exercises the void rifle's fire path: a swing of the main-hand rifle damages a devourer placed
 * straight ahead, and using the rifle first puts the shooter into an aiming state that raises the
 * damage. Each test rebuilds the same range through range(), which fills the shared fields in
 * order: level, shooter, held rifle, then the spawned target. The target's health is read before
 * any swing, and all damage checks compare against that reading.
 */
package com.ralsania.voiddim;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModStart.TestLevel;
import com.ralsania.voiddim.mob.DevourerEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The void rifle: left swings fire the void laser, aiming makes it stronger. */
class VoidRifleTest {

    private TestLevel level;
    private ServerPlayer shooter;
    private ItemStack rifle;
    private DevourerEntity target;

    /** A shooter at the origin looking along +z, with a devourer five blocks ahead at eye height. */
    private void range() {
        level = level();
        shooter = player(level);
        shooter.m_6034_(0.5, 64, 0.5);
        rifle = new ItemStack(ModVoidMobs.VOID_RIFLE.get());
        shooter.m_21008_(InteractionHand.MAIN_HAND, rifle);
        target = ModVoidMobs.DEVOURER.get().m_20615_(level);
        // The target keeps the shooter's x and sits five blocks further along z. Its y is the
        // shooter's eye y less 0.6, so a shot along +z from the eye reaches it.
        target.m_6034_(0.5, shooter.m_146892_().f_82480_ - 0.6, 5.5);
        level.m_7967_(target);
    }

    @Test
    void aSwingFiresTheLaserIntoWhatIsAheadAndWearsTheRifle() {
        range();
        float health = target.m_21223_();

        rifle.m_41720_().onEntitySwing(rifle, shooter);

        // A plain shot takes exactly 9.0 health; the tolerance only absorbs float rounding.
        assertEquals(health - 9.0F, target.m_21223_(), 1e-4);
        assertTrue(target.m_21023_(MobEffects.f_19597_));
        // One swing wears the rifle by exactly one, and it also starts the item cooldown checked
        // on the next line.
        assertEquals(1, rifle.m_41773_());
        assertTrue(shooter.m_36335_().m_41519_(rifle.m_41720_()));
    }

    @Test
    void anAimedShotHitsHarderAndNothingFiresDuringTheCooldownOrFromTheOffHand() {
        range();
        float health = target.m_21223_();
        rifle.m_41720_().m_7203_(level, shooter, InteractionHand.MAIN_HAND);
        assertTrue(VoidRifleItem.aiming(shooter));

        // Two swings remove 12.0 in total, not 24.0. The first aimed shot deals the 12 and the
        // second lands inside the cooldown the first one started, so it fires nothing.
        rifle.m_41720_().onEntitySwing(rifle, shooter);
        rifle.m_41720_().onEntitySwing(rifle, shooter);
        assertEquals(health - 12.0F, target.m_21223_(), 1e-4);

        // The cooldown is cleared so that the off-hand check below can only fail because of the
        // hand, not because of the cooldown.
        shooter.m_36335_().m_41527_(rifle.m_41720_());
        ItemStack offhand = new ItemStack(ModVoidMobs.VOID_RIFLE.get());
        shooter.m_21008_(InteractionHand.OFF_HAND, offhand);
        offhand.m_41720_().onEntitySwing(offhand, shooter);
        // Health is still 12.0 below the start, so the off-hand swing dealt nothing.
        assertEquals(health - 12.0F, target.m_21223_(), 1e-4);
    }
}
