/*
 * Builds the Divine Forge screen's slot layout and applies rune rolls triggered by menu button
 * clicks. Slots 0 to 2 sit in a private three-slot container, slots 3 to 29 map to the player's
 * main inventory and 30 to 38 to the hotbar; quick-move, the roll and the close handler all depend
 * on this order. A roll reads the item and catalyst, checks the requested rune index against
 * Runes, then on the server writes a copied item back into slot 0 and spends one catalyst. Closing
 * hands the container contents back to the player.
 */
package com.ralsania.rune;

import com.ralsania.forge.ModForge;
import com.ralsania.herfestus.ModHerfestus;
import com.ralsania.item.BossHearts;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;

/**
 * The Divine Forge's menu: three slots — the item to rune, a catalyst
 * (Ignus Ingot or a boss heart; one is used up per roll unless the player
 * is in creative), and an optional dye that sets the rune's color — plus the
 * player inventory. A roll is a menu button click handled server-side, the
 * button index being the rune slot; the slots live in the menu's own container.
 */
public class DivineForgeMenu extends AbstractContainerMenu {
    /**
     * Pixel positions used for slot placement; each inventory cell is 18 pixels apart from the
     * next.
     */
    public static final int ITEM_X = 26;
    public static final int ITEM_Y = 34;
    public static final int CAT_X = 26;
    public static final int CAT_Y = 70;
    public static final int DYE_X = 26;
    public static final int DYE_Y = 98;
    public static final int INV_X = 20;
    public static final int INV_Y = 140;
    public static final int HOTBAR_Y = 198;

    /**
     * Forwards every change notification to the menu's m_6199_, so the menu reacts when its own
     * slots change.
     */
    private final Container container = new SimpleContainer(3) {
        @Override
        public void m_6596_() {
            super.m_6596_();
            DivineForgeMenu.this.m_6199_(this);
        }
    };
    /**
     * Holds the level and block position this menu was opened for; m_6877_ and m_6875_ both go
     * through it.
     */
    private final ContainerLevelAccess access;

