// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.TamableAnimal;
public class SitWhenOrderedToGoal extends Goal {
    private final TamableAnimal mob;

    public SitWhenOrderedToGoal(TamableAnimal mob) { this.mob = mob; }

    @Override public boolean m_8036_() { return mob.m_21824_() && mob.m_21827_(); }
}
