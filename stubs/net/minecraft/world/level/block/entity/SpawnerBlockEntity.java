// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;

// holds the entity type it spawns; nothing spawns by itself here
public abstract class SpawnerBlockEntity extends BlockEntity {
    private EntityType<?> entityType;

    protected SpawnerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public void m_252803_(EntityType<?> type, RandomSource random) {
        this.entityType = type;
        m_6596_();
    }
}
