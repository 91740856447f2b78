/*
 * Runs a downward-mining machine. Each server tick it first pushes buffered drops to neighbouring
 * item handlers and keeps powered in step with the user switch. Until mining starts, it
 * periodically resolves the mining rectangle from marker blocks. It then optionally drains water
 * and spends pace points and energy to mine blocks. Mining walks a row-major index over the
 * rectangle on one layer Y, then moves one layer down, finishing below the world's minimum height
 * or after a layer that contained bedrock. Progress, area, energy, upgrades and buffer are saved
 * to NBT, and a reduced tag is synced to clients for display and rendering.
 */
package com.ralsania.ritual;

import com.ralsania.block.NatureEnergyReceiver;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Mines the world layer by layer downward across an area marked by {@link QuarryMarkerBlock}s,
 * or a default square around itself when no markers are found. Mined items go into an
 * internal buffer that is pushed into adjacent item handlers or collected by right-clicking.
 * Speed upgrades mine faster at a higher energy cost; a sponge upgrade drains water around
 * the current layer.
 */
public class NatureQuarryBlockEntity extends BlockEntity implements NatureEnergyReceiver {

    /**
     * Energy cap enforced by receiveNature; nothing above it is ever accepted.
     */
    public static final int ENERGY_MAX = 40000;
    /**
     * Base price per mined block; cost() adds half of it per speed upgrade, giving 375 with one
     * upgrade, 500 with two and 625 with three.
     */
    public static final int COST = 250;
    /** Half-width of the default area around the quarry when no markers are found. */
    public static final int RADIUS = 4;
    /** Area cap per axis. Larger rectangles are treated as invalid with a warning. */
    public static final int MAX_SIZE = 64;
    /** Max positions checked per mining attempt while searching for a minable block. */
    private static final int SCAN = 64;
    /** Pace points needed per mined block; each tick adds 1 plus one per speed upgrade. */
    private static final int INTERVAL = 4;
    /** Capacity of the internal buffer. */
    private static final int MAX_BUFFER = 27;

    /** Pale green dust drawn from the quarry down to the mined block. */
    private static final net.minecraft.core.particles.DustParticleOptions BEAM =
            new net.minecraft.core.particles.DustParticleOptions(
                    new org.joml.Vector3f(0.4f, 1.0f, 0.5f), 1.0f);

    /**
     * Stays within 0..ENERGY_MAX: raised by receiveNature and lowered by cost() for each block
     * actually mined.
     */
    private int energy;
    /**
     * Mirrors enabled and is updated in tick; work and drain only run while it is true.
     */
    private boolean powered;
    /** User on/off switch; defaults to on. */
    private boolean enabled = true;
    /** Buffer count received from the server for client display, -1 = unknown. */
    private int storedClient = -1;
    /**
     * Set by advance after the last layer; only rescan clears it, and until then work returns
     * immediately.
     */
    private boolean done;

    /** set when bedrock is seen on the current layer; mining stops after that layer */
    private boolean bedrockLayer;
    /** index of the next block to scan within the current layer */
    private int index;
    /** current layer Y (Integer.MIN_VALUE = mining not started yet) */
    private int layer = Integer.MIN_VALUE;
    /** mined items waiting to be pushed out or collected */
    private final java.util.List<net.minecraft.world.item.ItemStack> buffer = new java.util.ArrayList<>();

    // area bounds (resolved from marker blocks)
    private int minX, minZ, maxX, maxZ;
    /**
     * True only when scanArea found markers forming a rectangle within MAX_SIZE; otherwise
     * ensureArea fills the bounds with the default square.
     */
    private boolean hasArea;
    /**
     * Set when markers were found but their rectangle exceeded MAX_SIZE; rescan reports it to the
     * player.
     */
    private boolean tooBig;

    // ── Upgrade slots ───────────────────────────────────────────────────────────
    public static final int UPGRADE_SLOTS = 3;
    /**
     * Fixed three-slot list; empty slots hold the empty stack rather than null.
     */
    private final NonNullList<ItemStack> upgrades = NonNullList.m_122780_(UPGRADE_SLOTS, ItemStack.f_41583_);

