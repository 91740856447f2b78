// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.advancements;

import java.util.List;
import net.minecraft.resources.ResourceLocation;

public class Advancement {
    private final ResourceLocation id;
    private final List<String> criteria;

    public Advancement(ResourceLocation id, List<String> criteria) { this.id = id; this.criteria = List.copyOf(criteria); }

    public ResourceLocation m_138327_() { return id; }
    /** the names of its criteria */
    public List<String> criteria() { return criteria; }
}
