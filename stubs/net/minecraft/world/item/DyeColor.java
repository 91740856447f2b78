// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.item;

public enum DyeColor {
    WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY, LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK;

    public int m_41060_() { return ordinal(); }
    public String m_41065_() { return name().toLowerCase(java.util.Locale.ROOT); }
    public float[] m_41068_() { int c = m_41071_(); return new float[] {(c >> 16 & 255) / 255.0F, (c >> 8 & 255) / 255.0F, (c & 255) / 255.0F}; }
    public int m_41071_() { return ordinal() * 0x101010; } // a plain grey ramp, one shade per colour
    public static DyeColor m_41053_(int id) { DyeColor[] v = values(); return id < 0 || id >= v.length ? WHITE : v[id]; }
}
