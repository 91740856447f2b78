/*
 * Registers one monster entity type, a core item and that entity's spawn egg under the "ralsania"
 * namespace, and supplies the entity's attributes. Nothing is created until register attaches both
 * deferred registers and the attribute listener to the mod event bus; after that the registry
 * objects resolve and creativeItems hands the two items to a creative tab.
 */
package com.ralsania.shadow;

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
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the {@link ShadowMimicEntity}, its spawn egg, and its Core drop.
 */
public final class ModShadow {

    /**
     * The namespace must be the same "ralsania" mod id used by the event subscribers and
     * lookups elsewhere.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ralsania");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");

    public static final RegistryObject<EntityType<ShadowMimicEntity>> SHADOW_MIMIC = ENTITIES.register("shadow_mimic",
            () -> EntityType.Builder.m_20704_(ShadowMimicEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.1F, 3.3F)
                    .m_20702_(12)
                    .m_20719_()
                    .m_20717_(1)
                    .m_20712_("ralsania:shadow_mimic"));

    /**
     * The anonymous subclass overrides two Item methods; its properties set the EPIC rarity.
     */
    public static final RegistryObject<Item> SHADOW_CORE = ITEMS.register("shadow_core",
            () -> new Item(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()) {
                // Returns true for every stack, whatever its contents.
                @Override
                public boolean m_5812_(ItemStack stack) {
                    return true;
                }

                @Override
                public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
                    tooltip.add(Component.m_237115_("tooltip.ralsania.shadow_core")
                            .m_130940_(ChatFormatting.DARK_PURPLE));
                }
            });

    /**
     * The egg takes the RegistryObject rather than the resolved type, so it can be built before
     * the entity type exists; the two numbers are the egg's colours.
     */
    public static final RegistryObject<Item> EGG = ITEMS.register("shadow_mimic_spawn_egg",
            () -> new ForgeSpawnEggItem(SHADOW_MIMIC, 0x1A0E28, 0xC050FF, new Item.Properties()));

    private ModShadow() {}

    /**
     * Must receive the mod bus, not the game bus, or the registers and the attribute event never
     * fire.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(ModShadow::attributes);
    }

    private static void attributes(EntityAttributeCreationEvent event) {
        // SHADOW_MIMIC.get() is only valid here because this event fires after registration.
        event.put(SHADOW_MIMIC.get(), ShadowMimicEntity.createShadowAttributes().m_22265_());
    }

    /** Items for the creative tab. */
    public static List<RegistryObject<Item>> creativeItems() {
        // Returns the registry handles, not items, so callers call get() once registries are
        // filled.
        return List.of(SHADOW_CORE, EGG);
    }
}
