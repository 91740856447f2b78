// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;

public class MobSpawnEvent extends LivingEvent {
    private final ServerLevelAccessor level;

    public MobSpawnEvent(Mob mob, ServerLevelAccessor level) {
        super(mob);
        this.level = level;
    }

    public ServerLevelAccessor getLevel() { return level; }

    @Override
    public Mob getEntity() { return (Mob) super.getEntity(); }

    public static class FinalizeSpawn extends MobSpawnEvent {
        private final MobSpawnType spawnType;
        private boolean spawnCancelled;

        public FinalizeSpawn(Mob mob, ServerLevelAccessor level, MobSpawnType spawnType, boolean spawnCancelled) {
            super(mob, level);
            this.spawnType = spawnType;
            this.spawnCancelled = spawnCancelled;
        }

        public MobSpawnType getSpawnType() { return spawnType; }
        /**
         * The flag is stored, but this stub has no isSpawnCancelled getter like Forge's
         * FinalizeSpawn, so it cannot be read back.
         */
        public void setSpawnCancelled(boolean spawnCancelled) { this.spawnCancelled = spawnCancelled; }
    }
}
