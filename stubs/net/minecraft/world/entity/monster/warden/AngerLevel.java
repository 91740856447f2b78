// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.monster.warden;

public enum AngerLevel {
    CALM(0), AGITATED(40), ANGRY(80);

    private final int minimumAnger;

    AngerLevel(int minimumAnger) { this.minimumAnger = minimumAnger; }

    public int m_219226_() { return minimumAnger; }
}
