// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.FluidType;

public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = store("block");
    public static final IForgeRegistry<Fluid> FLUIDS = store("fluid");
    public static final IForgeRegistry<Item> ITEMS = store("item");
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = store("mob_effect");
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = store("sound_event");
    public static final IForgeRegistry<Potion> POTIONS = store("potion");
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = store("enchantment");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = store("entity_type");
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = store("block_entity_type");
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = store("particle_type");
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = store("menu");
    public static final IForgeRegistry<RecipeSerializer<?>> RECIPE_SERIALIZERS = store("recipe_serializer");
    public static final IForgeRegistry<Attribute> ATTRIBUTES = store("attribute");
    public static final IForgeRegistry<Feature<?>> FEATURES = store("worldgen/feature");

    /**
     * Each store is an empty ForgeRegistry named minecraft:<name> that holds only what is
     * registered into it, unlike Forge, whose registries also hold every vanilla entry.
     */
    private static <V> IForgeRegistry<V> store(String name) {
        return ForgeRegistry.named(new ResourceLocation("minecraft", name));
    }

    static <V> ResourceKey<Registry<V>> keyOf(ResourceLocation name) {
        return ResourceKey.m_135788_(name);
    }

    public static class Keys {
        public static final ResourceKey<Registry<Block>> BLOCKS = keyOf(new ResourceLocation("minecraft", "block"));
        public static final ResourceKey<Registry<Item>> ITEMS = keyOf(new ResourceLocation("minecraft", "item"));
        public static final ResourceKey<Registry<EntityType<?>>> ENTITY_TYPES = keyOf(new ResourceLocation("minecraft", "entity_type"));
        public static final ResourceKey<Registry<Biome>> BIOMES = keyOf(new ResourceLocation("minecraft", "worldgen/biome"));
        public static final ResourceKey<Registry<FluidType>> FLUID_TYPES = keyOf(new ResourceLocation("forge", "fluid_type"));
    }
}
