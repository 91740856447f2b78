// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.sounds;

public enum SoundSource {
    MUSIC, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT
}
