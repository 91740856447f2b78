// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.multiplayer;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ClientLevel extends Level {
    private int skyFlashTime;

    public ClientLevel(ResourceKey<Level> dimension) { super(dimension, true); }

    // No weather or sky is simulated: no darkening, no rain and no sky colour.
    public float m_104811_(float partial) { return 0.0F; }

    public float m_46722_(float partial) { return 0.0F; }

    public Vec3 m_171660_(Vec3 pos, float partial) { return Vec3.f_82478_; }

    // The time of day as a fraction of a day, from the game time.
    public float m_46942_(float partial) {
        return (float) (((m_46467_() % 24000L) + partial) / 24000.0);
    }

    public void m_6580_(int ticks) { skyFlashTime = ticks; }

    public int skyFlashTime() { return skyFlashTime; }

    public void m_6485_(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) { }
}
