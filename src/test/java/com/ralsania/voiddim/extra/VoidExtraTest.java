/*
 * Tests the fractured colossus and the floating-ruins feature, each on a fresh TestLevel. The
 * colossus tests damage a single entity by fractions of its starting maximum and count the
 * FracturedColossusEntity instances near the origin after each hit. They then look at one
 * fragment, and at the item entities left after the death call. The ruins test runs the feature's
 * placement directly with a fixed seed and posts one server tick to the subscribed ModSites. It
 * then reruns placement on a second level that has a block above the center.
 */
package com.ralsania.voiddim.extra;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModStart.TestLevel;
import com.ralsania.ritual.ModSites;
import com.ralsania.voiddim.ModVoid;
import com.ralsania.voiddim.ModVoidExtra;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.Test;

/** The fractured colossus and the floating ruins. */
class VoidExtraTest {

    /**
     * The origin block's box grown by 20 on each side; the parent and its fragments are all
     * counted inside it.
     */
    private static List<FracturedColossusEntity> colossi(TestLevel level) {
        return level.m_45976_(FracturedColossusEntity.class, new AABB(BlockPos.f_121853_).m_82400_(20));
    }

    @Test
    void theColossusBreaksOffTwoFragmentsAtTwoThirdsAndAgainAtOneThird() {
        TestLevel level = level();
        ServerPlayer p = player(level);
        FracturedColossusEntity colossus = ModVoidExtra.COLOSSUS.get().m_20615_(level);
        level.m_7967_(colossus);
        DamageSource hit = p.m_269291_().m_269075_(p);
        float max = colossus.m_21233_();

        // Damage is given as fractions of max. Hitting for 30% leaves 70%, still above two thirds,
        // so no split happens. Another 5% leaves 65%, below two thirds, and two fragments appear.
        // Another 35% leaves 30%, below one third, and two more appear.
        colossus.m_6469_(hit, max * 0.30f);
        assertEquals(1, colossi(level).size());
        colossus.m_6469_(hit, max * 0.05f);
        assertEquals(3, colossi(level).size());
        colossus.m_6469_(hit, max * 0.35f);
        assertEquals(5, colossi(level).size());

        // A fragment has 36 max health. Taking 30 of it leaves the count at five, so that hit
        // makes no new fragments.
        FracturedColossusEntity fragment = colossi(level).stream().filter(FracturedColossusEntity::isFragment).findFirst().orElseThrow();
        assertEquals(36F, fragment.m_21233_());
        fragment.m_6469_(hit, 30F);
        assertEquals(5, colossi(level).size());
    }

    @Test
    void theFallenColossusLeavesItsCoreAndAbyssalCrystals() {
        TestLevel level = level();
        FracturedColossusEntity colossus = ModVoidExtra.COLOSSUS.get().m_20615_(level);
        level.m_7967_(colossus);

        colossus.m_7472_(colossus.m_269291_().m_269425_(), 0, true);

        List<ItemEntity> drops = level.m_45976_(ItemEntity.class, new AABB(BlockPos.f_121853_).m_82400_(4));
        assertTrue(drops.stream().anyMatch(i -> i.m_32055_().m_150930_(ModVoidExtra.FRACTURED_CORE.get())));
        int crystals = drops.stream().filter(i -> i.m_32055_().m_150930_(ModVoid.ABYSSAL_CRYSTAL.get()))
                .mapToInt(i -> i.m_32055_().m_41613_()).sum();
        // Crystals are summed over stack sizes because they may come as several item entities. Any
        // total from 2 to 5 passes, which leaves room for a random amount.
        assertTrue(crystals >= 2 && crystals <= 5);
    }

    /**
     * Runs the feature with a RandomSource seeded 11 and a null generator, so every run gets the
     * same layout. Returns the feature's own success flag.
     */
    private static boolean ruins(TestLevel level, BlockPos center) {
        return ((FloatingRuinsFeature) ModVoidExtra.FLOATING_RUINS.get()).m_142674_(new FeaturePlaceContext<>(
                level, null, RandomSource.m_216335_(11), center, new NoneFeatureConfiguration()));
    }

    @Test
    void floatingRuinsRiseInOpenAirWithAShrineChestAndAreRecordedAsASite() {
        TestLevel level = level();
        BlockPos center = new BlockPos(0, 120, 0);

        assertTrue(ruins(level, center));
        // ModSites is subscribed after placement, and one END-phase server tick is posted. The
        // assertion below expects the site to be known after that single tick.
        subscribe(ModSites.class);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, level.m_7654_()));

        assertFalse(level.m_8055_(center).m_60795_());
        assertTrue(level.m_8055_(center.m_7494_()).m_60713_(Blocks.f_50087_));
        // The lookup starts 50 blocks east of the ruins and must return the exact center that was
        // passed in.
        assertEquals(center, ModSites.nearest(level, "floating_ruins", center.m_7918_(50, 0, 0)));

        // A second fresh level gets one block four above the center. Placement must then return
        // false and leave the center as air.
        TestLevel blocked = level();
        blocked.m_7731_(center.m_6630_(4), Blocks.f_50069_.m_49966_(), 3);
        assertFalse(ruins(blocked, center));
        assertTrue(blocked.m_8055_(center).m_60795_());
    }
}
