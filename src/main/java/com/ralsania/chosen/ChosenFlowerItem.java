/*
 * Item form of the Chosen Flower, which keeps its owner in the BlockEntityTag compound under the
 * same Owner and OwnerName keys that ChosenFlowerBlockEntity loads. This is how a placed flower
 * can arrive already bound. While it sits in a server player's inventory, an unowned stack is
 * bound once to that player, with a message and a sound. The tooltip shows the stored owner name.
 */
package com.ralsania.chosen;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/// Item form of the Chosen Flower. It binds itself to the first player that
/// carries it; the owner is kept in the block entity tag.
public class ChosenFlowerItem extends DoubleHighBlockItem {
    public ChosenFlowerItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    public static final String OWNER = "Owner";
    public static final String OWNER_NAME = "OwnerName";

    @Nullable
    public static UUID owner(ItemStack stack) {
        // Reads without creating the tag, so an untouched stack reports no owner.
        CompoundTag tag = stack.m_41737_("BlockEntityTag");
        return tag != null && tag.m_128403_(OWNER) ? tag.m_128342_(OWNER) : null;
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Binds an unbound flower to the player carrying it.
        if (!level.f_46443_ && entity instanceof ServerPlayer player && owner(stack) == null) {
            // Creates the tag if absent. Once Owner is set, owner() returns non-null and this
            // branch never runs again for the stack.
            CompoundTag tag = stack.m_41698_("BlockEntityTag");
            tag.m_128362_(OWNER, player.m_20148_());
            tag.m_128359_(OWNER_NAME, player.m_36316_().getName());
            player.m_5661_(Component.m_237115_("message.ralsania.chosen_bound")
                    .m_130940_(ChatFormatting.GOLD), false);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_276532_, SoundSource.PLAYERS, 1f, 1.2f);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag tag = stack.m_41737_("BlockEntityTag");
        // The owner line appears only when a name is stored; the two description lines are always
        // added.
        if (tag != null && tag.m_128441_(OWNER_NAME)) {
            tooltip.add(Component.m_237110_("tooltip.ralsania.chosen_owner",
                    new Object[]{tag.m_128461_(OWNER_NAME)}).m_130940_(ChatFormatting.GOLD));
        }
        tooltip.add(Component.m_237115_("tooltip.ralsania.chosen_flower")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.ralsania.chosen_flower_warning")
                .m_130940_(ChatFormatting.DARK_RED));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Returns true for every stack.
        return true;
    }
}
