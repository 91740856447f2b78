/*
 * Applies a requested enchantment and level to the one item in a single-slot table, charging
 * f_36078_ unless the player's f_35937_ ability is set. The constructor lays out slot 0 for the
 * table, then 27 inventory slots and 9 hotbar slots. options, current, compatible and cost are
 * static checks and prices that enchant runs in turn before it rebuilds the stack and writes it
 * back into the shared container. Any edit to that container notifies the menu through m_6199_,
 * and on close its contents are handed to m_150411_.
 */
package com.ralsania.herfestus;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraftforge.registries.ForgeRegistries;

public class HerfestusTableMenu extends AbstractContainerMenu {
    /**
     * Slot pixel positions: inventory rows start at INV_Y and sit 18 apart (146, 164, 182), the
     * hotbar row is at HOTBAR_Y, and columns are 18 apart from INV_X.
     */
    public static final int SLOT_X = 22, SLOT_Y = 40, INV_X = 20, INV_Y = 146, HOTBAR_Y = 204;

    /**
     * Holds the item being enchanted; its change hook calls super first and then m_6199_, so the
     * menu hears of every edit, including the write made by enchant.
     */
    private final Container container = new SimpleContainer(1) {
        @Override
        public void m_6596_() {
            super.m_6596_();
            HerfestusTableMenu.this.m_6199_(this);
        }
    };
    private final ContainerLevelAccess access;

