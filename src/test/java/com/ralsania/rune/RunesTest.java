/*
 * Covers Runes and the divine forge. Using a placed forge block opens a DivineForgeMenu for the
 * player. A bond item taken out of the death drops comes back on respawn from saved player data
 * even after the in-memory KEPT map is emptied. Gear items map to rune kinds, and a DUAL_HAND rune
 * marks a sword as dual while later rolls on another slot never produce it. Each test calls
 * level() before touching any registered item, even where the result is unused.
 */
package com.ralsania.rune;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.place;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.leviathan.DualHand;
import com.ralsania.leviathan.ModLeviathan;
import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModStart.TestLevel;
import com.ralsania.voiddim.eclipse.ModEclipse;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

/** Runes on gear, and the divine forge that applies them. */
class RunesTest {

    @Test
    void usingTheDivineForgeOpensItsMenu() {
        TestLevel level = level();
        ServerPlayer p = player(level);
        BlockPos pos = new BlockPos(1, 64, 0);
        // place returns the forge's state, whose block then handles the use as a main-hand click
        // on the top face.
        BlockState forge = place(level, pos, ModRunes.DIVINE_FORGE.get());
        forge.m_60734_().m_6227_(forge, level, pos, p, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
        assertTrue(p.f_36096_ instanceof DivineForgeMenu);
    }

    @Test
    void keptDropsComeBackOnRespawnAfterARestart() throws Exception {
        TestLevel level = level();
        ServerPlayer p = player(level);
        List<ItemEntity> drops = new ArrayList<>(List.of(
                new ItemEntity(level, 0, 64, 0, new ItemStack(ModEclipse.BOND.get()))));
        // Posting the drop event lets the rune handler pull the bond out of the drop list, and the
        // emptied list shows it was kept rather than dropped.
        MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(p, p.m_269291_().m_269425_(), drops, 0, false));
        assertTrue(drops.isEmpty());
        // The player is saved now, while dead, and this saved tag is the only copy left once KEPT
        // is emptied.
        CompoundTag saved = p.m_20240_(new CompoundTag());

        // the server stops while the player is dead: what was only held in memory is gone
        Field kept = Runes.class.getDeclaredField("KEPT");
        // KEPT is a private static map, so reflection is the only way to empty it and mimic a
        // server restart.
        kept.setAccessible(true);
        ((Map<?, ?>) kept.get(null)).clear();
        // A new player loaded from the saved tag plays the same player after the restart.
        ServerPlayer back = player(level);
        back.m_20258_(saved);
        // The respawn event must bring the bond back from the loaded data alone.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(back));

        assertTrue(back.m_150109_().m_36063_(new ItemStack(ModEclipse.BOND.get())));
    }

    @Test
    void gearIsSortedIntoRuneKinds() {
        level();
        assertEquals(Rune.Kind.GAUNTLET, Runes.kind(new ItemStack(ModItems.WEREWOLF_GLOVE.get())));
        assertEquals(Rune.Kind.DAGGER, Runes.kind(new ItemStack(ModLeviathan.UNSTABLE_DAGGER.get())));
        assertEquals(Rune.Kind.SWORD, Runes.kind(new ItemStack(ModItems.UNSTABLE_SWORD.get())));
    }

    @Test
    void aDualHandRuneMakesASwordADualAndRollsNeverRepeatAnotherSlot() {
        level();
        ItemStack sword = new ItemStack(ModItems.UNSTABLE_SWORD.get());
        assertFalse(DualHand.isDual(sword));
        // Slot 0 gets DUAL_HAND in the default colour, and that alone is enough for DualHand to
        // treat the sword as dual.
        Runes.set(sword, 0, Rune.DUAL_HAND, Runes.DEFAULT_COLOR);
        assertTrue(Runes.has(sword, Rune.DUAL_HAND));
        assertTrue(DualHand.isDual(sword));

        // The fixed seed 3 keeps the hundred rolls repeatable.
        RandomSource rnd = RandomSource.m_216335_(3);
        // A hundred rolls for slot 1 never yield DUAL_HAND while slot 0 already holds it.
        for (int i = 0; i < 100; i++) assertNotEquals(Rune.DUAL_HAND, Runes.roll(sword, 1, false, rnd));
    }
}
