// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.fml;

import net.minecraftforge.forgespi.language.IModInfo;

public class ModContainer {
    private final String modId;

    public ModContainer(String modId) { this.modId = modId; }

    public IModInfo getModInfo() { return () -> ""; } // no version data
}
