// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft;

public enum ChatFormatting {
    BLACK, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY, DARK_GRAY, BLUE, GREEN, AQUA, RED,
    LIGHT_PURPLE, YELLOW, WHITE, BOLD, ITALIC;

    /** a plain colour per entry (one grey shade each), or null for the bold/italic formats */
    public Integer color() { return this == BOLD || this == ITALIC ? null : ordinal() * 0x111111; }
}
