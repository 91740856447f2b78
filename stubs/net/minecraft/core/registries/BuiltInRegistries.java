// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Views over the same stores ForgeRegistries fills. */
public class BuiltInRegistries {
    /** Like the host's, the block registry answers air for an id it does not hold. */
    public static final Registry<Block> f_256975_ = new MappedRegistry<>(Registries.f_256747_) {
        @Override public Block m_7745_(ResourceLocation id) {
            Block block = super.m_7745_(id);
            return block == null ? Blocks.f_50016_ : block;
        }
    };
    public static final Registry<Item> f_257033_ = new MappedRegistry<>(Registries.f_256913_);
    public static final Registry<SoundEvent> f_256894_ = new MappedRegistry<>(ResourceKey.m_135788_(new ResourceLocation("minecraft", "sound_event")));
    public static final Registry<CreativeModeTab> f_279662_ = new MappedRegistry<>(Registries.f_279569_);
}
