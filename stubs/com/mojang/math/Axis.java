// Stand-in for com.mojang.math (Minecraft 1.20.1): a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package com.mojang.math;

public interface Axis {
}