    public net.minecraft.world.item.ItemStack upgrade(int i) {
        return upgrades.get(i);
    }

    public int speedUpgrades() {
        int n = 0;
        // Counts slots, not item counts; insertUpgrade puts one item per slot, so three speed
        // upgrades give 3.
        for (var s : upgrades) if (s.m_150930_(com.ralsania.registry.ModExtras.QUARRY_SPEED_UPGRADE.get())) n++;
        return n;
    }

    /**
     * Accumulator for work: each tick adds 1 plus the speed upgrade count, and each mined block
     * consumes INTERVAL.
     */
    private int pace;

    public boolean spongeUpgrade() {
        for (var s : upgrades)
            if (s.m_150930_(com.ralsania.registry.ModExtras.QUARRY_SPONGE_UPGRADE.get())) return true;
        return false;
    }

    public static boolean isUpgrade(ItemStack s) {
        return s.m_150930_(com.ralsania.registry.ModExtras.QUARRY_SPEED_UPGRADE.get())
                || s.m_150930_(com.ralsania.registry.ModExtras.QUARRY_SPONGE_UPGRADE.get());
    }

    /**
     * Moves exactly one item from the held stack into the first empty slot, shrinking the player's
     * stack; with all slots taken it reports full and returns false.
     */
    boolean insertUpgrade(Player p, net.minecraft.world.item.ItemStack stack) {
        for (int i = 0; i < UPGRADE_SLOTS; i++) {
            if (upgrades.get(i).m_41619_()) {
                upgrades.set(i, stack.m_41620_(1));
                p.m_5661_(net.minecraft.network.chat.Component
                        .m_237115_("message.ralsania.quarry_upgrade_in")
                        .m_130940_(net.minecraft.ChatFormatting.GREEN), true);
                m_6596_(); sync(); return true;
            }
        }
        p.m_5661_(net.minecraft.network.chat.Component
                .m_237115_("message.ralsania.quarry_upgrade_full")
                .m_130940_(net.minecraft.ChatFormatting.RED), true);
        return false;
    }

    public void removeUpgrade(int i, Player p) {
        // Out-of-range indexes and empty slots are ignored, so nothing is handed out for them.
        if (i < 0 || i >= UPGRADE_SLOTS || upgrades.get(i).m_41619_()) return;
        p.m_150109_().m_150079_(upgrades.get(i));
        upgrades.set(i, ItemStack.f_41583_);
        m_6596_(); sync();
    }

    public NatureQuarryBlockEntity(BlockPos pos, BlockState state) {
        super(com.ralsania.registry.ModExtras.NATURE_QUARRY_ENTITY.get(), pos, state);
    }

    // ── area (auto-detected from marker posts) ──────────────────────────────────
    public int minX() { ensureArea(); return minX; }
    /**
     * Every bounds getter calls ensureArea first, so callers see the default square whenever no
     * marker area is set.
     */
    public int minZ() { ensureArea(); return minZ; }
    public int maxX() { ensureArea(); return maxX; }
    public int maxZ() { ensureArea(); return maxZ; }

    private void ensureArea() {
        // Only runs while hasArea is false, so marker bounds are never overwritten. Example: a
        // quarry at x=10, z=20 gives x 6..14 and z 16..24, a 9 by 9 square.
        if (!hasArea) { BlockPos p = this.f_58858_; minX = p.m_123341_() - RADIUS; maxX = p.m_123341_() + RADIUS; minZ = p.m_123343_() - RADIUS; maxZ = p.m_123343_() + RADIUS; }
    }

