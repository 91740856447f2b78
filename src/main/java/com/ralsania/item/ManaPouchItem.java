/*
 * Stores condensed mana orbs inside a pouch item's NBT under KEY, as a fixed-length list whose
 * length is the pouch's capacity. load and save convert between that tag and an item list. mana,
 * the bar methods and the tooltip all read through load, so every display reflects only what was
 * last saved. all gathers pouches from the Curios belt and the inventory for callers to scan.
 * Using the item opens ManaPouchMenu on the server with the stack and its capacity, and writes
 * that capacity into the open-screen buffer.
 */
package com.ralsania.item;

import com.ralsania.compat.CuriosCompat;
import com.ralsania.inventory.ManaPouchMenu;
import com.ralsania.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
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
import net.minecraftforge.network.NetworkHooks;

/** Survival mana storage: condensed orbs live inside. */
public class ManaPouchItem extends Item {

    /** Starter capacity (three condensed orbs). */
    public static final int SIZE = 3;
    /** Large-pouch capacity. */
    public static final int LARGE = 5;
    /** Max capacity any pouch reaches. */
    public static final int MAX = 5;
    /**
     * NBT key under which the slot list is saved; load and save must use the same key, or stored
     * orbs stop being visible.
     */
    private static final String KEY = "MagicPouchOrbs";

    /**
     * Capacity of this pouch kind, fixed at construction and read through size(ItemStack).
     */
    private final int size;

    public ManaPouchItem(Properties properties) {
        this(SIZE, properties);
    }

    public ManaPouchItem(int size, Properties properties) {
        super(properties);
        this.size = size;
    }

    public static int size(ItemStack pouch) {
        // Falls back to SIZE for a stack whose item is not a ManaPouchItem, so load and save still
        // get a usable list length.
        return pouch.m_41720_() instanceof ManaPouchItem p ? p.size : SIZE;
    }

    public static boolean canStore(ItemStack stack) {
        // Only CondensedManaOrbItem stacks qualify; the check looks at the item type alone, not at
        // how much mana the orb holds.
        return stack.m_41720_() instanceof CondensedManaOrbItem;
    }

    /** Every pouch the player carries: Curios belt slots + hotbar/inventory. */
    public static List<ItemStack> all(Player player) {
        List<ItemStack> list = new ArrayList<>();
        // At most one belt pouch per registered kind is added, since findEquipped returns a single
        // stack; belt pouches come before inventory ones in the result.
        for (Item kind : new Item[]{
                ModItems.MANA_POUCH.get(), ModItems.MANA_POUCH_LARGE.get()}) {
            ItemStack belt = CuriosCompat.findEquipped(player, kind);
            if (!belt.m_41619_()) list.add(belt);
        }
        Inventory inv = player.m_150109_();
        // Inventory slots are scanned by index, and every ManaPouchItem stack of either kind is
        // added.
        for (int i = 0; i < inv.m_6643_(); i++)
            if (inv.m_8020_(i).m_41720_() instanceof ManaPouchItem)
                list.add(inv.m_8020_(i));
        return list;
    }

    /** The pouch contents, sized to the pouch's capacity. */
    public static NonNullList<ItemStack> load(ItemStack pouch) {
        // Every slot starts as ItemStack.f_41583_, so a pouch with no tag, or no KEY entry, loads
        // as a list of that length holding only those entries.
        NonNullList<ItemStack> items =
                NonNullList.m_122780_(size(pouch), ItemStack.f_41583_);
        CompoundTag tag = pouch.m_41783_();
        if (tag != null && tag.m_128441_(KEY))
            ContainerHelper.m_18980_(tag.m_128469_(KEY), items);
        return items;
    }

    public static void save(ItemStack pouch, List<ItemStack> items) {
        // Builds a list of exactly the pouch's capacity. With capacity 3 and five given items,
        // only items 0 to 2 are kept; with one given item, slots 1 and 2 stay f_41583_.
        NonNullList<ItemStack> list =
                NonNullList.m_122780_(size(pouch), ItemStack.f_41583_);
        for (int i = 0; i < Math.min(list.size(), items.size()); i++)
            list.set(i, items.get(i));
        // The whole KEY entry is replaced, so the list written here is the only record of the
        // contents.
        pouch.m_41784_().m_128365_(KEY,
                ContainerHelper.m_18976_(new CompoundTag(), list, true));
    }

    /** Total mana stored across all orbs in the pouch. */
    public static int mana(ItemStack pouch) {
        int sum = 0;
        // Reads through load, so only saved contents count, and entries that are not orbs add
        // nothing.
        for (ItemStack s : load(pouch))
            if (s.m_41720_() instanceof CondensedManaOrbItem)
                sum += CondensedManaOrbItem.stored(s);
        return sum;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player,
                                                      InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // This branch runs only where f_46443_ is false, and the ServerPlayer cast below depends
        // on that.
        if (!level.f_46443_) {
            // Capacity is read once, so the menu and the buffer sent with the open request agree
            // on the slot count.
            int n = size(stack);
            NetworkHooks.openScreen((ServerPlayer) player,
                    new SimpleMenuProvider((id, inv, p) ->
                            new ManaPouchMenu(id, inv, stack, n),
                            stack.m_41786_()),
                    (FriendlyByteBuf buf) -> buf.m_130130_(n));
            player.m_5496_(SoundEvents.f_11678_, 0.8F, 1.3F);
        }
        // The second argument is f_46443_ itself, so both sides return the held stack through
        // m_19092_.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    /** Hotbar-style charge bar: filled by stored mana vs this pouch's capacity. */
    @Override
    public boolean m_142522_(ItemStack stack) {
        // True once any saved slot holds an entry for which m_41619_ is false, even an orb that
        // stores no mana.
        return load(stack).stream().anyMatch(s -> !s.m_41619_());
    }

    @Override
    public int m_142158_(ItemStack stack) {
        // Scales stored mana against size*10 into a 0-to-13 range: capacity 3 with 15 mana gives
        // 13*15/30 = 6.5, which rounds to 7.
        return Math.round(13.0F * mana(stack) / (size(stack) * 10));
    }

    @Override
    public int m_142159_(ItemStack stack) {
        // Fixed color, independent of how full the pouch is.
        return 0x8A5CFF;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        // Counts occupied slots, then reports them with the capacity and total mana in one
        // translated line.
        long orbs = load(stack).stream().filter(s -> !s.m_41619_()).count();
        tooltip.add(Component.m_237110_("tooltip.ralsania.mana_pouch",
                        new Object[]{orbs, size(stack), mana(stack)})
                .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237115_("tooltip.ralsania.mana_pouch_how")
                .m_130940_(ChatFormatting.GRAY));
    }
}
