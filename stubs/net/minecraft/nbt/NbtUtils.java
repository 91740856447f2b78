// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.nbt;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class NbtUtils {
    public static CompoundTag m_129224_(BlockPos pos) {
        CompoundTag t = new CompoundTag();
        t.m_128405_("X", pos.m_123341_());
        t.m_128405_("Y", pos.m_123342_());
        t.m_128405_("Z", pos.m_123343_());
        return t;
    }

    public static BlockPos m_129239_(CompoundTag t) { return new BlockPos(t.m_128451_("X"), t.m_128451_("Y"), t.m_128451_("Z")); }

    public static IntArrayTag m_129226_(UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        return new IntArrayTag(new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    public static UUID m_129233_(Tag tag) {
        if (!(tag instanceof IntArrayTag a) || a.size() != 4) throw new IllegalArgumentException("Expected a UUID tag of 4 ints, got " + tag);
        int[] v = a.m_128648_();
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }

    // a block state is written as its block's id only; properties are not kept
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag t = new CompoundTag();
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        t.m_128359_("Name", String.valueOf(id));
        return t;
    }

    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag t) {
        // An id that fails to parse gives air here, where the host throws; the Properties entry is
        // never read, so the result is always the block's default state.
        ResourceLocation id = ResourceLocation.m_135820_(t.m_128461_("Name"));
        Block b = id == null ? null : blocks.lookup(id);
        return (b == null ? Blocks.f_50016_ : b).m_49966_();
    }
}
