// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.ai.attributes;

import com.google.common.collect.Multimap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        for (Attribute a : supplier.attributes()) instances.put(a, supplier.create(a));
    }

    @Nullable public AttributeInstance m_22146_(Attribute attribute) { return instances.get(attribute); }
    /**
     * Minecraft throws for an attribute the supplier lacks; this stub returns the attribute's
     * default.
     */
    public double m_22181_(Attribute attribute) {
        AttributeInstance i = instances.get(attribute);
        return i != null ? i.m_22135_() : attribute.m_22082_();
    }

    public void m_22161_(Multimap<Attribute, AttributeModifier> mods) {
        mods.forEach((a, m) -> { AttributeInstance i = instances.get(a); if (i != null) i.m_22130_(m); });
    }
    public void m_22178_(Multimap<Attribute, AttributeModifier> mods) {
        mods.forEach((a, m) -> { AttributeInstance i = instances.get(a); if (i != null) { i.m_22130_(m); i.m_22125_(m); } });
    }
}
