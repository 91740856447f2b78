/*
 * Runs the gem bench screen, where one socketed item sits in slot 0 and its gems show in up to
 * five gem slots (menu slots 1–5), followed by the player's inventory. Two container listeners
 * keep both sides in step. Any change to the item reloads the gem slots from that item's stored
 * gems. Any change to the gem slots writes the gems, and the value of each one, back onto the
 * item. The shared `loading` flag stops each listener from setting off the other.
 */
package com.ralsania.gem;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.util.RandomSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

// The bench's GUI: one socketed item plus up to five gem slots. Gem slots
// only unlock up to the item's socket count, and the item's gems are
// rewritten on every edit.
public class GemBenchMenu extends AbstractContainerMenu {
    /**
     * Holds the item whose stored gem list is read by loadGems and rewritten by saveGems.
     */
    private final SimpleContainer item = new SimpleContainer(1);
    private final SimpleContainer gems = new SimpleContainer(5);
    @Nullable
    private final ContainerLevelAccess access;
    /**
     * Set while the code itself writes to one container, so the listener that fires on that write
     * returns at once instead of looping back.
     */
    private boolean loading;

    /**
     * Pixel positions of the five gem slots: three on the upper row and two offset below. Gem slot
     * i uses SOCKET_POS[i].
     */
    public static final int[][] SOCKET_POS = {
            {98, 20}, {122, 20}, {146, 20},
            {110, 46}, {134, 46}
    };

    public GemBenchMenu(int id, Inventory inv, @Nullable ContainerLevelAccess access) {
        super(ModGems.MENU.get(), id);
        this.access = access;
        // Menu slot 0 takes only stacks with at least one socket, and holds a single item.
        m_38897_(new Slot(item, 0, 44, 33) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return ModGems.sockets(stack) > 0;
            }

            @Override
            public int m_6641_() {
                return 1;
            }
        });
        for (int i = 0; i < 5; i++) {
            final int idx = i;
            // Gem slot idx accepts a gem only while idx is below the item's socket count. An item
            // with 2 sockets opens slots 0 and 1, and the other slots stay inactive and can't be
            // taken from.
            m_38897_(new Slot(gems, i, SOCKET_POS[i][0], SOCKET_POS[i][1]) {
                @Override
                public boolean m_5857_(ItemStack stack) {
                    return stack.m_41720_() instanceof ModGems.GemItem
                            && idx < ModGems.sockets(item.m_8020_(0));
                }

                @Override
                public int m_6641_() {
                    return 1;
                }

                @Override
                public boolean m_6659_() {
                    return idx < ModGems.sockets(item.m_8020_(0));
                }

                @Override
                public boolean m_8010_(Player player) {
                    return m_6659_();
                }
            });
        }
        // Main inventory rows become menu slots 6–32 and the hotbar becomes 33–41. The inventory
        // index is col + row * 9 + 9, so row 0, col 0 maps to index 9.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                m_38897_(new Slot(inv, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++)
            m_38897_(new Slot(inv, col, 8 + col * 18, 142));
        item.m_19164_(container -> loadGems());
        gems.m_19164_(container -> saveGems());
    }

    private void loadGems() {
        if (loading) return;
        loading = true;
        // Slots past the end of the stored list are emptied, so gems left from an earlier item
        // never stay behind.
        List<ModGems.Gem> list = ModGems.gems(item.m_8020_(0));
        List<Float> values = ModGems.gemValues(item.m_8020_(0));
        for (int i = 0; i < 5; i++) {
            ModGems.Gem g = i < list.size() ? list.get(i) : null;
            gems.m_6836_(i, g == null ? ItemStack.f_41583_
                    : ModGems.gemStack(g, values.get(i)));
        }
        loading = false;
    }

    private void saveGems() {
        if (loading) return;
        ItemStack stack = item.m_8020_(0);
        int n = ModGems.sockets(stack);
        // With no item, or an item without sockets, nothing is written.
        if (n <= 0) return;
        List<ModGems.Gem> list = new ArrayList<>();
        List<Float> values = new ArrayList<>();
        // Only the first n slots, as many as the item has sockets, are saved. An empty slot is
        // stored as a null gem with value 0.
        for (int i = 0; i < n; i++) {
            ItemStack s = gems.m_8020_(i);
            ModGems.Gem g = s.m_41720_() instanceof ModGems.GemItem gi ? gi.gem : null;
            list.add(g);
            float v = ModGems.value(s);
            // A gem without a stored value gets a fresh roll.
            if (g != null && v < 0) v = g.roll(RandomSource.m_216327_());
            values.add(g == null ? 0f : v);
        }
        ModGems.setGems(stack, list, values);
        // Marking the item changed fires the item listener. The flag makes loadGems skip, so the
        // gem slots are not rebuilt in the middle of this save.
        loading = true;
        item.m_6596_();
        loading = false;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        // From the bench (slots 0–5), stacks go into the player inventory, trying the end of the
        // range first.
        if (index < 6) {
            if (!m_38903_(stack, 6, f_38839_.size(), true))
                return ItemStack.f_41583_;
        } else if (stack.m_41720_() instanceof ModGems.GemItem) {
            boolean moved = false;
            // A gem from the inventory moves one at a time into the first empty gem slot that
            // accepts it. If every unlocked slot is full, nothing moves.
            for (int i = 1; i <= 5 && !moved; i++) {
                Slot s = this.f_38839_.get(i);
                if (!s.m_6657_() && s.m_5857_(stack)) {
                    s.m_269060_(stack.m_41620_(1));
                    moved = true;
                }
            }
            if (!moved) return ItemStack.f_41583_;
        } else if (ModGems.sockets(stack) > 0 && !this.f_38839_.get(0).m_6657_()) {
            this.f_38839_.get(0).m_269060_(stack.m_41620_(1));
        } else {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_);
        else slot.m_6654_();
        // Returns the stack as it was before the move.
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        // A menu built without level access always stays valid. Otherwise it stays valid while the
        // player is within reach of the bench block.
        return access == null
                || m_38889_(access, player, ModGems.BENCH.get());
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // Left set on purpose: clearing the gem slots must not call saveGems, which would write
        // empty sockets onto the item.
        loading = true;
        // The gems are stored on the item itself, so the gem slots are just
        // emptied without saving; the item goes back to the player.
        gems.m_6211_();
        if (access != null)
            access.m_39292_((level, pos) -> m_150411_(player, item));
        else m_150411_(player, item);
    }

    public ItemStack shownItem() {
        return item.m_8020_(0);
    }
}
