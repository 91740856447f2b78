// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.network.chat;

public final class TextColor {
    private final int value;

    public TextColor(int value) { this.value = value & 0xFFFFFF; }

    public int m_131265_() { return value; }

    @Override public boolean equals(Object o) { return o instanceof TextColor c && c.value == value; }
    @Override public int hashCode() { return value; }
    @Override public String toString() { return String.format("#%06X", value); }
}