    private void scanArea(Level level) {
        BlockPos p = this.f_58858_;
        int x0 = Integer.MAX_VALUE, z0 = Integer.MAX_VALUE, x1 = Integer.MIN_VALUE, z1 = Integer.MIN_VALUE;
        int found = 0;
        // Searches a box 129 blocks wide on X and Z and 5 tall, centred on the quarry, and keeps
        // the min and max X and Z over every marker found; markers outside the box are ignored.
        for (BlockPos q : BlockPos.m_121940_(p.m_7918_(-64, -2, -64), p.m_7918_(64, 2, 64))) {
            if (level.m_8055_(q).m_60734_() instanceof QuarryMarkerBlock) {
                x0 = Math.min(x0, q.m_123341_()); z0 = Math.min(z0, q.m_123343_());
                x1 = Math.max(x1, q.m_123341_()); z1 = Math.max(z1, q.m_123343_());
                found++;
            }
        }
        // With a single marker the quarry itself becomes the opposite corner, so one stake still
        // defines a rectangle.
        if (found == 1) {
            x0 = Math.min(x0, p.m_123341_()); z0 = Math.min(z0, p.m_123343_());
            x1 = Math.max(x1, p.m_123341_()); z1 = Math.max(z1, p.m_123343_());
        }
        if (found > 0) {
            // Markers stand on the border, so only their interior is mined: stakes at x=0 and x=10
            // give x 1..9. Spans under 2 are not shrunk, which keeps at least a one-block strip.
            if (x1 - x0 >= 2) { x0++; x1--; }
            if (z1 - z0 >= 2) { z0++; z1--; }
        }
        // Width counts both ends: x0=1 and x1=65 give 65, which exceeds MAX_SIZE.
        boolean big = found > 0 && (x1 - x0 + 1 > MAX_SIZE || z1 - z0 + 1 > MAX_SIZE);
        boolean changed = big != tooBig;
        tooBig = big;
        if (found == 0 || big) {
            changed |= hasArea;
            hasArea = false;
        } else {
            // changed picks up any switch in tooBig, in hasArea or in the bounds, so re-finding
            // the same area keeps the scan index.
            changed |= !hasArea || x0 != minX || z0 != minZ || x1 != maxX || z1 != maxZ;
            hasArea = true;
            minX = x0; minZ = z0; maxX = x1; maxZ = z1;
        }
        ensureArea();
        // A new area restarts the scan index within the current layer but leaves the layer itself
        // unchanged.
        if (changed) { index = 0; m_6596_(); sync(); }
    }
    /**
     * Before mining starts, reports the layer mineOne will begin on, one below the quarry.
     */
    public int currentLayer() { return layer == Integer.MIN_VALUE ? this.f_58858_.m_123342_() - 1 : layer; }
    public boolean done() { return done; }
    public boolean powered() { return powered; }
    public int energy() { return energy; }
    /**
     * Clients use the count sent in the update tag. Saved data has no Stored key, so loading it
     * leaves -1 and this falls back to the real buffer size.
     */
    public int stored() { return storedClient >= 0 ? storedClient : buffer.size(); }

    /**
     * Checked in order: an upgrade in the main hand is installed; otherwise a sneaking,
     * empty-handed player triggers rescan; otherwise every buffered stack is offered to the
     * player's inventory.
     */
    void interact(Player player) {
        // Right-click with an upgrade in hand installs it
        if (isUpgrade(player.m_21205_())) {
            insertUpgrade(player, player.m_21205_());
            return;
        }

        // Shift-right-click with an empty hand re-scans stakes
        if (player.m_6144_() && player.m_21205_().m_41619_() && this.f_58857_ != null) {
            rescan(player);
            return;
        }

        // Extract all buffered items back to the player
        for (var stack : buffer) {
            player.m_150109_().m_150079_(stack);
        }
        buffer.clear();
        m_6596_();
        sync();
    }

    public void rescan(Player player) {
        if (this.f_58857_ == null) return;
        // Resets progress so mining restarts one layer below the quarry at the first position, and
        // clears done so a finished quarry runs again.
        layer = Integer.MIN_VALUE; index = 0; done = false; bedrockLayer = false;
        scanArea(this.f_58857_);
        // Reports the resolved width and depth; when no valid area exists, this is the default 9
        // by 9 square.
        player.m_5661_(net.minecraft.network.chat.Component.m_237110_(
                "message.ralsania.quarry_area", maxX() - minX() + 1, maxZ() - minZ() + 1)
                .m_130940_(net.minecraft.ChatFormatting.GREEN), true);
        if (tooBig) player.m_5661_(net.minecraft.network.chat.Component.m_237110_(
                "message.ralsania.quarry_too_big", MAX_SIZE).m_130940_(net.minecraft.ChatFormatting.RED), false);
        m_6596_();
        sync();
    }

