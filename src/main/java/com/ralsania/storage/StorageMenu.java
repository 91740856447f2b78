package com.ralsania.storage;

import com.ralsania.network.ModNetwork;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Server-authoritative storage view over a mana controller. The stored items are sent to the
 * client as a list; clicks on them arrive through {@link #handleClick}. Crafting mode adds a
 * result slot and a 3x3 grid in front of the player inventory slots.
 */
public class StorageMenu extends AbstractContainerMenu {
    public static final int COLS = 9;
    public static final int ROWS = 5;
    public static final int CRAFT_X = 204, CRAFT_Y = 26, RESULT_X = 222, RESULT_Y = 106;
    public static final int GRID_X = 8, GRID_Y = 20;

    private final BlockPos pos;
    private final boolean crafting;
    // null when the menu is opened without a controller: no storage actions are possible then
    private final @Nullable ManaControllerBlockEntity controller;
    private final Player player;

    private final CraftingContainer craftGrid;
    private final ResultContainer result = new ResultContainer();

    private final int invStart;
    private int syncTimer;
    private int lastHash;

    // remote view: the controller's chunk is held by a ticket, renewed on every broadcast
    private boolean remote;
    private static final TicketType<ChunkPos> TABLET_TICKET =
            TicketType.m_9465_("ralsania_tablet",
                    Comparator.comparingLong(ChunkPos::m_45588_), 60);

    public List<ItemStack> clientItems = new ArrayList<>();
    public List<Long> clientCounts = new ArrayList<>();
    public long clientUsed, clientCapacity;
    public int clientEnergy;

    // shift-click budgets: a shift-craft refills at most 64 of each material from the
    // controller and crafts at most one output stack per click
    public static final int SHIFT_LIMIT = 64;
    private boolean quickCrafting;
    private int craftedThisClick;
    private final Map<Item, Integer> pulled = new HashMap<>();

    public StorageMenu(int id, Inventory inv, BlockPos pos, boolean crafting) {
        this(id, inv, pos, crafting, null);
    }

    public StorageMenu(int id, Inventory inv, BlockPos pos, boolean crafting,
                       @Nullable ManaControllerBlockEntity controller) {
        super(ModStorage.STORAGE_MENU.get(), id);
        this.pos = pos;
        this.crafting = crafting;
        this.controller = controller;
        this.player = inv.f_35978_;
        this.craftGrid = new TransientCraftingContainer(this, 3, 3);

        // the only non-player slots: the result slot and the 3x3 grid; stored items are
        // handled through handleClick instead of slots
        if (crafting) {
            m_38897_(new ResultSlot(inv.f_35978_, craftGrid, result, 0, RESULT_X, RESULT_Y) {
                @Override
                public void m_142406_(Player taker, ItemStack taken) {
                    // snapshot what the grid held before the craft consumes it
                    ItemStack[] before = new ItemStack[9];
                    for (int i = 0; i < 9; i++) before[i] = craftGrid.m_8020_(i).m_41777_();
                    super.m_142406_(taker, taken);
                    refill(before); // grid consumption first, then autofill from the net
                }
            });
            for (int r = 0; r < 3; r++)
                for (int col = 0; col < 3; col++)
                    m_38897_(new Slot(craftGrid, col + r * 3, CRAFT_X + col * 18, CRAFT_Y + r * 18));
        }
        // Every slot added before this point belongs to the crafting block. That makes 10 in
        // crafting mode (result plus 9 grid) and 0 otherwise. Everything from invStart to the end
        // is player inventory.
        invStart = f_38839_.size();
        int invY = inventoryY();
        for (int r = 0; r < 3; r++)
            for (int col = 0; col < 9; col++)
                m_38897_(new Slot(inv, col + r * 9 + 9, 8 + col * 18, invY + r * 18));
        for (int col = 0; col < 9; col++)
            m_38897_(new Slot(inv, col, 8 + col * 18, invY + 58));

        // craft-grid persistence: the grid stored at close is restored here, server side only
        if (crafting && controller != null && !inv.f_35978_.m_9236_().f_46443_) {
            NonNullList<ItemStack> kept = controller.takeGrid(inv.f_35978_.m_20148_());
            if (kept != null) {
                // The size bound handles a stored grid shorter than 9 entries. Missing positions
                // stay empty.
                for (int i = 0; i < 9 && i < kept.size(); i++) craftGrid.m_6836_(i, kept.get(i));
                // The restored grid needs its result computed before the first sync.
                updateResult();
            }
        }
    }

    public boolean crafting() { return crafting; }
    /** Top y of the player inventory slots. */
    public int inventoryY() { return 140; }
    public CraftingContainer craftGrid() { return craftGrid; }

    @Override public void m_6199_(Container container) {
        if (container == craftGrid) updateResult();
        super.m_6199_(container);
    }

    public void updateResult() {
        // Matching runs only on the server and only in crafting mode. The client learns the result
        // from the packet below.
        if (!(player instanceof ServerPlayer sp) || !crafting) return;
        var recipe = sp.f_8924_.m_129894_().m_44015_(
                RecipeType.f_44107_, craftGrid, sp.m_9236_());
        ItemStack out = ItemStack.f_41583_;
        if (recipe.isPresent() && result.m_40135_(sp.m_9236_(), sp, recipe.get()))
            out = recipe.get().m_5874_(craftGrid, sp.m_9236_().m_9598_());
        result.m_6836_(0, out);
        m_150404_(0, out);
        // send the result slot to the client explicitly
        sp.f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(
                f_38840_, this.m_182425_(), 0, out));
    }

    /** Shift-clicking the result slot starts fresh per-click budgets for crafting and refill. */
    @Override public void m_150399_(int slotId, int button, ClickType type, Player viewer) {
        // Slot 0 is the result slot only in crafting mode, because it is the first slot added.
        boolean quick = crafting && slotId == 0 && type == ClickType.QUICK_MOVE;
        if (quick) {
            quickCrafting = true;
            craftedThisClick = 0;
            pulled.clear();
        }
        try {
            super.m_150399_(slotId, button, type, viewer);
        } finally {
            // This cleanup runs in finally so that an exception in the click cannot leave
            // quickCrafting set for later, unrelated crafts.
            if (quick) {
                quickCrafting = false;
                pulled.clear();
            }
        }
    }

    private void refill(ItemStack[] before) {
        if (controller == null) return;
        for (int i = 0; i < 9; i++) {
            // Only a slot that held something before the craft and is empty now gets refilled. A
            // slot that still has items left is not topped up.
            if (before[i].m_41619_() || !craftGrid.m_8020_(i).m_41619_()) continue;
            // during a shift-craft, stop refilling a material once its budget is spent
            if (quickCrafting && pulled.getOrDefault(before[i].m_41720_(), 0) >= SHIFT_LIMIT) continue;
            ItemStack got = controller.extract(before[i], 1, false); // refill always one
            if (!got.m_41619_()) {
                craftGrid.m_6836_(i, got);
                // The budget is kept per Item, so two grid slots using the same material share one
                // 64 limit.
                if (quickCrafting) pulled.merge(before[i].m_41720_(), got.m_41613_(), Integer::sum);
            }
        }
        updateResult();
    }

    // ---- recipe transfer: arrives as per-slot candidate lists. The old grid goes back to the
    // net, then every slot is filled with the first candidate that can be provided —
    // controller first, player inventory second.

    public void fillGrid(ServerPlayer sp, List<List<ItemStack>> options, boolean max) {
        if (!crafting) return;
        Inventory pi = sp.m_150109_();
        // return the current grid: net first, then inventory, then drop
        for (int i = 0; i < 9; i++) {
            ItemStack g = craftGrid.m_8020_(i);
            if (g.m_41619_()) continue;
            // Without a controller, the whole stack goes to the inventory and is dropped only if
            // that fails.
            ItemStack left = controller != null ? controller.insert(g, false) : g;
            if (!left.m_41619_() && !pi.m_36054_(left)) sp.m_36176_(left, false);
            craftGrid.m_6836_(i, ItemStack.f_41583_);
        }
        // shift (max): fill up to 64 per slot for batch crafts; plain click: one of each
        for (int i = 0; i < Math.min(9, options.size()); i++) {
            for (ItemStack candidate : options.get(i)) {
                if (candidate.m_41619_()) continue;
                // A shift fill asks for at most SHIFT_LIMIT per slot. A plain click asks for
                // exactly one.
                int want = max ? Math.min(candidate.m_41741_(), SHIFT_LIMIT) : 1;
                ItemStack got = controller != null
                        ? controller.extract(candidate, want, false) : ItemStack.f_41583_;
                if (got.m_41619_()) // player inventory fallback
                    for (int s = 0; s < pi.f_35974_.size(); s++) {
                        ItemStack st = pi.f_35974_.get(s);
                        if (ItemStack.m_150942_(st, candidate)) {
                            // Only the first matching inventory stack is drawn from, so a slot can
                            // get fewer than want even when more is spread over other stacks.
                            got = st.m_41620_(Math.min(want, st.m_41613_()));
                            break;
                        }
                    }
                // The first candidate that yields anything wins. Later candidates for that slot
                // are not tried.
                if (!got.m_41619_()) { craftGrid.m_6836_(i, got); break; }
            }
        }
        updateResult();
        m_38946_();
    }

    // ---- network actions (server-authoritative) ----

    public static final int TAKE_STACK = 0, TAKE_HALF = 1, TAKE_TO_INV = 2,
            PUT_CARRIED = 3, PUT_ONE = 4, CLEAR_GRID = 5;

    public void handleClick(ServerPlayer sp, ItemStack key, int action) {
        // With no controller or an offline one, every action is ignored, including CLEAR_GRID.
        if (controller == null || !controller.online()) return;
        ItemStack carried = m_142621_();
        switch (action) {
            case TAKE_STACK, TAKE_HALF -> {
                if (!carried.m_41619_()) {       // empty the cursor instead
                    // Whatever the controller refuses stays on the cursor.
                    m_142503_(controller.insert(carried, false));
                    break;
                }
                if (key.m_41619_()) break;
                int take = key.m_41741_();
                if (action == TAKE_HALF) {
                    // size the take from what's actually there
                    ItemStack probe = controller.extract(key, take, true);
                    // Half rounded up from what is actually stored: 7 stored gives 4 and 1 gives
                    // 1. An empty probe still asks for 1, so the extract below just comes back
                    // empty.
                    take = Math.max(1, (probe.m_41613_() + 1) / 2);
                }
                m_142503_(controller.extract(key, take, false));
            }
            case TAKE_TO_INV -> {
                if (key.m_41619_()) break;
                ItemStack got = controller.extract(key, key.m_41741_(), false);
                if (!got.m_41619_()) {
                    // The move shrinks got in place, so only the part that did not fit is
                    // re-deposited.
                    m_38903_(got, invStart, f_38839_.size(), true);
                    if (!got.m_41619_()) controller.insert(got, false); // inventory full: re-deposit
                }
            }
            case PUT_CARRIED -> {
                if (!carried.m_41619_()) m_142503_(controller.insert(carried, false));
            }
            case PUT_ONE -> {
                if (!carried.m_41619_()) {
                    ItemStack left = controller.insert(carried.m_255036_(1), false);
                    // The cursor loses an item only if the controller accepted it. On refusal the
                    // cursor is left unchanged.
                    if (left.m_41619_()) { carried.m_41774_(1); m_142503_(carried.m_41619_() ? ItemStack.f_41583_ : carried); }
                }
            }
            case CLEAR_GRID -> {
                if (crafting) {
                    for (int i = 0; i < 9; i++) {
                        ItemStack g = craftGrid.m_8020_(i);
                        if (!g.m_41619_()) {
                            ItemStack left = controller.insert(g, false);
                            // whatever the net refuses goes to the inventory, else is dropped
                            if (!left.m_41619_() && !sp.m_150109_().m_36054_(left))
                                sp.m_36176_(left, false);
                            craftGrid.m_6836_(i, ItemStack.f_41583_);
                        }
                    }
                    updateResult();
                }
            }
        }
        lastHash = 0; // force the next full resync
        m_38946_();
    }

    @Override public void m_38946_() {
        super.m_38946_();
        if (!(player instanceof ServerPlayer sp) || controller == null) return;
        if (remote) {
            // hold the net's chunk open for as long as someone browses it
            ChunkPos cp = new ChunkPos(pos);
            ((ServerLevel) controllerLevel(sp)).m_7726_()
                    .m_8387_(TABLET_TICKET, cp, 3, cp);
        }

        // Between full syncs, this skips 10 calls and sends on the 11th. A lastHash of 0 bypasses
        // the timer so a forced resync is never delayed.
        if (syncTimer-- > 0 && lastHash != 0) return;
        syncTimer = 10;
        // hash first: an unchanged store needs no packet at all
        Map<ManaControllerBlockEntity.Key, ItemStack> samples = new HashMap<>();
        var contents = controller.contents(samples);
        long[] usage = controller.usage();
        // Only the contents, usage[1] and the online flag feed the hash. A change in usage[0] or
        // energy alone does not make the check below send a packet.
        int h = contents.hashCode() * 31 + Long.hashCode(usage[1]) * 7
                + (controller.online() ? 1 : 0);
        if (h == lastHash && h != 0) return;
        lastHash = h == 0 ? 1 : h;

        List<ItemStack> items = new ArrayList<>();
        List<Long> counts = new ArrayList<>();
        for (var e : contents.entrySet()) {
            items.add(samples.get(e.getKey()));
            counts.add(e.getValue());
        }
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                new ModNetwork.StorageList(f_38840_, items, counts,
                        usage[0], usage[1], controller.energy()));
    }

    // ---- container contract ----

    @Override public ItemStack m_7648_(Player p, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack pristine = stack.m_41777_();

        if (crafting && index == 0) {
            // craftedThisClick counts output items, not crafts. With an output of 4 and a limit of
            // 64, the 17th craft in one click is refused.
            if (quickCrafting && craftedThisClick >= stack.m_41741_())
                return ItemStack.f_41583_; // this click's budget for the output is spent
            craftedThisClick += stack.m_41613_();
            stack.m_41720_().m_7836_(stack, p.m_9236_(), p);
            if (!m_38903_(stack, invStart, f_38839_.size(), true)) return ItemStack.f_41583_;
            slot.m_40234_(stack, pristine);
        } else if (index >= invStart) {
            // Inventory slots move their whole stack into the net. What the net refuses stays in
            // the slot.
            if (controller == null) return ItemStack.f_41583_;   // controller-less: no net, no-op
            ItemStack left = controller.insert(stack, false);
            slot.m_269060_(left);
            lastHash = 0;
            return ItemStack.f_41583_;
        } else {
            // grid slots deposit into the net while it is online, else move to the inventory
            if (controller != null && controller.online()) {
                ItemStack left = controller.insert(stack, false);
                slot.m_269060_(left);
                lastHash = 0;
                updateResult(); // a freed grid slot must retrigger matching
                return ItemStack.f_41583_;
            }
            if (!m_38903_(stack, invStart, f_38839_.size(), false)) return ItemStack.f_41583_;
        }

        if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_);
        else slot.m_6654_();
        // Nothing moved, so there is nothing to report to the slot.
        if (stack.m_41613_() == pristine.m_41613_()) return ItemStack.f_41583_;
        slot.m_142406_(p, stack);
        return pristine;
    }

    @Override public boolean m_5882_(ItemStack stack, Slot slot) {
        // Drag and pickup-all never touch the result slot.
        return slot.f_40218_ != result && super.m_5882_(stack, slot);
    }

    @Override public void m_6877_(Player p) {
        super.m_6877_(p);
        if (!p.m_9236_().f_46443_ && crafting && controller != null) {
            // persist the grid WITH positions — a 3x3 recipe is positional
            NonNullList<ItemStack> keep = NonNullList.m_122780_(9, ItemStack.f_41583_);
            for (int i = 0; i < 9; i++) keep.set(i, craftGrid.m_8016_(i));
            controller.putGrid(p.m_20148_(), keep);
            // Returning here keeps the grid from also being emptied into the inventory below.
            return;
        }
        // This is reached only without a controller, because the branch above returns otherwise.
        if (!p.m_9236_().f_46443_ && crafting) // controller-less: grid returns to inventory, then world
            for (int i = 0; i < 9; i++) {
                ItemStack s = craftGrid.m_8016_(i);
                if (!s.m_41619_()) {
                    ItemStack left = controller != null ? controller.insert(s, false) : s;
                    if (!left.m_41619_() && !p.m_150109_().m_36054_(left)) p.m_36176_(left, false);
                }
            }
    }

    @Override public boolean m_6875_(Player p) {
        Level lvl = controllerLevel(p);
        // The chunk is kept loaded on every validity check, not only on broadcasts.
        if (remote && lvl instanceof ServerLevel sl)
            ManaTabletItem.keepLoaded(sl, pos);
        // remote views need the tablet in hand and the same dimension or a beacon nearby;
        // direct views need the player within 8 blocks
        boolean near = remote
                ? ManaTabletItem.holding(p) && (lvl == p.m_9236_()
                        || ManaTabletItem.beaconNear(lvl, pos))
                : p.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) < 64;
        // the controller block must still stand at the position
        return near && lvl.m_8055_(pos).m_60734_() instanceof ManaControllerBlock;
    }

    /** The level the controller lives in, else the player's. */
    private Level controllerLevel(Player p) {
        // A controller with no level set falls back to the player's level as well.
        return controller != null && controller.m_58904_() != null
                ? controller.m_58904_() : p.m_9236_();
    }

    /**
     * Marks this menu as a remote (tablet) view: validity then depends on holding the tablet,
     * and the controller's chunk is kept loaded while the menu is open.
     */
    public StorageMenu remote() { this.remote = true; return this; }
}
