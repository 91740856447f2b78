/*
 * Creates deferred registers for items, entity types and block entity types under the ralsania
 * namespace, and declares what they hold: two epic-rarity tooltip items, the forge bench block
 * entity type and the grindstone blade entity type. register must be given the mod event bus; the
 * suppliers run at registry time, and the RegistryObject fields resolve only after that.
 * creativeItems exposes the two items for a creative tab.
 */
package com.ralsania.apocalypse;

import com.ralsania.leviathan.ModLeviathan;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModApocalypse {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ralsania");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "ralsania");

    public static final RegistryObject<Item> BLADE_RAW = ITEMS.register("apocalypse_blade_raw", () -> new Tooltip(
            new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_(), "tooltip.ralsania.apocalypse_blade_raw"));
    /**
     * Anonymous subclass whose override returns true for every stack; otherwise it behaves like
     * BLADE_RAW.
     */
    public static final RegistryObject<Item> BLADE = ITEMS.register("apocalypse_blade", () -> new Tooltip(
            new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_(), "tooltip.ralsania.apocalypse_blade") {
        @Override public boolean m_5812_(ItemStack stack) { return true; }
    });

    /**
     * Bound to the block from ModLeviathan, which must already be registered when this supplier
     * runs; it is built without a data-fixer type.
     */
    public static final RegistryObject<BlockEntityType<ForgeBenchBlockEntity>> FORGE_BENCH =
            BLOCK_ENTITIES.register("forge_bench", () -> BlockEntityType.Builder
                    .m_155273_(ForgeBenchBlockEntity::new, ModLeviathan.FORGE_BENCH.get()).m_58966_(null));

    public static final RegistryObject<EntityType<GrindstoneBladeEntity>> GRINDSTONE_BLADE =
            ENTITIES.register("grindstone_blade", () -> EntityType.Builder
                    .m_20704_(GrindstoneBladeEntity::new, MobCategory.MISC)
                    .m_20699_(0.4f, 0.2f).m_20702_(8).m_20717_(20).m_20719_()
                    .m_20712_("ralsania:grindstone_blade"));

    private ModApocalypse() {}

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        ENTITIES.register(modBus);
        BLOCK_ENTITIES.register(modBus);
    }

    /**
     * Fixed order: raw blade first, then the finished blade.
     */
    public static List<RegistryObject<Item>> creativeItems() { return List.of(BLADE_RAW, BLADE); }

    /**
     * Item that appends one translated, dark red tooltip line from its key, whatever the stack or
     * tooltip flag.
     */
    static class Tooltip extends Item {
        private final String key;
        Tooltip(Item.Properties properties, String key) { super(properties); this.key = key; }
        @Override public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(Component.m_237115_(this.key).m_130940_(ChatFormatting.DARK_RED));
        }
    }
}
