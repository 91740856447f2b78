/*
 * Tests the eight Nature machines as placed blocks with their block entities. Each test builds a
 * fresh level, places a machine through the machine helper, feeds it energy with receiveNature,
 * and ticks it at chosen level times through ModStart.tick. Event-driven machines, the lightning
 * catcher and the soul generator, need NatureMachines subscribed so the posted spawn and death
 * events reach them. Assertions check exact energy, slot contents and world state after each step.
 */
package com.ralsania.nature;

import static com.ralsania.registry.ModStart.breakBlock;
import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.place;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static com.ralsania.registry.ModStart.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.client.RadiusDisplayClient;
import com.ralsania.registry.ModBlocks;
import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.world.ForgeChunkManager;

import org.junit.jupiter.api.Test;

/** The eight Nature machines, placed, ticked and used as blocks. */
class NatureMachinesTest {

    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @SuppressWarnings("unchecked")
    private static <T extends NatureMachineBlockEntity> T machine(TestLevel level, BlockPos pos, Block block) {
        place(level, pos, block);
        return (T) level.m_7702_(pos);
    }

    @Test
    void distillerTurnsTwentyThousandEnergyIntoOneEssenceHandedOutOnUse() {
        TestLevel level = level();
        NatureMachines.Distiller distiller = machine(level, POS, ModNature.DISTILLER.get());
        distiller.receiveNature(20_000);
        // With 20,000 energy loaded, 800 ticks turn it into one essence, which the distiller holds
        // until it is used.
        for (int t = 1; t <= 800; t++) tick(level.time(t), POS);
        ServerPlayer player = player(level);

        // Using the block hands the essence to the player's inventory and leaves the distiller's
        // energy at 0.
        ModNature.DISTILLER.get().m_6227_(level.m_8055_(POS), level, POS, player, net.minecraft.world.InteractionHand.MAIN_HAND, null);

        assertEquals(0, distiller.energy());
        assertTrue(player.m_150109_().m_36063_(new ItemStack(ModItems.MANA_ESSENCE.get())));
    }

    @Test
    void lunarPillarChargesAtNightUnderOpenSkyAndPushesOverCables() {
        TestLevel level = level();
        NatureMachines.LunarPillar pillar = machine(level, POS, ModNature.LUNAR_PILLAR.get());
        place(level, POS.m_122030_(1), ModBlocks.NATURE_CABLE.get());
        NatureMachines.Distiller distiller = machine(level, POS.m_122030_(2), ModNature.DISTILLER.get());

        // With 6000 passed to the level, neither the pillar nor the distiller gains anything.
        level.m_8615_(6000);
        tick(level.time(1), POS);
        assertEquals(0, pillar.energy() + distiller.energy());

        // With 14000, one tick both charges the pillar and pushes the 20 it gained over the cable
        // at x 1 to the distiller at x 2, leaving the pillar at 0.
        level.m_8615_(14000);
        tick(level.time(2), POS);
        assertEquals(20, distiller.energy());
        assertEquals(0, pillar.energy());
    }

    @Test
    void chunkLoaderForcesItsChunkWhilePaidAndReleasesItWhenBroken() {
        TestLevel level = level();
        NatureMachines.ChunkLoader loader = machine(level, POS, ModNature.CHUNK_LOADER.get());
        loader.receiveNature(NatureMachines.ChunkLoader.COST);

        tick(level.time(1), POS);
        // One tick with exactly COST forces the chunk and uses the whole payment.
        assertTrue(loader.forced());
        assertEquals(0, loader.energy());

        breakBlock(level, POS);
        // Asking Forge to remove this ticket for chunk 0,0 reports no change, which shows that
        // breaking the block already released it.
        assertFalse(ForgeChunkManager.forceChunk(level, "ralsania", POS, 0, 0, false, true));
    }

    @Test
    void chunkLoaderWithoutEnergyOrSwitchedOffForcesNothing() {
        TestLevel level = level();
        NatureMachines.ChunkLoader loader = machine(level, POS, ModNature.CHUNK_LOADER.get());
        tick(level.time(1), POS);
        assertFalse(loader.forced());

        ServerPlayer player = player(level);
        player.m_20260_(true);
        // Interacting with this flag set on the player switches the loader off. Energy given
        // afterwards is then neither spent nor used to force the chunk.
        loader.interact(player);
        loader.receiveNature(5000);
        tick(level.time(2), POS);
        assertFalse(loader.forced());
        assertEquals(5000, loader.energy());
    }

