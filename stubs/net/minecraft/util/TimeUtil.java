// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.util;

import net.minecraft.util.valueproviders.UniformInt;

public class TimeUtil {
    /** a range of whole seconds, in ticks */
    public static UniformInt m_145020_(int minSeconds, int maxSeconds) { return UniformInt.m_146622_(minSeconds * 20, maxSeconds * 20); }
}
