/*
 * Checks a PantanoEntity bout from start to finish. The trial action is refused until an offering
 * action takes one item from the player's first slot; after that the bout starts. A blow that
 * would be lethal makes finalDamage return -1 instead of an amount, ends the fight and records
 * lesson 1 for the player. Every step runs in order against one level and one player.
 */
package com.ralsania.ronin;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Pantano's first trial is paid with one offering; a lethal blow ends the bout instead of killing him. */
class PantanoTrainerTest {

    @Test
    void anOfferingOpensTheFirstTrialWhichEndsInsteadOfADeath() {
        TestLevel level = level();
        PantanoEntity pantano = ModRonin.PANTANO.get().m_20615_(level);
        pantano.m_6034_(0, 64, 0);
        level.m_7967_(pantano);
        ServerPlayer p = player(level);
        p.m_6034_(3, 64, 0);
        level.m_7967_(p);

        // Action 1 asks for the trial, and with nothing offered yet it must leave the trainer
        // idle.
        pantano.action(p, 1);
        assertFalse(pantano.fighting(), "the offering is owed first");
        p.m_150109_().f_35974_.set(0, new ItemStack(Items.f_42400_, 3));
        // Action 0 takes exactly one item from slot 0, so the stack of 3 drops to 2.
        pantano.action(p, 0);
        assertEquals(2, p.m_150109_().f_35974_.get(0).m_41613_());
        pantano.action(p, 1);
        assertTrue(pantano.fighting());
        assertEquals(1500f, pantano.m_21233_());

        // The 5f set here is below the 15f blow that follows, so the blow counts as lethal and
        // finalDamage answers -1 in place of damage.
        pantano.m_21153_(5f);
        assertEquals(-1f, pantano.finalDamage(pantano.m_269291_().m_269075_(p), 15f));
        assertFalse(pantano.fighting());
        // The finished trial is recorded as lesson 1 for this player.
        assertEquals(1, PantanoEntity.lesson(p));
    }
}
