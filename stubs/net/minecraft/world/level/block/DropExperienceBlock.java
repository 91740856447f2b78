// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.level.block;

import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class DropExperienceBlock extends Block {
    private final UniformInt experience;

    public DropExperienceBlock(BlockBehaviour.Properties properties, UniformInt experience) {
        super(properties);
        this.experience = experience;
    }
}
