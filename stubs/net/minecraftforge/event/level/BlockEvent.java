// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;

    public BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public LevelAccessor getLevel() { return level; }
    public BlockPos getPos() { return pos; }
    public BlockState getState() { return state; }

    public static class BreakEvent extends BlockEvent {
        private final Player player;
        private int expToDrop = 0;

        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) {
            super(level, pos, state);
            this.player = player;
        }

        public Player getPlayer() { return player; }
        /**
         * Always 0 in this stub and it has no setter. Forge's BreakEvent starts it at the block's
         * experience drop when the player can harvest the block, and lets listeners change it.
         */
        public int getExpToDrop() { return expToDrop; }
    }

    public static class EntityPlaceEvent extends BlockEvent {
        private final Entity entity;

        public EntityPlaceEvent(LevelAccessor level, BlockPos pos, BlockState placedBlock, Entity entity) {
            super(level, pos, placedBlock);
            this.entity = entity;
        }

        public Entity getEntity() { return entity; }
    }

    public static class EntityMultiPlaceEvent extends EntityPlaceEvent {
        private final java.util.List<net.minecraftforge.common.util.BlockSnapshot> snapshots;

        public EntityMultiPlaceEvent(LevelAccessor level, BlockPos pos, BlockState placedBlock, Entity entity) {
            this(level, pos, placedBlock, entity, java.util.List.of(new net.minecraftforge.common.util.BlockSnapshot(pos)));
        }

        public EntityMultiPlaceEvent(LevelAccessor level, BlockPos pos, BlockState placedBlock, Entity entity,
                java.util.List<net.minecraftforge.common.util.BlockSnapshot> snapshots) {
            super(level, pos, placedBlock, entity);
            this.snapshots = snapshots;
        }

        public java.util.List<net.minecraftforge.common.util.BlockSnapshot> getReplacedBlockSnapshots() { return snapshots; }
    }
}