    public void toggle() { enabled = !enabled; m_6596_(); sync(); }
    public boolean enabled() { return enabled; }
    public String status() {
        // Checked in order, so a finished quarry reads done even when switched off, and off
        // outranks a full buffer or missing energy.
        return done ? "done" : !enabled ? "off" : stored() >= MAX_BUFFER ? "full"
                : energy < cost() ? "no_energy" : "working";
    }

    public static int maxBuffer()  { return MAX_BUFFER; }
    void dropBuffer() {
        if (this.f_58857_ == null) return;
        // Drops every buffered stack and installed upgrade at the quarry's position and empties
        // both lists.
        for (var s : buffer) net.minecraft.world.level.block.Block.m_49840_(this.f_58857_, this.f_58858_, s);
        buffer.clear();
        for (int i = 0; i < UPGRADE_SLOTS; i++) {
            if (!upgrades.get(i).m_41619_()) {
                net.minecraft.world.level.block.Block.m_49840_(this.f_58857_, this.f_58858_, upgrades.get(i));
                upgrades.set(i, ItemStack.f_41583_);
            }
        }
    }

    // ── work loop ────────────────────────────────────────────────────────────────

    private net.minecraft.core.BlockPos target() {
        ensureArea();
        int w = maxX - minX + 1;
        // Row-major walk: with width 9, index 10 maps to minX+1, minZ+1. The index runs from 0 to
        // width times depth minus one.
        return new net.minecraft.core.BlockPos(minX + index % w, layer, minZ + index / w);
    }

    private void advance(net.minecraft.server.level.ServerLevel level) {
        ensureArea();
        int w = maxX - minX + 1, d = maxZ - minZ + 1;
        index++;
        // After the last cell the layer steps down one Y. Mining ends when the new layer lies
        // below the world's minimum height or the finished layer held bedrock; the bedrock flag
        // then resets for the next layer.
        if (index >= w * d) {
            index = 0; layer--;
            if (layer < level.m_141937_() || bedrockLayer) done = true;
            bedrockLayer = false;
        }
    }

    private boolean minable(net.minecraft.server.level.ServerLevel level, BlockPos p, BlockState s) {
        // Rejects air, any block holding fluid (waterlogged ones included), blocks with negative
        // destroy speed, blocks with a block entity and the quarry's own position.
        return !s.m_60795_() && s.m_60819_().m_76178_() && s.m_60800_(level, p) >= 0
                && level.m_7702_(p) == null && !p.equals(this.f_58858_)
                // never mine the stake markers
                && !(s.m_60734_() instanceof QuarryMarkerBlock);
    }

    /**
     * Sends a block update with identical old and new state so clients receive the packet built by
     * m_58483_.
     */
    private void sync() {
        if (this.f_58857_ != null)
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
    }

    /** Pushes buffered items into adjacent item handlers. */
    private void flush(net.minecraft.server.level.ServerLevel level, BlockPos pos) {
        if (buffer.isEmpty()) return;
        for (net.minecraft.core.Direction dir : net.minecraft.core.Direction.values()) {
            BlockEntity be = level.m_7702_(pos.m_121945_(dir));
            // Other quarries are skipped, so two neighbouring quarries never pass items between
            // their buffers.
            if (be == null || be instanceof NatureQuarryBlockEntity) continue;
            // Asks the neighbour for its item handler on the side that faces this quarry.
            net.minecraftforge.items.IItemHandler handler = be.getCapability(
                    net.minecraftforge.common.capabilities.ForgeCapabilities.ITEM_HANDLER, dir.m_122424_()
            ).orElse(null);
            if (handler == null) continue;

            for (int i = 0; i < buffer.size(); i++) {
                // Each stack is replaced by the leftover that did not fit; empties are removed
                // after the loop so the indexes stay valid while iterating.
                net.minecraft.world.item.ItemStack rest =
                        net.minecraftforge.items.ItemHandlerHelper.insertItemStacked(handler, buffer.get(i), false);
                buffer.set(i, rest);
            }
            buffer.removeIf(net.minecraft.world.item.ItemStack::m_41619_);
            // Stops once everything is placed; otherwise the next direction gets the remainder.
            if (buffer.isEmpty()) return;
        }
    }

