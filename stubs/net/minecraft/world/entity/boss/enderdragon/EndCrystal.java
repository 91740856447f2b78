// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.boss.enderdragon;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EndCrystal extends Entity {
    @Nullable private BlockPos beamTarget;

    public EndCrystal(EntityType<? extends EndCrystal> type, Level level) { super(type, level); }

    private boolean showBottom = true;

    public void m_31052_(@Nullable BlockPos target) { this.beamTarget = target; }
    public void m_31056_(boolean show) { this.showBottom = show; }
    @Nullable public BlockPos m_31064_() { return beamTarget; }
}
