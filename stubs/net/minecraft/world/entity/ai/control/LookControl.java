// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    protected final Mob f_24937_;
    protected double f_24940_, f_24941_, f_24942_;
    protected boolean lookAtSet;

    public LookControl(Mob mob) { this.f_24937_ = mob; }

    public void m_24946_(double x, double y, double z) { f_24940_ = x; f_24941_ = y; f_24942_ = z; lookAtSet = true; }
    public void m_24964_(Vec3 at) { m_24946_(at.f_82479_, at.f_82480_, at.f_82481_); }
    public void m_148051_(Entity e) { m_24946_(e.m_20185_(), e.m_20188_(), e.m_20189_()); }
    public void m_24960_(Entity e, float yMax, float xMax) { m_148051_(e); }
}
