// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class EntityMountEvent extends EntityEvent {
    private final Entity entityBeingMounted;
    private final Level level;
    private final boolean mounting;

    public EntityMountEvent(Entity entityMounting, Entity entityBeingMounted, Level level, boolean mounting) {
        super(entityMounting);
        this.entityBeingMounted = entityBeingMounted;
        this.level = level;
        this.mounting = mounting;
    }

    public Entity getEntityBeingMounted() { return entityBeingMounted; }
    public Level getLevel() { return level; }

    public Entity getEntityMounting() { return getEntity(); }
    public boolean isDismounting() { return !mounting; }
}
