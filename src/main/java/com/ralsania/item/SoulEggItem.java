/*
 * Stores an entity type id on a stack through ModDataComponents.SPAWNER_MOB, then uses it to name
 * the stack, add a tooltip line and spawn that type when the stack is used on a block. eggFor
 * hands back an existing spawn egg when ForgeSpawnEggItem knows one for the type, and otherwise
 * writes the type's registry key onto a new SOUL_EGG stack. typeOf reads that key back, and every
 * other method falls back to default behaviour when it yields null.
 */
package com.ralsania.item;

import com.ralsania.registry.ModDataComponents;
import com.ralsania.registry.ModItems;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.ForgeRegistries;

public class SoulEggItem extends Item {
    public SoulEggItem(Item.Properties props) { super(props); }

    /**
     * Returns null when the stack holds no id; otherwise it returns whatever the entity-type
     * registry gives for the stored id.
     */
    @Nullable public static EntityType<?> typeOf(ItemStack stack) {
        ResourceLocation id = ModDataComponents.SPAWNER_MOB.get(stack);
        return id == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
    }

    /** Build an egg for the given type: a real spawn egg if one exists, otherwise a Soul Egg. */
    public static ItemStack eggFor(EntityType<?> type) {
        SpawnEggItem egg = ForgeSpawnEggItem.fromEntityType(type);
        if (egg != null) return new ItemStack(egg);
        ItemStack soul = new ItemStack(ModItems.SOUL_EGG.get());
        ModDataComponents.SPAWNER_MOB.set(soul, ForgeRegistries.ENTITY_TYPES.getKey(type));
        return soul;
    }

    @Override public Component m_7626_(ItemStack stack) {
        EntityType<?> t = typeOf(stack);
        // A stack without a stored type keeps the name from the superclass.
        return t == null ? super.m_7626_(stack)
                : Component.m_237110_("item.ralsania.soul_egg.of", t.m_20676_());
    }

    @Override public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        EntityType<?> t = typeOf(stack);
        if (t != null) tooltip.add(Component.m_237110_("tooltip.ralsania.dna", t.m_20676_()).m_130940_(ChatFormatting.AQUA));
    }

    @Override public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        EntityType<?> t = typeOf(ctx.m_43722_());
        // With no stored type there is nothing to spawn, so the use fails on both sides.
        if (t == null) return InteractionResult.FAIL;
        // Only the server spawns. The client takes the SUCCESS branch below.
        if (level instanceof ServerLevel sl) {
            // Spawn inside the clicked block if it has no collision, otherwise against the clicked face.
            BlockPos at = ctx.m_8083_(), pos = level.m_8055_(at).m_60812_(level, at).m_83281_()
                    ? at : at.m_121945_(ctx.m_43719_());
            // The last flag is true only when the spawn spot was moved and the clicked face is UP.
            // For example, clicking the top of a solid block at (0,64,0) gives pos (0,65,0) and
            // true.
            Entity e = t.m_20592_(sl, ctx.m_43722_(), ctx.m_43723_(), pos,
                    MobSpawnType.SPAWN_EGG, true, !at.equals(pos) && ctx.m_43719_() == Direction.UP);
            // One egg is taken only when an entity was created, a player is present, and that
            // player's m_150110_().f_35937_ is false.
            if (e != null && ctx.m_43723_() != null && !ctx.m_43723_().m_150110_().f_35937_) ctx.m_43722_().m_41774_(1);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.SUCCESS;
    }
}
