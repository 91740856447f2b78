// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/** The forge: tag keys the mod names, each forge:<field name> (their contents come from data, which is not loaded here). */
public class Tags {
    public static class Blocks {
        public static final TagKey<Block> GLASS = TagKey.m_203882_(ForgeRegistries.Keys.BLOCKS, new ResourceLocation("forge", "glass"));
        public static final TagKey<Block> GLASS_PANES = TagKey.m_203882_(ForgeRegistries.Keys.BLOCKS, new ResourceLocation("forge", "glass_panes"));
        public static final TagKey<Block> ORES = TagKey.m_203882_(ForgeRegistries.Keys.BLOCKS, new ResourceLocation("forge", "ores"));
        /**
         * Forge itself names these ore tags with a slash (forge:ores/diamond, ores/gold, ores/iron
         * and ores/netherite_scrap), not with the underscore used here.
         */
        public static final TagKey<Block> ORES_DIAMOND = TagKey.m_203882_(ForgeRegistries.Keys.BLOCKS, new ResourceLocation("forge", "ores_diamond"));
        public static final TagKey<Block> ORES_GOLD = TagKey.m_203882_(ForgeRegistries.Keys.BLOCKS, new ResourceLocation("forge", "ores_gold"));
        public static final TagKey<Block> ORES_IRON = TagKey.m_203882_(ForgeRegistries.Keys.BLOCKS, new ResourceLocation("forge", "ores_iron"));
        public static final TagKey<Block> ORES_NETHERITE_SCRAP = TagKey.m_203882_(ForgeRegistries.Keys.BLOCKS, new ResourceLocation("forge", "ores_netherite_scrap"));
        public static final TagKey<Block> STORAGE_BLOCKS = TagKey.m_203882_(ForgeRegistries.Keys.BLOCKS, new ResourceLocation("forge", "storage_blocks"));
    }

    public static class Items {
        /**
         * Forge names these item tags with slashes (forge:gems/diamond, ingots/gold, ingots/iron,
         * ingots/netherite, ores/diamond, ores/gold and ores/iron), not with underscores.
         */
        public static final TagKey<Item> GEMS_DIAMOND = TagKey.m_203882_(ForgeRegistries.Keys.ITEMS, new ResourceLocation("forge", "gems_diamond"));
        public static final TagKey<Item> GLASS = TagKey.m_203882_(ForgeRegistries.Keys.ITEMS, new ResourceLocation("forge", "glass"));
        public static final TagKey<Item> INGOTS_GOLD = TagKey.m_203882_(ForgeRegistries.Keys.ITEMS, new ResourceLocation("forge", "ingots_gold"));
        public static final TagKey<Item> INGOTS_IRON = TagKey.m_203882_(ForgeRegistries.Keys.ITEMS, new ResourceLocation("forge", "ingots_iron"));
        public static final TagKey<Item> INGOTS_NETHERITE = TagKey.m_203882_(ForgeRegistries.Keys.ITEMS, new ResourceLocation("forge", "ingots_netherite"));
        public static final TagKey<Item> ORES_DIAMOND = TagKey.m_203882_(ForgeRegistries.Keys.ITEMS, new ResourceLocation("forge", "ores_diamond"));
        public static final TagKey<Item> ORES_GOLD = TagKey.m_203882_(ForgeRegistries.Keys.ITEMS, new ResourceLocation("forge", "ores_gold"));
        public static final TagKey<Item> ORES_IRON = TagKey.m_203882_(ForgeRegistries.Keys.ITEMS, new ResourceLocation("forge", "ores_iron"));
    }

    public static class EntityTypes {
        public static final TagKey<EntityType<?>> BOSSES = TagKey.m_203882_(ForgeRegistries.Keys.ENTITY_TYPES, new ResourceLocation("forge", "bosses"));
    }

    public static class Biomes {
        public static final TagKey<Biome> IS_MUSHROOM = TagKey.m_203882_(ForgeRegistries.Keys.BIOMES, new ResourceLocation("forge", "is_mushroom"));
    }
}
