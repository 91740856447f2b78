// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int f_45578_;
    public final int f_45579_;

    public ChunkPos(int x, int z) { this.f_45578_ = x; this.f_45579_ = z; }

    public ChunkPos(BlockPos pos) { this(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    public ChunkPos(long packed) { this(m_45592_(packed), m_45602_(packed)); }

    public long m_45588_() { return m_45589_(f_45578_, f_45579_); }

    public static long m_45589_(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }


    public static int m_45592_(long packed) { return (int) (packed & 0xFFFFFFFFL); }

    public static int m_45602_(long packed) { return (int) (packed >>> 32 & 0xFFFFFFFFL); }



    public int m_45604_() { return f_45578_ << 4; }

    public int m_45605_() { return f_45579_ << 4; }

    public int m_151390_() { return (f_45578_ << 4) + 8; }

    public int m_151393_() { return (f_45579_ << 4) + 8; }

    @Override public boolean equals(Object o) { return o instanceof ChunkPos c && c.f_45578_ == f_45578_ && c.f_45579_ == f_45579_; }

    /**
     * Minecraft mixes both coordinates through multiply-and-add steps and an xor; this stub uses
     * 31 * x + z.
     */
    @Override public int hashCode() { return 31 * f_45578_ + f_45579_; }

    @Override public String toString() { return "[" + f_45578_ + ", " + f_45579_ + "]"; }
}