    public DivineForgeMenu(int id, Inventory inventory, ContainerLevelAccess access) {
        super(ModRunes.MENU.get(), id);
        this.access = access;
        // Item slot: rejects catalysts and dyes, so those can only land in their own slots, and
        // holds at most one item.
        m_38897_(new Slot(container, 0, ITEM_X, ITEM_Y) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return !catalyst(stack) && !(stack.m_41720_() instanceof DyeItem);
            }

            @Override
            public int m_6641_() {
                return 1;
            }
        });
        // Catalyst slot accepts only what catalyst reports true for.
        m_38897_(new Slot(container, 1, CAT_X, CAT_Y) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return catalyst(stack);
            }
        });
        m_38897_(new Slot(container, 2, DYE_X, DYE_Y) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return stack.m_41720_() instanceof DyeItem;
            }
        });
        // Main inventory: container index col + row*9 + 9 skips the nine hotbar indices, e.g. row
        // 2 col 8 is index 35 at x 164, y 176.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(inventory, col + row * 9 + 9, INV_X + col * 18, INV_Y + row * 18));
            }
        }
        // Hotbar indices 0 to 8 share row y 198, below the main grid.
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(inventory, col, INV_X + col * 18, HOTBAR_Y));
        }
    }

    /**
     * An Ignus Ingot or any trophy counts as a catalyst.
     */
    public static boolean catalyst(ItemStack s) {
        return s.m_150930_(ModForge.IGNUS_INGOT.get()) || trophy(s);
    }

    /**
     * Boss hearts and the Herfestus heart are trophies; Runes.roll is told whether the catalyst is
     * one.
     */
    public static boolean trophy(ItemStack s) {
        return BossHearts.isHeart(s) || s.m_150930_(ModHerfestus.HERFESTUS_HEART_ITEM.get());
    }

    public ItemStack item() {
        return f_38839_.get(0).m_7993_();
    }

    public ItemStack catalystStack() {
        return f_38839_.get(1).m_7993_();
    }

    // Dye slot color, or the default gold when no dye is present.
    public int color() {
        ItemStack d = f_38839_.get(2).m_7993_();
        // A dye gives its own color value; with slot 2 empty or holding a non-dye, 0xFFD24A is
        // used.
        return d.m_41720_() instanceof DyeItem dye ? dye.m_41089_().m_41071_() : 0xFFD24A;
    }

    /**
     * The button index is the rune position to roll, from 0 to 2.
     */
    @Override
    public boolean m_6366_(Player player, int index) {
        ItemStack s = item();
        ItemStack cat = catalystStack();
        if (s.m_41619_() || index < 0 || index > 2) {
            return false;
        }
        List<Runes.Entry> cur = Runes.get(s);
        Rune.Kind k = Runes.kind(s);
        // Index may reroll an existing rune or append just one past the end, never leave a gap,
        // and must stay below the kind's max; with one rune and max 3, index 0 rerolls, 1 appends
        // and 2 is refused.
        if (index > cur.size() || index >= k.max) {
            return false;
        }
        // An empty catalyst is allowed only for players whose f_35937_ ability flag is set; others
        // get a red translated message and no roll.
        if (cat.m_41619_() && !player.m_150110_().f_35937_) {
            player.m_5661_(Component.m_237115_("gui.ralsania.divine_forge_no_catalyst")
                    .m_130940_(ChatFormatting.RED), true);
            return false;
        }
        // Only the server rolls and changes items; on the client the method falls through to
        // return true without touching slots.
        if (player.m_9236_() instanceof ServerLevel level) {
            // The level's random source drives the roll; a null result aborts without spending the
            // catalyst.
            Rune r = Runes.roll(s, index, trophy(cat), level.f_46441_);
            if (r == null) {
                return false;
            }
            // The rune is written onto a copy, then the copy replaces slot 0, so the container
            // hears the change.
            ItemStack out = s.m_41777_();
            Runes.set(out, index, r, color());
            container.m_6836_(0, out);
            if (!player.m_150110_().f_35937_) {
                // The shrunken stack is set back into slot 1 so the container is notified; with
                // the ability flag set, or an empty catalyst, nothing is spent.
                cat.m_41774_(1);
                container.m_6836_(1, cat);
            }
            // Pushes the changed slots to the client right away.
            m_38946_();
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11671_, SoundSource.BLOCKS, 1.0F, 0.7F);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11739_, SoundSource.BLOCKS, 0.8F, 1.5F);
            // Legendary results get a third, louder player sound on top of the two block sounds.
            if (r.rarity == Rune.Rarity.LEGENDARY) {
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12496_, SoundSource.PLAYERS, 0.6F, 1.2F);
            }
            // Message shows the rune's symbol and translated name, tinted with the rarity's color.
            player.m_5661_(Component.m_237110_("gui.ralsania.divine_forge_got",
                    Component.m_237113_(r.symbol + " ").m_7220_(Component.m_237115_(r.key()))
                            .m_130938_(st -> st.m_178520_(r.rarity.color))), true);
            return true;
        }
        return true;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // Runs through access so the container's remaining items are handed to the player using
        // the forge's level and position.
        access.m_39292_((level, pos) -> m_150411_(player, container));
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Returns an empty stack whenever nothing can be moved, which ends the repeated
        // shift-click loop.
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack original = slot.m_7993_();
        ItemStack copy = original.m_41777_();
        // From the forge slots, items go to the inventory range 3 to 38, filled from the end, so
        // the hotbar is tried first.
        if (index < 3) {
            if (!m_38903_(original, 3, 39, true)) {
                return ItemStack.f_41583_;
            }
        } else if (catalyst(original)) {
            if (!m_38903_(original, 1, 2, false)) {
                return ItemStack.f_41583_;
            }
        } else if (original.m_41720_() instanceof DyeItem) {
            if (!m_38903_(original, 2, 3, false)) {
                return ItemStack.f_41583_;
            }
        } else {
            // Anything else goes into the item slot, one at a time.
            if (f_38839_.get(0).m_6657_()) {
                return ItemStack.f_41583_;
            }
            // Splits exactly one item off the stack, matching the item slot's limit of one.
            f_38839_.get(0).m_269060_(original.m_41620_(1));
        }
        // An emptied source slot is cleared; otherwise it is only marked changed.
        if (original.m_41619_()) {
            slot.m_269060_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Closes the menu once the block at the stored position is no longer the Divine Forge or
        // the player moves out of range.
        return m_38889_(access, player, ModRunes.DIVINE_FORGE.get());
    }
}
