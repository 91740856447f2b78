// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.event;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.Event;

public class VanillaGameEvent extends Event {
    private final Level level;
    private final Vec3 eventPosition;
    private final Entity cause;

    public VanillaGameEvent(Level level, Vec3 eventPosition, Entity cause) {
        this.level = level;
        this.eventPosition = eventPosition;
        this.cause = cause;
    }

    public Level getLevel() { return level; }
    public Vec3 getEventPosition() { return eventPosition; }
    public Entity getCause() { return cause; }
}
