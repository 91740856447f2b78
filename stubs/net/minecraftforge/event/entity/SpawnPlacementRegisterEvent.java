// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.event.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.eventbus.api.Event;

public class SpawnPlacementRegisterEvent extends Event {
    private List<Placement<?>> placements = new ArrayList<>();

    public SpawnPlacementRegisterEvent() {
    }

    public enum Operation { REPLACE }

    public record Placement<T extends Entity>(EntityType<T> entityType, SpawnPlacements.Type placementType, Heightmap.Types heightmap,
                                              SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
    }

    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacements.Type placementType, Heightmap.Types heightmap,
                                            SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        placements.add(new Placement<>(entityType, placementType, heightmap, predicate, operation));
    }

    /** What the mod registered. */
    public List<Placement<?>> getPlacements() { return placements; }
}