    void tick(net.minecraft.server.level.ServerLevel level, BlockPos pos) {
        flush(level, pos);

        // push change to clients only when something meaningful changed
        boolean signal = this.enabled; // powered follows the user toggle
        // Only a change triggers a save and client sync, so steady ticks send nothing.
        if (signal != this.powered) {
            this.powered = signal;
            m_6596_();
            sync();
        }

        // While mining has not started, the area is re-resolved once per 100 game ticks, at an
        // offset in 0..63 taken from the position. Once a layer is set, the area stays fixed until
        // rescan.
        if (this.layer == Integer.MIN_VALUE && level.m_46467_() % 100 == (pos.m_121878_() & 63))
            scanArea(level);

        // Snapshots let one sync cover any layer change or finish caused by work, instead of
        // syncing per block.
        int layerBefore = this.layer;
        boolean doneBefore = this.done;

        // Draining needs a current layer, so it waits until mining has begun and then runs every
        // 10 ticks.
        if (powered && !done && spongeUpgrade() && layer != Integer.MIN_VALUE
                && level.m_46467_() % 10 == 0) {
            drain(level);
        }

        work(level, pos);

        if (this.layer != layerBefore || this.done != doneBefore) {
            sync();
        }
    }

    private void drain(net.minecraft.server.level.ServerLevel level) {
        ensureArea();
        // Covers the current layer and up to three above it, never the quarry's own level: layer
        // 60 with the quarry at 62 gives Y 60..61.
        int top = Math.min(layer + 3, this.f_58858_.m_123342_() - 1);
        boolean any = false;
        for (int y = layer; y <= top; y++)
            for (int x = minX; x <= maxX; x++)
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState s = level.m_8055_(p);
                    // Only water blocks outside protected arena space are touched.
                    if (!s.m_60819_().m_205070_(net.minecraft.tags.FluidTags.f_13131_)
                            || com.ralsania.boss.ArenaProtection.isProtected(level, p)) continue;
                    // Waterlogged blocks keep the block and lose the water; liquid or replaceable
                    // blocks become air.
                    if (s.m_61138_(net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61362_)) {
                        level.m_7731_(p, s.m_61124_(net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61362_, false), 3);
                    } else if (s.m_60734_() instanceof net.minecraft.world.level.block.LiquidBlock
                            || s.m_247087_()) {
                        level.m_7731_(p, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
                    } else continue; // other fluid-holding blocks: skip
                    any = true;
                }
        // One sound per pass, and only if some block changed.
        if (any) level.m_5594_(null, this.f_58858_, net.minecraft.sounds.SoundEvents.f_11781_,
                net.minecraft.sounds.SoundSource.BLOCKS, 0.6F, 1.2F);
    }

    private void work(ServerLevel level, BlockPos pos) {
        // Returns before adding pace, so nothing accrues while off, full, finished or short of
        // energy.
        if (!powered || done || buffer.size() >= MAX_BUFFER || energy < cost()) return;
        // Example with two speed upgrades: pace gains 3 per tick. Tick one reaches 3 and mines
        // nothing; tick two reaches 6, mines one and leaves 2; tick three reaches 5, mines one and
        // leaves 1.
        pace += 1 + speedUpgrades();
        while (pace >= INTERVAL && !done && buffer.size() < MAX_BUFFER && energy >= cost()) {
            pace -= INTERVAL;
            mineOne(level, pos);
        }
        // Pace can only stay above INTERVAL when the loop stopped for a full buffer, lack of
        // energy or completion; the cap leaves at most one block owed.
        if (pace > INTERVAL) pace = INTERVAL; // cap
    }

