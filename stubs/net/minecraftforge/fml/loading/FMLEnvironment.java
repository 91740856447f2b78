// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    // Set by whoever starts the mod, to the side it runs as.
    public static Dist dist = Dist.DEDICATED_SERVER;
}
