// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.event.entity.player;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.living.LivingEvent;

public class PlayerEvent extends LivingEvent {
    public PlayerEvent(Player player) {
        super(player);
    }

    @Override
    public Player getEntity() { return (Player) super.getEntity(); }

    /**
     * Forge's BreakSpeed also reports getOriginalSpeed. This stub keeps only the mutable new
     * speed, which starts at the constructor argument.
     */
    public static class BreakSpeed extends PlayerEvent {
        private final BlockState state;
        private float newSpeed;
        private final Optional<BlockPos> position;

        public BreakSpeed(Player player, BlockState state, float newSpeed, Optional<BlockPos> position) {
            super(player);
            this.state = state;
            this.newSpeed = newSpeed;
            this.position = position;
        }

        public BlockState getState() { return state; }
        public float getNewSpeed() { return newSpeed; }
        public void setNewSpeed(float newSpeed) { this.newSpeed = newSpeed; }
        public Optional<BlockPos> getPosition() { return position; }
    }

    public static class HarvestCheck extends PlayerEvent {
        private final BlockState targetBlock;
        private boolean canHarvest;

        public HarvestCheck(Player player, BlockState targetBlock, boolean canHarvest) {
            super(player);
            this.targetBlock = targetBlock;
            this.canHarvest = canHarvest;
        }

        public BlockState getTargetBlock() { return targetBlock; }
        public void setCanHarvest(boolean canHarvest) { this.canHarvest = canHarvest; }

        public boolean canHarvest() { return canHarvest; }
    }

    public static class Clone extends PlayerEvent {
        private final Player original;
        private final boolean wasDeath;

        public Clone(Player newPlayer, Player original, boolean wasDeath) {
            super(newPlayer);
            this.original = original;
            this.wasDeath = wasDeath;
        }

        public Player getOriginal() { return original; }
        public boolean isWasDeath() { return wasDeath; }
    }

    public static class PlayerChangedDimensionEvent extends PlayerEvent {
        private final ResourceKey<Level> from;
        private final ResourceKey<Level> to;

        public PlayerChangedDimensionEvent(Player player, ResourceKey<Level> from, ResourceKey<Level> to) {
            super(player);
            this.from = from;
            this.to = to;
        }

        /**
         * The to key is stored, but this stub has no getTo getter. Forge's event exposes both
         * dimensions.
         */
        public ResourceKey<Level> getFrom() { return from; }
    }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) {
            super(player);
        }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) {
            super(player);
        }
    }

    /**
     * Forge's respawn event also carries isEndConquered, while this stub takes only the player.
     */
    public static class PlayerRespawnEvent extends PlayerEvent {
        public PlayerRespawnEvent(Player player) {
            super(player);
        }
    }

    public static class StartTracking extends PlayerEvent {
        private final Entity target;

        public StartTracking(Player player, Entity target) {
            super(player);
            this.target = target;
        }

        public Entity getTarget() { return target; }
    }
}