    @Test
    void lightningNearACatcherChargesItUnlessTheBoltIsOnlyForShow() {
        subscribe(NatureMachines.class);
        TestLevel level = level();
        NatureMachines.LightningCatcher catcher = machine(level, POS, ModNature.LIGHTNING_CATCHER.get());

        LightningBolt show = new LightningBolt(EntityType.f_20465_, level);
        show.m_6027_(2, 64, 0);
        // A bolt tagged MBVisual is ignored even at two blocks away.
        show.getPersistentData().m_128379_("MBVisual", true);
        level.m_7967_(show);
        assertEquals(0, catcher.energy());

        LightningBolt far = new LightningBolt(EntityType.f_20465_, level);
        // At x 8 the bolt is outside the catch range and adds nothing.
        far.m_6027_(8, 64, 0);
        level.m_7967_(far);
        assertEquals(0, catcher.energy());

        LightningBolt bolt = new LightningBolt(EntityType.f_20465_, level);
        bolt.m_6027_(2, 64, 0);
        level.m_7967_(bolt);
        // A plain bolt in range charges exactly 60,000.
        assertEquals(60_000, catcher.energy());
    }

    @Test
    void theCatcherCatchesBoltsOutToTheRadiusItsRangeDisplayShows() {
        subscribe(NatureMachines.class);
        TestLevel level = level();
        NatureMachines.LightningCatcher catcher = machine(level, POS, ModNature.LIGHTNING_CATCHER.get());
        // shown is one less than the bound of the area that RadiusDisplayClient reports, so it is
        // the last whole x inside the displayed radius.
        int shown = (int) RadiusDisplayClient.area(ModNature.LIGHTNING_CATCHER.get(), POS).f_82291_ - 1;
        for (int x : new int[] {shown, shown + 1}) {
            LightningBolt bolt = new LightningBolt(EntityType.f_20465_, level);
            bolt.m_6027_(x, 64, 0);
            level.m_7967_(bolt);
        }
        // Exactly one of the two bolts is caught, the one at shown. The catcher's reach therefore
        // ends where the display shows it does.
        assertEquals(60_000, catcher.energy());
    }

    @Test
    void shieldIsUpWhilePoweredAndTakesANewDyeColour() {
        TestLevel level = level();
        NatureMachines.Shield shield = machine(level, POS, ModNature.SHIELD.get());
        shield.receiveNature(100);
        // 100 energy and one tick are enough to raise the shield.
        tick(level.time(1), POS);
        assertTrue(shield.active());

        ServerPlayer player = player(level);
        player.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(net.minecraft.world.item.DyeItem.m_41082_(DyeColor.RED), 2));
        shield.interact(player);
        assertEquals(DyeColor.RED, shield.dye());
        // A new colour takes one dye from the stack of two.
        assertEquals(1, player.m_21205_().m_41613_());
        shield.interact(player);
        // Using the same colour again consumes nothing.
        assertEquals(1, player.m_21205_().m_41613_());

