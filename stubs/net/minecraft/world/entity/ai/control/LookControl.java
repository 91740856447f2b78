// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    // nothing ticks, so nobody turns toward the spot: a look request is dropped
    public LookControl(Mob mob) { }

    public void m_24946_(double x, double y, double z) { }
    public void m_24964_(Vec3 at) { m_24946_(at.f_82479_, at.f_82480_, at.f_82481_); }
    public void m_148051_(Entity e) { m_24946_(e.m_20185_(), e.m_20188_(), e.m_20189_()); }
    public void m_24960_(Entity e, float yMax, float xMax) { m_148051_(e); }
}
