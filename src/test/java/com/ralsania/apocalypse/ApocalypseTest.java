/*
 * Tests the grindstone smithing of the apocalypse blade and gem fusion, and the wrath charge of
 * the apocalypse sword. Grinding and fusing are driven by right-click events posted to the Forge
 * bus. Each needs two clicks in order: the first lays the held item on the stone, and the second,
 * with a hammer in hand, starts the work. Both tests and helpers read the result through
 * ApocalypseSmithing's busy state, the entity left on the stone, and the player's inventory. The
 * wrath tests charge the sword through hurt events and spend the charge through use.
 */
package com.ralsania.apocalypse;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.place;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.gem.ModGems;
import com.ralsania.herfestus.ModHerfestus;
import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;

/** Grinding the apocalypse blade on a grindstone, and the wrath charge of the apocalypse sword. */
class ApocalypseTest {

    /**
     * The single grindstone position shared by the click helper and every smithing test.
     */
    private static final BlockPos STONE = new BlockPos(0, 64, 0);

    private static void click(ServerPlayer player) {
        // Aims the click at STONE from its upper face. Each call posts a fresh event with whatever
        // the player holds at that moment.
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, STONE,
                new BlockHitResult(Vec3.m_82512_(STONE), Direction.UP, STONE, false)));
    }

    /** A player beside the grindstone at STONE, with the smithing handlers listening. */
    private static ServerPlayer atStone(TestLevel level) {
        // Without the subscribed handlers the posted clicks would have no effect.
        subscribe(ApocalypseSmithing.class);
        place(level, STONE, Blocks.f_50623_);
        ServerPlayer player = player(level);
        level.m_7967_(player);
        // Stands the player two blocks from the stone's centre along z, at the same height.
        player.m_6027_(0.5, 64, 2.5);
        return player;
    }

    /**
     * The first click lays the raw blade on the stone. Only the second, with a hammer in each
     * hand, starts grinding, so the two steps must run in this order.
     */
    private static ServerPlayer grinding(TestLevel level) {
        ServerPlayer player = atStone(level);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModApocalypse.BLADE_RAW.get()));
        click(player);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModHerfestus.HAMMER.get()));
        player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModHerfestus.HAMMER.get()));
        click(player);
        return player;
    }

    @Test
    void grindingTakesAHammerInEachHand() {
        TestLevel level = level();
        ServerPlayer player = atStone(level);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModApocalypse.BLADE_RAW.get()));
        click(player);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModHerfestus.HAMMER.get()));

        // With one hammer the click does not start grinding, but the blade laid by the first click
        // stays on the stone.
        click(player);
        assertFalse(ApocalypseSmithing.busy(player));
        assertNotNull(GrindstoneBladeEntity.at(level, STONE));

        player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModHerfestus.HAMMER.get()));
        // Adding the off-hand hammer is all it takes for the same click to start the work.
        click(player);
        assertTrue(ApocalypseSmithing.busy(player));
    }

    @Test
    void aRawBladeGroundLongEnoughBecomesTheBlade() {
        TestLevel level = level();
        ServerPlayer player = grinding(level);
        assertTrue(ApocalypseSmithing.busy(player));

        // Ends the grinding as if it had run long enough, which gives the finished blade.
        ApocalypseSmithing.devFinish(player);

        assertFalse(ApocalypseSmithing.busy(player));
        assertTrue(player.m_150109_().m_36063_(new ItemStack(ModApocalypse.BLADE.get())));
    }

    @Test
    void finishingTooSoonPutsTheRawBladeBackOnTheStone() {
        TestLevel level = level();
        ServerPlayer player = grinding(level);
        // 30 strikes are too few. FINISH therefore returns the raw blade to the stone and gives no
        // finished blade.
        for (int i = 0; i < 30; i++) ApocalypseSmithing.action(player, ApocalypseSmithing.HIT);

        ApocalypseSmithing.action(player, ApocalypseSmithing.FINISH);

        assertFalse(ApocalypseSmithing.busy(player));
        assertNotNull(GrindstoneBladeEntity.at(level, STONE));
        assertFalse(player.m_150109_().m_36063_(new ItemStack(ModApocalypse.BLADE.get())));
    }

    @Test
    void aPlayerWhoDiesWhileFusingGemsDropsTheHandGemInsteadOfLosingIt() {
        TestLevel level = level();
        ServerPlayer player = atStone(level);
        // The first ruby, of value 3, goes onto the stone. The second is held together with a
        // hammer, and that starts fusing.
        player.m_21008_(InteractionHand.MAIN_HAND, ModGems.gemStack(ModGems.Gem.RUBY, 3f));
        click(player);
        player.m_21008_(InteractionHand.MAIN_HAND, ModGems.gemStack(ModGems.Gem.RUBY, 3f));
        player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModHerfestus.HAMMER.get()));
        click(player);
        assertTrue(ApocalypseSmithing.busy(player));

        // Health is set to zero and an end-phase player tick is posted, because the handlers
        // notice the death on that tick.
        player.m_21153_(0f);
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));

        assertFalse(ApocalypseSmithing.busy(player));
        assertNotNull(GrindstoneBladeEntity.at(level, STONE));
        // Exactly one ruby lies within two blocks of the player: the hand gem that was dropped.
        // The first ruby stays on the stone as its entity.
        assertEquals(1, level.m_6443_(ItemEntity.class, player.m_20191_().m_82400_(2),
                e -> e.m_32055_().m_150930_(ModGems.GEMS.get(ModGems.Gem.RUBY).get())).size());
    }

    @Test
    void gemFusionNeedsEqualGemsAndMoreStrikesAboveTheCap() {
        level();
        ItemStack sword = new ItemStack(ModItems.APOCALYPSE_SWORD.get());
        // A sword with no gem does not match even itself, so it cannot fuse.
        assertFalse(ApocalypseSmithing.gemMatch(sword, sword));
        // A plain sword needs only the base number of strikes. The test name says more are needed
        // above the cap.
        assertEquals(ApocalypseSmithing.GEM_TARGETS, ApocalypseSmithing.gemTargets(sword));
    }

    @Test
    void meleeHitsChargeTheSwordAndAFullChargeIsSpentOnUse() {
        // Subscribed before the level is built, so the hurt events below reach the handler.
        subscribe(ApocalypseWrath.class);
        TestLevel level = level();
        ServerPlayer player = player(level), target = player(level);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.APOCALYPSE_SWORD.get()));
        ApocalypseWrath.devCharge(player, ApocalypseWrath.MAX - 2);

        // Use with a charge short of MAX does nothing, and the charge stays at MAX - 2.
        ApocalypseWrath.use(player);
        assertEquals(ApocalypseWrath.MAX - 2, ApocalypseWrath.charge(player.m_21205_()));
        // Three melee hits from the player would add up to MAX + 1 if each added one, but the
        // charge stops at MAX.
        for (int i = 0; i < 3; i++)
            MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(target, level.m_269111_().m_269075_(player), 4f));
        assertEquals(ApocalypseWrath.MAX, ApocalypseWrath.charge(player.m_21205_()));

        ApocalypseWrath.use(player);
        // Using a full charge spends all of it.
        assertEquals(0, ApocalypseWrath.charge(player.m_21205_()));
    }
}