    public HerfestusTableMenu(int id, Inventory inventory, ContainerLevelAccess access) {
        super(ModHerfestus.TABLE_MENU.get(), id);
        this.access = access;
        // Slot 0 takes a stack only if m_41792_ or m_41793_ holds for it, or if it is one of the
        // two item kinds that book() checks, and it holds at most one item.
        m_38897_(new Slot(container, 0, SLOT_X, SLOT_Y) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return stack.m_41792_() || stack.m_41793_() || stack.m_150930_(Items.f_42517_) || stack.m_150930_(Items.f_42690_);
            }

            @Override
            public int m_6641_() {
                return 1;
            }
        });

        // Slots 1 to 27 map row by row to inventory indices 9 to 35; for example, row 1, col 0 is
        // index 18, drawn at (20, 164). Slots 28 to 36 then map to indices 0 to 8.
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++)
            m_38897_(new Slot(inventory, col + row * 9 + 9, INV_X + col * 18, INV_Y + row * 18));
        for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col, INV_X + col * 18, HOTBAR_Y));
    }

    public ItemStack item() {
        return f_38839_.get(0).m_7993_();
    }

    private static boolean book(ItemStack stack) {
        return stack.m_150930_(Items.f_42517_) || stack.m_150930_(Items.f_42690_);
    }

    /**
     * Keeps enchantments that are not m_6589_ and are either allowed on books (for the two book
     * kinds) or accepted by m_6081_ for this stack. The list is sorted by registry key text, so
     * the order is the same on every call. An empty stack gives an empty list.
     */
    public static List<Enchantment> options(ItemStack stack) {
        if (stack.m_41619_()) return List.of();
        boolean book = book(stack);
        return ForgeRegistries.ENCHANTMENTS.getValues().stream()
                .filter(e -> !e.m_6589_() && (book ? e.isAllowedOnBooks() : e.m_6081_(stack)))
                .sorted(Comparator.comparing(e -> String.valueOf(ForgeRegistries.ENCHANTMENTS.getKey(e))))
                .toList();
    }

    public static Map<Enchantment, Integer> current(ItemStack stack) {
        return EnchantmentHelper.m_44831_(stack);
    }

    /**
     * Fails as soon as any enchantment already on the stack, other than e itself, rejects e
     * through m_44695_. Skipping e lets a held enchantment be raised, and a stack with no
     * enchantments passes.
     */
    public static boolean compatible(ItemStack stack, Enchantment e) {
        for (Enchantment x : current(stack).keySet()) {
            if (x != e && !x.m_44695_(e)) return false;
        }
        return true;
    }

    /**
     * Price is the full price of the new level minus that of the level held, never below 1. Each
     * price is the rarity weight times the level times 2, plus 5 when m_6591_ holds. Example:
     * weight 3 with m_6591_ true, going from level 1 to level 3, gives full 23 and had 11, so the
     * cost is 12; from level 0, had is 0 and the cost is 23.
     */
    public static int cost(Enchantment e, int level, int current) {
        int weight = switch (e.m_44699_()) {
            case COMMON -> 1;
            case UNCOMMON -> 2;
            case RARE -> 3;
            case VERY_RARE -> 5;
        };
        int full = weight * level * 2 + (e.m_6591_() ? 5 : 0);
        int had = current <= 0 ? 0 : weight * current * 2 + (e.m_6591_() ? 5 : 0);
        return Math.max(1, full - had);
    }

    /**
     * Silently ignores an empty slot, an unknown id, an enchantment outside options, a level
     * outside 1 to m_6586_, or a level not above the one held. Messages appear only for a conflict
     * or a shortfall.
     */
    public void enchant(ServerPlayer player, ResourceLocation id, int level) {
        ItemStack s = item();
        Enchantment e = ForgeRegistries.ENCHANTMENTS.getValue(id);
        if (s.m_41619_() || e == null || !options(s).contains(e) || level < 1 || level > e.m_6586_()) return;
        int cur = current(s).getOrDefault(e, 0);
        if (level <= cur) return;
        if (!compatible(s, e)) {
            player.m_5661_(Component.m_237115_("gui.ralsania.rune_table_incompatible").m_130940_(ChatFormatting.RED), true);
            return;
        }
        int cost = cost(e, level, cur);
        if (!player.m_150110_().f_35937_) {
            if (player.f_36078_ < cost) {
                player.m_5661_(Component.m_237110_("gui.ralsania.rune_table_no_xp", cost).m_130940_(ChatFormatting.RED), true);
                return;
            }
            player.m_6749_(-cost);
        }
        ItemStack out;
        // An f_42517_ input becomes a new f_42690_ stack holding just this one instance. An
        // f_42690_ input or any other item is copied, and e is merged into its existing map at the
        // new level.
        if (book(s)) {
            out = s.m_150930_(Items.f_42517_) ? new ItemStack(Items.f_42690_) : s.m_41777_();
            if (s.m_150930_(Items.f_42690_)) {
                Map<Enchantment, Integer> map = current(out);
                map.put(e, level);
                EnchantmentHelper.m_44865_(map, out);
            } else EnchantedBookItem.m_41153_(out, new EnchantmentInstance(e, level));
        } else {
            out = s.m_41777_();
            Map<Enchantment, Integer> map = current(out);
            map.put(e, level);
            EnchantmentHelper.m_44865_(map, out);
        }
        // Writing the slot fires the container hook before m_38946_ runs.
        container.m_6836_(0, out);
        m_38946_();
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11887_, SoundSource.BLOCKS, 1f, .8f);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11671_, SoundSource.BLOCKS, .5f, 1.4f);
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // The item reaches m_150411_ only if access runs this callback.
        access.m_39292_((l, p) -> m_150411_(player, container));
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack original = slot.m_7993_();
        ItemStack copy = original.m_41777_();
        if (index == 0) {
            if (!m_38903_(original, 1, 37, true)) return ItemStack.f_41583_;
        } else {
            if (f_38839_.get(0).m_6657_() || !f_38839_.get(0).m_5857_(original)) return ItemStack.f_41583_;
            f_38839_.get(0).m_269060_(original.m_41620_(1));
        }
        // An emptied source slot is set to the empty stack; a partly used one is only marked
        // changed.
        if (original.m_41619_()) slot.m_269060_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The menu stays valid only while m_38889_ accepts the player against a TABLE block
        // through access.
        return m_38889_(access, player, ModHerfestus.TABLE.get());
    }
}
