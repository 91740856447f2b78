// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

// no path finding: a navigation only remembers where it was sent until stopped
public abstract class PathNavigation {
    protected Vec3 target;

    public PathNavigation(Mob mob, Level level) { }

    public boolean m_26519_(double x, double y, double z, double speed) { this.target = new Vec3(x, y, z); return true; }
    public boolean m_5624_(Entity e, double speed) { return m_26519_(e.m_20185_(), e.m_20186_(), e.m_20189_(), speed); }
    public boolean m_26571_() { return target == null; }
    public void m_26573_() { target = null; }
}
