// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class MoveControl {
    // nothing ticks, so nobody walks there: a move request is dropped
    public MoveControl(Mob mob) { }

    public void m_6849_(double x, double y, double z, double speed) { }
}
