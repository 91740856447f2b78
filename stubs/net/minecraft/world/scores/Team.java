// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.scores;

import java.util.Collection;

public abstract class Team {
    public abstract Collection<String> m_6809_();
}
