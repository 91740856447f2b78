// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.Vec3;

public class BlockPos {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    protected int x, y, z;

    public BlockPos(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public int m_123341_() { return x; }
    public int m_123342_() { return y; }
    public int m_123343_() { return z; }

    public BlockPos m_7918_(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz); }
    public BlockPos m_121996_(BlockPos o) { return m_7918_(-o.m_123341_(), -o.m_123342_(), -o.m_123343_()); }
    public BlockPos m_7494_() { return m_6630_(1); }
    public BlockPos m_6630_(int n) { return m_5484_(Direction.UP, n); }
    public BlockPos m_7495_() { return m_6625_(1); }
    public BlockPos m_6625_(int n) { return m_5484_(Direction.DOWN, n); }
    public BlockPos m_122013_(int n) { return m_5484_(Direction.NORTH, n); }
    public BlockPos m_122020_(int n) { return m_5484_(Direction.SOUTH, n); }
    public BlockPos m_122025_(int n) { return m_5484_(Direction.WEST, n); }
    public BlockPos m_122030_(int n) { return m_5484_(Direction.EAST, n); }
    public BlockPos m_121945_(Direction d) { return m_5484_(d, 1); }
    public BlockPos m_5484_(Direction d, int n) { return m_7918_(d.m_122429_() * n, d.m_122430_() * n, d.m_122431_() * n); }
    public BlockPos m_175288_(int ny) { return new BlockPos(m_123341_(), ny, m_123343_()); }
    public BlockPos m_7949_() { return this; }
    public MutableBlockPos m_122032_() { return new MutableBlockPos(m_123341_(), m_123342_(), m_123343_()); }

    public double m_123331_(BlockPos o) {
        double dx = m_123341_() - o.m_123341_(), dy = m_123342_() - o.m_123342_(), dz = m_123343_() - o.m_123343_();
        return dx * dx + dy * dy + dz * dz;
    }
    public int m_123333_(BlockPos o) {
        return Math.abs(m_123341_() - o.m_123341_()) + Math.abs(m_123342_() - o.m_123342_()) + Math.abs(m_123343_() - o.m_123343_());
    }
    public boolean m_123314_(BlockPos o, double dist) { return m_123331_(o) < dist * dist; }
    public double m_203198_(double px, double py, double pz) {
        double dx = m_123341_() + 0.5 - px, dy = m_123342_() + 0.5 - py, dz = m_123343_() + 0.5 - pz;
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_203193_(Vec3 v) { return m_203198_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public String m_123344_() { return m_123341_() + ", " + m_123342_() + ", " + m_123343_(); }

    // packing, high to low: 26 bits x, 12 bits y, 26 bits z
    public long m_121878_() { return m_121882_(m_123341_(), m_123342_(), m_123343_()); }
    public static long m_121882_(int x, int y, int z) {
        // Vanilla packs x in the top 26 bits, z in the next 26 and y in the low 12, so a long made
        // here, and read back by m_122022_, does not match vanilla's for the same position: x=0,
        // y=1, z=0 gives 1<<26 here but 1 in vanilla.
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) y & 0xFFFL) << 26 | ((long) z & 0x3FFFFFFL);
    }
    public static BlockPos m_122022_(long v) {
        return new BlockPos((int) (v >> 38), (int) (v << 26 >> 52), (int) (v << 38 >> 38));
    }
    public static BlockPos m_274446_(Vec3 v) { return m_274561_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        return m_121976_(Math.min(a.m_123341_(), b.m_123341_()), Math.min(a.m_123342_(), b.m_123342_()), Math.min(a.m_123343_(), b.m_123343_()),
                Math.max(a.m_123341_(), b.m_123341_()), Math.max(a.m_123342_(), b.m_123342_()), Math.max(a.m_123343_(), b.m_123343_()));
    }
    // gives fresh immutable positions instead of one reused cursor
    public static Iterable<BlockPos> m_121976_(int x0, int y0, int z0, int x1, int y1, int z1) {
        List<BlockPos> out = new ArrayList<>();
        // The order differs from vanilla, which steps x fastest, then y, then z. This loop steps
        // x, then z, then y, so in the box (0,0,0) to (1,1,1) the third position is (0,0,1) here
        // but (0,1,0) in vanilla. The whole box is also built up front.
        for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) for (int x = x0; x <= x1; x++) out.add(new BlockPos(x, y, z));
        return out;
    }

    @Override public boolean equals(Object o) {
        return o instanceof BlockPos p && p.m_123341_() == m_123341_() && p.m_123342_() == m_123342_() && p.m_123343_() == m_123343_();
    }
    @Override public int hashCode() { return (m_123342_() + m_123343_() * 31) * 31 + m_123341_(); }
    @Override public String toString() { return "BlockPos{x=" + m_123341_() + ", y=" + m_123342_() + ", z=" + m_123343_() + "}"; }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }
        public MutableBlockPos(int x, int y, int z) { super(x, y, z); }
        public MutableBlockPos(double x, double y, double z) { super((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

        public MutableBlockPos m_122178_(int x, int y, int z) { this.x = x; this.y = y; this.z = z; return this; }
        public MutableBlockPos m_122190_(BlockPos p) { return m_122178_(p.m_123341_(), p.m_123342_(), p.m_123343_()); }
        public MutableBlockPos m_122184_(int dx, int dy, int dz) { return m_122178_(x + dx, y + dy, z + dz); }
        public MutableBlockPos m_122173_(Direction d) { return m_122184_(d.m_122429_(), d.m_122430_(), d.m_122431_()); }
        public MutableBlockPos m_142448_(int y) { this.y = y; return this; }
        @Override public BlockPos m_7918_(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }
        @Override public BlockPos m_7949_() { return new BlockPos(x, y, z); }
    }
}
