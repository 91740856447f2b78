// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute) { this.attribute = attribute; this.baseValue = attribute.m_22082_(); }

    public double m_22115_() { return baseValue; }
    public void m_22100_(double value) { this.baseValue = value; }
    @Nullable public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }
    public Set<AttributeModifier> m_22122_() { return Set.copyOf(modifiers.values()); }
    /**
     * Minecraft keeps permanent modifiers apart so they are saved; this stub adds transient and
     * permanent ones alike.
     */
    public void m_22118_(AttributeModifier mod) { addModifier(mod); }
    public void m_22125_(AttributeModifier mod) { addModifier(mod); }
    public void m_22130_(AttributeModifier mod) { modifiers.remove(mod.m_22209_()); }
    public void m_22120_(UUID id) { modifiers.remove(id); }
    public void m_22132_() { modifiers.clear(); }

    private void addModifier(AttributeModifier mod) {
        if (modifiers.containsKey(mod.m_22209_())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(mod.m_22209_(), mod);
    }

    public double m_22135_() {
        double v = baseValue;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.ADDITION) v += m.m_22218_();
        double r = v;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) r += v * m.m_22218_();
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) r *= 1.0 + m.m_22218_();
        return attribute.m_6740_(r);
    }
}
