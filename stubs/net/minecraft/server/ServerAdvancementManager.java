// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.server;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

// No advancements are loaded by the stand-in.
public class ServerAdvancementManager {
    public Advancement m_136041_(ResourceLocation id) { return null; }
}
