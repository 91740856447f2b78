/*
 * Picks an ore block from the forge ores tag and places a small cluster of it around the feature
 * origin, walking one cell at a time in random directions. The first placement call fills two
 * static lists through load(), one for deepslate ores and one for the rest, and reset() empties
 * them so the next placement scans the tag again. Origins below Y 30 draw from the deepslate list.
 * One call in six places a smaller pocket of the mod's gem ore instead.
 */
package com.ralsania.primordial;

import com.ralsania.gem.ModGems;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.tags.ITagManager;

/**
 * Scatters small ore veins picked from the #forge:ores tag, so ores added by
 * other mods are included.
 */
public class AnyOreFeature extends Feature<NoneFeatureConfiguration> {

    private static final TagKey<Block> ORES =
            TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("forge", "ores"));

    /**
     * Ores whose registry path lacks "deepslate"; null means not loaded, and load() tests only
     * this field, which is why load() writes it last, after deep.
     */
    private static volatile List<Block> shallow;
    private static volatile List<Block> deep;

    public AnyOreFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    private static void load() {
        if (shallow != null) return;
        List<Block> s = new ArrayList<>();
        List<Block> d = new ArrayList<>();
        ITagManager<Block> tags = ForgeRegistries.BLOCKS.tags();
        if (tags != null) {
            // Each block goes into a list depending on whether the path of its registry id
            // contains "deepslate"; blocks with no id and the one excluded block are skipped.
            for (Block b : tags.getTag(ORES)) {
                ResourceLocation id = ForgeRegistries.BLOCKS.getKey(b);
                if (id == null || b == Blocks.f_50722_) continue;
                (id.m_135815_().contains("deepslate") ? d : s).add(b);
            }
        }
        // Keeps both pools non-empty, since picking with a random bound of zero in place() would
        // throw.
        if (s.isEmpty()) s.add(Blocks.f_49996_); // safety net
        if (d.isEmpty()) d.addAll(s);
        deep = d;
        shallow = s;
    }

    /** Clears the cached ore lists so the ore tag is scanned again on next use. */
    public static void reset() {
        shallow = null;
        deep = null;
    }

    /**
     * A cell is replaceable only if it is not air, holds no fluid, is not the excluded block, has
     * no block entity, has a non-negative destroy speed and passes a final state check at that
     * position.
     */
    private static boolean replaceable(WorldGenLevel level, BlockPos pos) {
        BlockState s = level.m_8055_(pos);
        return !s.m_60795_() && s.m_60819_().m_76178_()
                && !s.m_60713_(Blocks.f_50752_) && !s.m_155947_()
                && s.m_60800_(level, pos) >= 0.0F
                && s.m_60804_(level, pos);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        load();
        WorldGenLevel level = ctx.m_159774_();
        RandomSource r = ctx.m_225041_();
        BlockPos.MutableBlockPos p = ctx.m_159777_().m_122032_();

        // Y 29 uses the deep pool and Y 30 the shallow one.
        List<Block> pool = p.m_123342_() < 30 ? deep : shallow;
        BlockState ore = pool.get(r.m_188503_(pool.size())).m_49966_();
        // Vein size runs from 3 to 9.
        int size = 3 + r.m_188503_(7);

        // Occasionally a pocket of our own gem ore instead.
        if (r.m_188503_(6) == 0) {
            ore = ModGems.ORE.get().m_49966_();
            // Gem pockets are smaller, 1 to 3 blocks.
            size = 1 + r.m_188503_(3);
        }

        int placed = 0;
        // Allows three steps per wanted block; for size 5 the walk ends after 15 steps or 5
        // placements, whichever comes first, so a vein can come out smaller than size.
        for (int i = 0; i < size * 3 && placed < size; i++) {
            if (replaceable(level, p)) {
                level.m_7731_(p, ore, 2);
                placed++;
            }
            p.m_122173_(Direction.m_235672_(r));
            // Once the walk is more than 6 away from the origin it jumps back there, keeping the
            // vein compact.
            if (p.m_123333_(ctx.m_159777_()) > 6) p.m_122190_(ctx.m_159777_());
        }
        // Reports success only when at least one block was set.
        return placed > 0;
    }
}
