// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;

public class FluidState {
    private final Fluid fluid;
    private final boolean source;
    private final int amount;

    public FluidState(Fluid fluid, boolean source, int amount) {
        this.fluid = fluid;
        this.source = source;
        this.amount = amount;
    }

    public boolean m_76178_() { return fluid == null || amount <= 0; }

    public boolean m_76170_() { return source && !m_76178_(); }

    // No tag data behind the stand-in.
    public boolean m_205070_(TagKey<Fluid> tag) { return false; }

    public float m_76155_(BlockGetter level, BlockPos pos) { return amount / 8.0F; }
}