        // The first point is inside the dome. The other two fall outside it, one just past the
        // side and one just below the base.
        assertTrue(shield.covers(12.9, 84.9, -12.0));
        assertFalse(shield.covers(13.6, 64.5, 0.5));
        assertFalse(shield.covers(0.5, 51.9, 0.5));
    }

    @Test
    void shieldClearsTheWholeHeightOfItsDome() {
        TestLevel level = level();
        NatureMachines.Shield shield = machine(level, POS, ModNature.SHIELD.get());
        shield.receiveNature(1000);
        net.minecraft.world.entity.projectile.Arrow low = new net.minecraft.world.entity.projectile.Arrow(level, 0.5, 70.5, 0.5);
        net.minecraft.world.entity.projectile.Arrow high = new net.minecraft.world.entity.projectile.Arrow(level, 0.5, 82.5, 0.5);
        level.m_7967_(low);
        level.m_7967_(high);

        // One tick removes both the low and the high arrow and spends 300 energy, from 1000 down
        // to 700.
        tick(level.time(1), POS);

        assertTrue(low.m_213877_());
        assertTrue(high.m_213877_());
        assertEquals(700, shield.energy());
    }

    @Test
    void harvesterReplantsRipeCropsForItsCost() {
        TestLevel level = level();
        NatureMachines.Harvester harvester = machine(level, POS, ModNature.HARVESTER.get());
        harvester.receiveNature(1000);
        net.minecraft.world.level.block.CropBlock wheat = (net.minecraft.world.level.block.CropBlock) net.minecraft.world.level.block.Blocks.f_50092_;
        BlockPos ripe = POS.m_122030_(3), young = POS.m_122030_(4);
        level.m_7731_(ripe, wheat.m_52289_(7), 3);
        level.m_7731_(young, wheat.m_52289_(3), 3);

        // The harvest happens on the tick at time 20. The ripe crop at age 7 is reset to 0, the
        // age-3 crop is left alone, and 150 energy is spent.
        tick(level.time(20), POS);

        assertEquals(0, level.m_8055_(ripe).m_61143_(net.minecraft.world.level.block.CropBlock.AGE));
        assertEquals(3, level.m_8055_(young).m_61143_(net.minecraft.world.level.block.CropBlock.AGE));
        assertEquals(850, harvester.energy());
    }

    @Test
    void soulGeneratorGainsFromDeathsNearbyAndPushesItOn() {
        subscribe(NatureMachines.class);
        TestLevel level = level();
        NatureMachines.SoulGenerator generator = machine(level, POS, ModNature.SOUL_GENERATOR.get());
        net.minecraft.world.entity.monster.Zombie zombie =
                new net.minecraft.world.entity.monster.Zombie(EntityType.f_20501_, level);
        zombie.m_6027_(5.5, 64, 0.5);

        // The zombie is never added to the level. The death alone, posted at 5 blocks, credits the
        // zombie's m_21233_ value times 40, capped at 3000.
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingDeathEvent(
                zombie, level.m_269111_().m_269264_()));
        assertEquals((int) Math.min(3000.0, zombie.m_21233_() * 40.0), generator.energy());

        zombie.m_6027_(20.5, 64, 0.5);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingDeathEvent(
                zombie, level.m_269111_().m_269264_()));
        // At x 20.5 the same death is out of range and the energy stays where it was.
        assertEquals((int) Math.min(3000.0, zombie.m_21233_() * 40.0), generator.energy());
    }

    @Test
    void breederFeedsAdultsFromANeighbourUntilTheFoodRunsOut() {
        TestLevel level = level();
        NatureMachines.Breeder breeder = machine(level, POS, ModNature.BREEDER.get());
        breeder.receiveNature(1000);
        // the bench above hands out what lies in its output slot
        place(level, POS.m_7494_(), ModBlocks.NATURE_WORKBENCH.get());
        var bench = (com.ralsania.block.NatureWorkbenchBlockEntity) level.m_7702_(POS.m_7494_());
        bench.m_6836_(com.ralsania.block.NatureWorkbenchBlockEntity.OUTPUT, new ItemStack(net.minecraft.world.item.Items.f_42410_));
        java.util.List<com.ralsania.wildlife.CapybaraEntity> herd = new java.util.ArrayList<>();
        for (int i = 0; i < 2; i++) {
            var c = com.ralsania.wildlife.ModWildlife.CAPYBARA.get().m_20615_(level);
            c.m_6027_(2.5 + i, 64, 0.5);
            level.m_7967_(c);
            herd.add(c);
        }

        // At tick 59 nothing has happened and all 1000 energy remains.
        tick(level.time(59), POS);
        assertEquals(1000, breeder.energy());
        tick(level.time(60), POS);

        // At tick 60 the single item in the bench's output feeds one of the two capybaras for 250
        // energy. That empties the slot, so the second capybara gets nothing.
        assertEquals(1, herd.stream().filter(c -> c.m_27593_()).count());
        assertEquals(750, breeder.energy());
        assertTrue(bench.m_8020_(com.ralsania.block.NatureWorkbenchBlockEntity.OUTPUT).m_41619_());
    }
}
