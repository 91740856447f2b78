// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public boolean m_8036_() { return false; }
    public boolean m_8045_() { return m_8036_(); }
    public void m_8056_() { }
    public void m_8041_() { }
    public boolean m_183429_() { return false; }
    public void m_8037_() { }
    public void m_7021_(EnumSet<Flag> flags) { this.flags.clear(); this.flags.addAll(flags); }

    public enum Flag {
        MOVE, LOOK, JUMP, TARGET
    }
}
