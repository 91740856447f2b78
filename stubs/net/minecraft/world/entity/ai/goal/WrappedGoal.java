// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.ai.goal;

public class WrappedGoal extends Goal {
    private final Goal goal;

    public WrappedGoal(int priority, Goal goal) { this.goal = goal; }

    public Goal m_26015_() { return goal; }
    @Override public boolean m_8036_() { return goal.m_8036_(); }
}