    private void mineOne(ServerLevel level, BlockPos pos) {
        // The first mined block starts one layer below the quarry.
        if (layer == Integer.MIN_VALUE) layer = pos.m_123342_() - 1;
        // Advances past up to SCAN unminable or protected positions per call and mines at most one
        // block.
        for (int tries = 0; tries < SCAN && !done; tries++) {
            BlockPos p = target();
            BlockState s = level.m_8055_(p);
            // Bedrock anywhere on the layer marks it as the last, even though bedrock itself never
            // passes minable.
            if (s.m_60713_(Blocks.f_50752_)) bedrockLayer = true; // stop after this layer
            if (minable(level, p, s) && !com.ralsania.boss.ArenaProtection.isProtected(level, p)) {
                // Drops are computed for a new stack of that item with no entity, before the block
                // is removed.
                List<ItemStack> drops = net.minecraft.world.level.block.Block.m_49874_(
                        s, level, p, null, null, new ItemStack(net.minecraft.world.item.Items.f_42390_));
                level.m_46796_(2001, p, net.minecraft.world.level.block.Block.m_49956_(s));
                // Removed without dropping, because the drops were already collected.
                level.m_7471_(p, false);
                // Each drop first fills matching buffer stacks that have room, then any remainder
                // is appended. The buffer can therefore pass MAX_BUFFER by one block's drops, and
                // work halts until it falls back.
                for (ItemStack d : drops) {
                    // merge into existing stacks
                    for (ItemStack b : buffer) {
                        if (d.m_41619_()) break;
                        if (ItemStack.m_150942_(b, d) && b.m_41613_() < b.m_41741_()) {
                            // Example: a buffer stack of 60 with a maximum of 64 and a drop of 10
                            // moves 4, leaving 6 for later stacks or a new entry.
                            int n = Math.min(d.m_41613_(), b.m_41741_() - b.m_41613_());
                            b.m_41769_(n); d.m_41774_(n);
                        }
                    }
                    if (!d.m_41619_()) buffer.add(d);
                }
                // Energy is charged only for a block actually mined, not for skipped positions.
                energy -= cost();
                advance(level);
                if (level.m_46467_() % 12 == 0) { // beam particles and sound only every 12 ticks
                    // Particles run from just under the quarry down to above the target, every 1.5
                    // blocks; t is the fraction of that drop, so X and Z move linearly toward the
                    // target. Example: quarry at Y 64 and target at Y 60 give particles at 63.8,
                    // 62.3 and 60.8.
                    for (double y = pos.m_123342_() - 0.2; y > p.m_123342_() + 0.5; y -= 1.5) {
                        double t = (pos.m_123342_() - y) / Math.max(1, pos.m_123342_() - p.m_123342_());
                        level.m_8767_(BEAM,
                                pos.m_123341_() + 0.5 + (p.m_123341_() - pos.m_123341_()) * t, y,
                                pos.m_123343_() + 0.5 + (p.m_123343_() - pos.m_123343_()) * t,
                                1, 0, 0, 0, 0);
                    }
                    level.m_5594_(null, pos, net.minecraft.sounds.SoundEvents.f_11737_,
                            net.minecraft.sounds.SoundSource.BLOCKS, 0.3F, 1.8F);
                }
                break;
            }
            advance(level);
        }
        // Because work returns early once done is set, this sound plays on the call that finishes
        // mining.
        if (done) level.m_5594_(null, pos, net.minecraft.sounds.SoundEvents.f_12275_,
                net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 0.8F);
        m_6596_();
    }

    /** State sent to clients. */
    @Override
    public CompoundTag m_5995_() {
        // Sends Stored in place of the buffer and leaves out Index and Pace; m_142466_ reads
        // Stored into storedClient.
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("Powered", powered);
        tag.m_128379_("Done", done);
        tag.m_128405_("Layer", layer);
        tag.m_128405_("Energy", energy);
        tag.m_128379_("Enabled", enabled);
        tag.m_128405_("Stored", buffer.size());
        putArea(tag);
        putUpgrades(tag);
        return tag;
    }

