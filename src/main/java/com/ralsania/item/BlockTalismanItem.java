package com.ralsania.item;

import com.ralsania.compat.CuriosCompat;
import com.ralsania.inventory.TalismanMenu;
import com.ralsania.registry.ModDataComponents;
import com.ralsania.registry.ModItems;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Block Talisman: holds {@value #SIZE} floating-block items. Selecting a slot swaps the stored block into
 * the mainhand. Storage is a container kept in the talisman's tag under {@link #STORAGE_KEY}.
 */
public class BlockTalismanItem extends Item {
    public static final int SIZE = 9;
    private static final String STORAGE_KEY = "MagicTalismanBlocks";

    public BlockTalismanItem(Item.Properties props) {
        super(props);
    }

    /** The player's talisman — the Curios slot first, else the inventory. */
    public static ItemStack find(Player player) {
        // The Curios slot wins. If there are several talismans in the inventory, the lowest slot
        // index is used.
        ItemStack curios = CuriosCompat.findEquipped(player, ModItems.BLOCK_TALISMAN.get());
        if (!curios.m_41619_()) return curios;
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (inv.m_8020_(i).m_41720_() instanceof BlockTalismanItem) return inv.m_8020_(i);
        }
        return ItemStack.f_41583_;
    }

    /** Items a talisman can store: any floating-block item. */
    public static boolean canStore(ItemStack stack) {
        return stack.m_41720_() instanceof FloatingBlock;
    }

    public static NonNullList<ItemStack> load(ItemStack talisman) {
        // The list always has SIZE entries padded with empty stacks, so callers can index
        // 0..SIZE-1 even when nothing is stored.
        NonNullList<ItemStack> items = NonNullList.m_122780_(SIZE, ItemStack.f_41583_);
        CompoundTag tag = talisman.m_41783_();
        if (tag != null && tag.m_128441_(STORAGE_KEY)) ContainerHelper.m_18980_(tag.m_128469_(STORAGE_KEY), items);
        return items;
    }

    public static void save(ItemStack talisman, List<ItemStack> items) {
        NonNullList<ItemStack> list = NonNullList.m_122780_(SIZE, ItemStack.f_41583_);
        // Entries beyond SIZE are dropped. A shorter list leaves the remaining slots empty.
        for (int i = 0; i < Math.min(SIZE, items.size()); i++) {
            ItemStack stored = items.get(i);
            ModDataComponents.FROM_TALISMAN.remove(stored); // the "from talisman" marker is never kept in storage
            list.set(i, stored);
        }
        // The whole storage is rewritten on each save.
        talisman.m_41784_().m_128365_(STORAGE_KEY, ContainerHelper.m_18976_(new CompoundTag(), list, true));
    }

    /** Put an item into the first empty slot. */
    public static boolean insert(ItemStack talisman, ItemStack stack) {
        NonNullList<ItemStack> items = load(talisman);
        for (int i = 0; i < SIZE; i++) {
            if (items.get(i).m_41619_()) {
                // The given stack itself goes into storage. insert does not check canStore.
                items.set(i, stack);
                save(talisman, items);
                return true;
            }
        }
        return false;
    }

    public static boolean isFromTalisman(ItemStack stack) {
        return Boolean.TRUE.equals(ModDataComponents.FROM_TALISMAN.get(stack));
    }

    /**
     * Summon the stored block at {@code slot} into the mainhand, returning whatever was held to that storage
     * slot. Only an empty hand or a block from the talisman is swapped; otherwise, if the hand holds
     * something, a hint message is shown instead.
     */
    public static void select(Player player, int slot) {
        ItemStack talisman = find(player);
        // A missing talisman or an out-of-range slot does nothing and shows no message.
        if (talisman.m_41619_() || slot < 0 || slot >= SIZE) return;
        NonNullList<ItemStack> items = load(talisman);
        ItemStack summoned = items.get(slot);
        ItemStack held = player.m_21205_();
        // If the hand holds a talisman block, that block goes back into the selected slot and the
        // two trade places.
        if (!summoned.m_41619_() && (held.m_41619_() || isFromTalisman(held))) {
            items.set(slot, held.m_41619_() ? ItemStack.f_41583_ : held.m_41777_());
            save(talisman, items);
            // A copy goes to the hand, so the hand and storage never share a stack.
            ItemStack floating = summoned.m_41777_();
            ModDataComponents.FROM_TALISMAN.set(floating, Boolean.TRUE); // marks the in-hand item; save() strips it again
            player.m_21008_(InteractionHand.MAIN_HAND, floating);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11678_, SoundSource.PLAYERS, 1.0F, 1.4F);
        } else if (!held.m_41619_()) {
            // An empty slot with an empty hand falls through silently.
            player.m_5661_(Component.m_237115_("message.ralsania.talisman_hand"), true);
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The menu is opened only on the server side.
        if (!level.f_46443_) {
            player.m_5893_(new SimpleMenuProvider(
                (id, inv, p) -> new TalismanMenu(id, inv, stack), stack.m_41786_()));
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // For example, 4 stored blocks show as 4 of 9.
        int filled = (int) load(stack).stream().filter(s -> !s.m_41619_()).count();
        tooltip.add(Component.m_237110_("tooltip.ralsania.talisman", filled, SIZE).m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237110_("tooltip.ralsania.talisman_key",
            Component.m_237117_("key.ralsania.talisman")).m_130940_(ChatFormatting.GRAY));
    }
}
