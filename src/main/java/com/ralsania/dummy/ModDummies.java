/*
 * Registers the training dummy entity type, its two placement items and its menu type through
 * deferred registers, and adds the entity's attributes when the attribute event fires. register
 * must be called with the mod event bus; otherwise none of these entries exist and the
 * RegistryObjects never resolve. DummyItem finds a target block, checks that the dummy's hitbox is
 * clear, and then, on the server only, spawns a dummy of its own variant turned to face the
 * player.
 */
package com.ralsania.dummy;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

public final class ModDummies {
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ralsania");
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");
    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "ralsania");

    /**
     * Hitbox 0.6 wide and 1.8 tall, client tracking range 10, built under the mod-qualified id.
     */
    public static final RegistryObject<EntityType<TrainingDummyEntity>> DUMMY = ENTITIES.register("training_dummy",
            () -> EntityType.Builder.m_20704_(TrainingDummyEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.8F).m_20702_(10).m_20712_("ralsania:training_dummy"));

    // Two dummy items: the slime one (variant 0) and the shadow one (variant 2). Each
    // spawns a dummy of its own variant.
    public static final RegistryObject<Item> SLIME_DUMMY = ITEMS.register("slime_training_dummy",
            () -> new DummyItem(0));
    public static final RegistryObject<Item> SHADOW_DUMMY = ITEMS.register("shadow_training_dummy",
            () -> new DummyItem(2));

    /**
     * The client-side factory reads one var-int from the open-menu buffer and passes it to the
     * menu, so the server must write that value when opening it.
     */
    public static final RegistryObject<MenuType<TrainingDummyMenu>> MENU = MENUS.register("training_dummy",
            () -> IForgeMenuType.create((id, inv, buf) -> new TrainingDummyMenu(id, inv, buf.m_130242_())));

    private ModDummies() {}

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        MENUS.register(modBus);
        modBus.addListener(ModDummies::attributes);
    }

    /**
     * Runs on the mod bus, which is why register adds it there, and attaches the attribute set
     * from TrainingDummyEntity.attributes() to the DUMMY type.
     */
    private static void attributes(EntityAttributeCreationEvent event) {
        event.put(DUMMY.get(), TrainingDummyEntity.attributes().m_22265_());
    }

    /** Place-entity item: right-click a block face and a dummy appears, facing you. */
    static class DummyItem extends Item {
        private final int variant;

        DummyItem(int variant) {
            // Stacks to 16.
            super(new Properties().m_41487_(16));
            this.variant = variant;
        }

        /**
         * Every variant gets the base line; variant 2 also gets a purple shadow line, and variant
         * 0 a green dye hint.
         */
        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(Component.m_237115_("tooltip.ralsania.training_dummy").m_130940_(ChatFormatting.GRAY));
            if (variant == 2) {
                tooltip.add(Component.m_237115_("tooltip.ralsania.shadow_dummy").m_130940_(ChatFormatting.LIGHT_PURPLE));
            }
            if (variant == 0) {
                tooltip.add(Component.m_237115_("tooltip.ralsania.training_dummy_dye").m_130940_(ChatFormatting.GREEN));
            }
        }

        @Override
        public InteractionResult m_6225_(UseOnContext context) {
            Level level = context.m_43725_();
            // If the clicked block can be replaced, the dummy goes into it; otherwise it goes into
            // the neighbour on the clicked face, so clicking the top of stone at y=64 places it at
            // y=65.
            BlockPos pos = context.m_43725_().m_8055_(context.m_8083_()).m_247087_()
                    ? context.m_8083_() : context.m_8083_().m_121945_(context.m_43719_());
            // The entity's own dimensions, centred on the block with its feet on the block's
            // floor.
            AABB box = DUMMY.get().m_20680_().m_20384_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
            // Fails if the box overlaps block collision or any entity; both sides run this check,
            // so the client reports failure too.
            if (!level.m_45756_(null, box) || !level.m_45933_(null, box).isEmpty()) return InteractionResult.FAIL;
            // Only the server spawns the dummy; the client goes straight to the return.
            if (!level.f_46443_) {
                TrainingDummyEntity dummy = DUMMY.get().m_20615_(level);
                if (dummy == null) return InteractionResult.FAIL;
                // Face the player: snap the reversed yaw to the nearest 45 degrees
                float yaw = context.m_43723_() == null ? 0 : Mth.m_14143_((Mth.m_14177_(context.m_43723_().m_146908_() - 180) + 22.5F) / 45F) * 45F;
                // Worked yaw: player yaw 100 gives 100-180=-80, plus 22.5 is -57.5, divided by 45
                // is about -1.28, floored to -2, times 45 is -90. With no player the yaw is 0.
                dummy.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yaw, 0);
                // Head and body get the same yaw as the entity, so the dummy does not spawn
                // looking off to one side.
                dummy.m_5616_(yaw);
                dummy.m_5618_(yaw);
                dummy.setVariant(variant);
                level.m_7967_(dummy);
                level.m_5594_(null, pos, variant == 1
                                ? SoundEvents.f_12482_ : SoundEvents.f_12392_, SoundSource.BLOCKS, 1.0F, 0.9F);
                // Players with instant build keep the item, and a use with no player still takes
                // one from the stack.
                if (context.m_43723_() == null || !context.m_43723_().m_150110_().f_35937_) {
                    context.m_43722_().m_41774_(1);
                }
            }
            // Gives SUCCESS on the client and CONSUME on the server.
            return InteractionResult.m_19078_(level.f_46443_);
        }
    }
}