    private void putUpgrades(CompoundTag tag) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (var s : upgrades) list.add(s.m_41739_(new CompoundTag()));
        tag.m_128365_("Upgrades", list);
    }

    private void putArea(CompoundTag tag) {
        tag.m_128379_("HasArea", hasArea);
        tag.m_128379_("TooBig", tooBig);
        tag.m_128385_("Area", new int[] { minX, minZ, maxX, maxZ });
    }

    /** Update packet carrying the client state from {@link #m_5995_}. */
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public AABB getRenderBoundingBox() {
        // include the whole area down to the current layer so the beam is not culled
        BlockPos p = this.f_58858_;
        // Taking min and max with the quarry position keeps the quarry inside the box even when
        // the mined area does not contain it.
        return new AABB(Math.min(minX(), p.m_123341_()), currentLayer() - 1,
                Math.min(minZ(), p.m_123343_()), Math.max(maxX(), p.m_123341_()) + 1,
                p.m_123342_() + 1, Math.max(maxZ(), p.m_123343_()) + 1);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        // Writes the full buffer and progress but no Stored key, which keeps storedClient at -1
        // after reloading saved data.
        super.m_183515_(tag);
        tag.m_128405_("Energy", energy);
        tag.m_128379_("Powered", powered);
        tag.m_128379_("Enabled", enabled);
        tag.m_128379_("Done", done);
        tag.m_128405_("Index", index);
        tag.m_128405_("Layer", layer);
        putArea(tag);
        putUpgrades(tag);
        tag.m_128405_("Pace", pace);
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (var s : buffer) list.add(s.m_41739_(new CompoundTag()));
        tag.m_128365_("Buffer", list);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        energy = tag.m_128451_("Energy");
        powered = tag.m_128471_("Powered");
        // A missing Enabled key defaults to on, and a missing Layer key means mining has not
        // started.
        enabled = !tag.m_128441_("Enabled") || tag.m_128471_("Enabled");
        storedClient = tag.m_128441_("Stored") ? tag.m_128451_("Stored") : -1;
        done = tag.m_128471_("Done");
        index = tag.m_128451_("Index");
        layer = tag.m_128441_("Layer") ? tag.m_128451_("Layer") : Integer.MIN_VALUE;
        hasArea = tag.m_128471_("HasArea");
        tooBig = tag.m_128471_("TooBig");
        int[] area = tag.m_128465_("Area");
        // A missing or malformed Area keeps the current bounds; ensureArea then applies the
        // default square when HasArea is false.
        if (area.length == 4) { minX = area[0]; minZ = area[1]; maxX = area[2]; maxZ = area[3]; }
        ensureArea();
        net.minecraft.nbt.ListTag up = tag.m_128437_("Upgrades", 10);
        for (int i = 0; i < UPGRADE_SLOTS; i++)
            upgrades.set(i, i < up.size() ? ItemStack.m_41712_(up.m_128728_(i)) : ItemStack.f_41583_);
        pace = tag.m_128451_("Pace");
        // Replaces the buffer wholesale; the client tag has no Buffer list, so on clients it ends
        // up empty and stored() relies on storedClient.
        buffer.clear();
        for (Tag t : tag.m_128437_("Buffer", 10))
            buffer.add(ItemStack.m_41712_((CompoundTag) t));
    }

    /** Energy per mined block: +50% per speed upgrade. */
    public int cost() { return COST + COST * speedUpgrades() / 2; }

    @Override
    public int receiveNature(int amount) {
        // Clamps to the free space and to zero: with 39,900 stored, an offer of 500 accepts 100,
        // and a negative offer accepts 0.
        int accepted = Math.max(0, Math.min(amount, ENERGY_MAX - energy));
        if (accepted > 0) {
            energy += accepted;
            m_6596_();
        }
        return accepted;
    }
}
