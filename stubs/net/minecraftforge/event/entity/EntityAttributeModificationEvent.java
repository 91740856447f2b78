// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.event.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.eventbus.api.Event;

public class EntityAttributeModificationEvent extends Event {
    private List<Added> added = new ArrayList<>();

    public EntityAttributeModificationEvent() {
    }

    public record Added(EntityType<? extends LivingEntity> entityType, Attribute attribute, Double value) {
    }

    public void add(EntityType<? extends LivingEntity> entityType, Attribute attribute, double value) { added.add(new Added(entityType, attribute, value)); }
    public void add(EntityType<? extends LivingEntity> entityType, Attribute attribute) { added.add(new Added(entityType, attribute, null)); }
    /** What the mod added (a null value keeps the attribute's default). */
    public List<Added> getAdded() { return added; }
}
