// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.multiplayer;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ClientLevel extends Level {
    private int skyFlashTime;

    public ClientLevel(ResourceKey<Level> dimension) { super(dimension, true); }

    // No weather or sky is simulated: no darkening, no rain and a plain daylight sky colour.
    public float m_104811_(float partial) { return 0.0F; }

    public float m_46722_(float partial) { return 0.0F; }

    public Vec3 m_171660_(Vec3 pos, float partial) { return new Vec3(0.47, 0.65, 1.0); }

    /** The sun's angle as a fraction of a turn, from the game time (0 is noon at tick 6000). */
    public float m_46942_(float partial) {
        double f = ((m_46467_() % 24000L) + partial) / 24000.0 - 0.25;
        if (f < 0) f += 1.0;
        return (float) f;
    }

    public void m_6580_(int ticks) { skyFlashTime = ticks; }

    public int skyFlashTime() { return skyFlashTime; }

    public void m_6485_(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) { }
}
