// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    private final List<ContainerData> dataSlots = new ArrayList<>();
    @Nullable private final MenuType<?> menuType;
    public final int f_38840_;
    private ItemStack carried = ItemStack.f_41583_;
    private int stateId;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) { this.menuType = menuType; this.f_38840_ = containerId; }

    protected static void m_38869_(Container container, int min) {
        if (container.m_6643_() < min) throw new IllegalArgumentException("Container size " + container.m_6643_() + " is smaller than expected " + min);
    }
    // the block is still there (no reach check); with no level behind the access, still valid
    protected static boolean m_38889_(ContainerLevelAccess access, Player player, Block block) {
        return access.m_6721_((level, pos) -> level.m_8055_(pos).m_60713_(block)).orElse(true);
    }

    protected Slot m_38897_(Slot slot) { slot.f_40219_ = f_38839_.size(); f_38839_.add(slot); return slot; }
    protected void m_38884_(ContainerData data) { dataSlots.add(data); }
    public Slot m_38853_(int index) { return f_38839_.get(index); }

    public abstract ItemStack m_7648_(Player player, int index);
    public abstract boolean m_6875_(Player player);

    /**
     * Sends nothing, while Minecraft compares slots and data with their remote copies and syncs
     * changes.
     */
    public void m_38946_() { }
    public void m_150404_(int slot, ItemStack stack) { }
    public int m_182425_() { stateId = stateId + 1 & 32767; return stateId; }
    public void m_6199_(Container container) { m_38946_(); }
    public boolean m_6366_(Player player, int id) { return false; }
    public boolean m_5882_(ItemStack stack, Slot slot) { return true; }
    public ItemStack m_142621_() { return carried; }
    public void m_142503_(ItemStack stack) { this.carried = stack; }

    public void m_6877_(Player player) {
        // Always puts the carried stack back in the inventory, while Minecraft drops it when the
        // player is dead or has left.
        if (!carried.m_41619_()) { player.m_150109_().m_150079_(carried); carried = ItemStack.f_41583_; }
    }
    protected void m_150411_(Player player, Container container) {
        for (int i = 0; i < container.m_6643_(); i++) player.m_150109_().m_150079_(container.m_8016_(i));
    }

    /** Clicks as a player makes them: pick up / put down / merge, shift-move, hotbar swap. */
    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        // Out-of-range ids do nothing, while Minecraft drops the carried stack for a click outside
        // the window.
        if (slotId < 0 || slotId >= f_38839_.size()) return;
        Slot slot = f_38839_.get(slotId);
        switch (type) {
            case QUICK_MOVE -> {
                ItemStack moved = m_7648_(player, slotId);
                while (!moved.m_41619_() && ItemStack.m_41656_(slot.m_7993_(), moved)) moved = m_7648_(player, slotId);
            }
            case PICKUP -> {
                ItemStack inSlot = slot.m_7993_();
                if (inSlot.m_41619_()) {
                    if (!carried.m_41619_() && slot.m_5857_(carried)) {
                        int n = button == 0 ? carried.m_41613_() : 1;
                        slot.m_5852_(carried.m_41620_(Math.min(n, slot.m_5866_(carried))));
                    }
                } else if (slot.m_8010_(player)) {
                    if (carried.m_41619_()) {
                        int n = button == 0 ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2;
                        carried = slot.m_6201_(n);
                        slot.m_142406_(player, carried);
                    } else if (slot.m_5857_(carried) && ItemStack.m_150942_(inSlot, carried)) {
                        int n = Math.min(button == 0 ? carried.m_41613_() : 1, slot.m_5866_(carried) - inSlot.m_41613_());
                        if (n > 0) { inSlot.m_41769_(n); carried.m_41774_(n); slot.m_6654_(); }
                    } else if (slot.m_5857_(carried) && carried.m_41613_() <= slot.m_5866_(carried)) {
                        ItemStack old = inSlot; slot.m_5852_(carried); carried = old;
                    }
                }
            }
            case SWAP -> {
                ItemStack hotbar = player.m_150109_().m_8020_(button);
                ItemStack inSlot = slot.m_7993_();
                if ((hotbar.m_41619_() || slot.m_5857_(hotbar)) && (inSlot.m_41619_() || slot.m_8010_(player))) {
                    player.m_150109_().m_6836_(button, inSlot);
                    slot.m_5852_(hotbar);
                }
            }
            // Throw, clone, pick-up-all and drag clicks do nothing here, unlike Minecraft.
            default -> { }
        }
    }

    /** Moves the stack into slots [start, end): first merging into equal stacks, then into empty slots. */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41741_() > 1) {
            for (int i = reverse ? end - 1 : start; !stack.m_41619_() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot s = f_38839_.get(i);
                ItemStack in = s.m_7993_();
                if (!in.m_41619_() && ItemStack.m_150942_(stack, in)) {
                    int max = Math.min(s.m_5866_(stack), stack.m_41741_());
                    int n = Math.min(stack.m_41613_(), max - in.m_41613_());
                    if (n > 0) { in.m_41769_(n); stack.m_41774_(n); s.m_6654_(); moved = true; }
                }
            }
        }
        // Keeps filling further empty slots while items remain, while Minecraft fills only the
        // first accepting empty slot and stops.
        for (int i = reverse ? end - 1 : start; !stack.m_41619_() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
            Slot s = f_38839_.get(i);
            if (s.m_7993_().m_41619_() && s.m_5857_(stack)) {
                int n = Math.min(stack.m_41613_(), s.m_5866_(stack));
                s.m_269060_(stack.m_41620_(n));
                moved = true;
            }
        }
        return moved;
    }
}
