// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.monster.warden;

public enum AngerLevel {
    ANGRY;

    public int m_219226_() { return ordinal(); }
}
