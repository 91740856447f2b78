/*
 * Runs a timed ritual at a table block. request validates the player's block and stat choice,
 * requires all eight ring positions to hold pedestals whose items cover Mastery's requirements,
 * then takes XP and stored energy up front and sets progress to 1. tick re-checks pedestals and
 * items on every server tick, calling fail on a mismatch, and at DURATION sets pedestal leftovers,
 * raises the owner's level and resets. Energy arrives through receiveNature, capped at ENERGY_MAX.
 * The full ritual state is saved, but only energy, progress and block go into the client tag.
 */
package com.ralsania.mastery;

import com.ralsania.block.NatureEnergyReceiver;
import com.ralsania.block.PedestalBlockEntity;
import com.ralsania.registry.ModExtras;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Mastery ritual table: eight pedestals in a ring around it hold the required
 * items, and a timed ritual paid with stored energy and XP raises a player's
 * mastery level for one block stat.
 */
public class MasteryTableBlockEntity extends BlockEntity implements NatureEnergyReceiver {
    /**
     * Upper bound on stored energy; receiveNature clamps to it.
     */
    public static final int ENERGY_MAX = 60_000;
    /**
     * Ritual length in ticks; progress runs from 1 up to this, and progress / DURATION drives the
     * beam position and the rising sound pitch.
     */
    public static final int DURATION = 120;

    /** Pedestal offsets relative to the table block. */
    public static final int[][] RING = {
        {0, -3}, {2, -2}, {3, 0}, {2, 2}, {0, 3}, {-2, 2}, {-3, 0}, {-2, -2}};

    /**
     * Colour and scale of the beams drawn from each pedestal toward the table.
     */
    private static final DustParticleOptions LIGHT =
        new DustParticleOptions(new Vector3f(0.55f, 0.85f, 1.0f), 1.3f);

    private int energy;
    /**
     * Starts at -1 so the first idle sync check always sends, since receiveNature and request keep
     * energy at zero or above.
     */
    private int lastSentEnergy = -1;

    // Ritual state.
    private int progress;
    /**
     * UUID of the player who started the ritual, null while idle; tick resolves it to the owner on
     * every tick.
     */
    @Nullable private UUID player;
    /**
     * Block id of the current ritual; it is not cleared when a ritual ends, only overwritten by
     * the next request.
     */
    private String block = "";
    /**
     * Ordinal into Mastery.Stat.values(); tick clamps it before indexing.
     */
    private int stat;
    /**
     * Level to grant, always one above the player's level at request time.
     */
    private int target;
    /**
     * XP levels taken at start, or 0 when the ability flag checked in request is set; fail gives
     * back exactly this amount.
     */
    private int xpPaid;

    public MasteryTableBlockEntity(BlockPos pos, BlockState state) {
        super(ModExtras.MASTERY_TABLE_ENTITY.get(), pos, state);
    }

    public int energy() { return energy; }
    public int progress() { return progress; }
    public String ritualBlock() { return block; }

    @Override
    public int receiveNature(int amount) {
        // Takes only what fits and never a negative amount: with energy 59_500 and amount 1_000,
        // accepted is 500, and the sender learns from the return value how much was taken.
        int accepted = Math.max(0, Math.min(amount, ENERGY_MAX - energy));
        if (accepted > 0) { energy += accepted; super.m_6596_(); }
        return accepted;
    }

    // --- Pedestal ring ---------------------------------------------------

    public List<BlockPos> ring() {
        // Eight positions in RING order at the table's height: for a table at (10, 64, 10), the
        // first is (10, 64, 7).
        List<BlockPos> out = new ArrayList<>();
        for (int[] r : RING) out.add(f_58858_.m_7918_(r[0], 0, r[1]));
        return out;
    }

    public List<ItemStack> pedestalItems() {
        // One entry per ring position in RING order, with the placeholder stack where there is no
        // pedestal or no level, so the list always has eight entries.
        List<ItemStack> out = new ArrayList<>();
        for (BlockPos p : ring()) {
            out.add(f_58857_ != null && f_58857_.m_7702_(p) instanceof PedestalBlockEntity ped
                ? ped.getItem() : ItemStack.f_41583_);
        }
        return out;
    }

    public int pedestalCount() {
        // request and tick both need this to equal 8; a missing pedestal blocks starting and fails
        // a running ritual.
        int n = 0;
        for (BlockPos p : ring()) {
            if (f_58857_ != null && f_58857_.m_7702_(p) instanceof PedestalBlockEntity) n++;
        }
        return n;
    }

    /** Greedy bipartite fit — returns which requirements the items cover. */
    public static boolean[] matched(List<ItemStack> items, List<Predicate<ItemStack>> wanted) {
        // Each requirement, in order, claims the first unused item that passes its test, so one
        // item covers at most one requirement: with items [x, y] and requirements accepting x and
        // y, both entries come back true.
        boolean[] used = new boolean[items.size()];
        boolean[] ok = new boolean[wanted.size()];
        for (int i = 0; i < wanted.size(); i++) {
            for (int k = 0; k < items.size(); k++) {
                if (!used[k] && wanted.get(i).test(items.get(k))) {
                    used[k] = true; ok[i] = true; break;
                }
            }
        }
        return ok;
    }

    private static boolean all(boolean[] ok) {
        // An empty array returns true, so an empty requirement list passes.
        for (boolean b : ok) if (!b) return false;
        return true;
    }

    // --- Attuning --------------------------------------------------------

    public void request(ServerPlayer p, String blockId, int statOrdinal) {
        Mastery.BlockInfo info = Mastery.BLOCKS.get(blockId);
        // Unknown block ids, out-of-range ordinals, players whose m_20238_ value from the table
        // centre exceeds 64, and stats the block doesn't list are dropped without any message.
        if (info == null || statOrdinal < 0 || statOrdinal >= Mastery.Stat.values().length) return;
        if (p.m_20238_(Vec3.m_82512_(f_58858_)) > 64) return;
        Mastery.Stat st = Mastery.Stat.values()[statOrdinal];
        if (!info.stats().contains(st)) return;
        // Only one ritual runs at a time; progress above zero means one is in progress.
        if (progress > 0) {
            p.m_5661_(Component.m_237115_("message.ralsania.ritual_running"), true);
            return;
        }
        int cur = Mastery.level(p, blockId, st);
        // A player at Mastery.MAX_LEVEL gets nothing.
        if (cur >= Mastery.MAX_LEVEL) return;
        int tgt = cur + 1;
        // Checks run in this order (pedestals, items, XP, energy), each with its own message;
        // nothing is charged until all of them pass.
        if (pedestalCount() < 8) {
            p.m_5661_(Component.m_237115_("message.ralsania.mastery_pedestals")
                .m_130940_(net.minecraft.ChatFormatting.RED), false);
            return;
        }
        // Requirements depend on the target level, so the same pedestal items may satisfy one
        // level and not the next.
        if (!all(matched(pedestalItems(), Mastery.requirements(info, st, tgt)))) {
            p.m_5661_(Component.m_237115_("message.ralsania.mastery_items")
                .m_130940_(net.minecraft.ChatFormatting.RED), true);
            return;
        }
        int xp = Mastery.xpCost(tgt);
        if (!p.m_150110_().f_35937_ && p.f_36078_ < xp) {
            p.m_5661_(Component.m_237110_("message.ralsania.mastery_xp", xp)
                .m_130940_(net.minecraft.ChatFormatting.RED), true);
            return;
        }
        int cost = Mastery.energyCost(tgt);
        if (energy < cost) {
            p.m_5661_(Component.m_237110_("message.ralsania.ritual_no_energy", energy, cost)
                .m_130940_(net.minecraft.ChatFormatting.RED), true);
            return;
        }

        // Payment happens only here. XP is recorded so fail can refund it, while the energy cost
        // is not recorded and is never returned.
        xpPaid = p.m_150110_().f_35937_ ? 0 : xp;
        if (xpPaid > 0) p.m_6749_(-xpPaid);
        energy -= cost;
        player = p.m_20148_();
        block = blockId;
        stat = statOrdinal;
        target = tgt;
        progress = 1;
        f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11736_, SoundSource.BLOCKS, 1.5f, 1.1f);
        sync();
    }

    void tick(Level level, BlockPos pos) {
        // On the client, progress only counts up locally from the last value received in an update
        // tag.
        if (level.f_46443_) {
            if (progress > 0) progress++;
            return;
        }
        ServerLevel server = (ServerLevel) level;
        if (progress <= 0) {
            // Idle: when the level's time value is a multiple of 20 and energy has changed since
            // the last send, clients are updated, so the shown energy can lag by up to 20 ticks.
            if (level.m_46467_() % 20L == 0 && energy != lastSentEnergy) {
                lastSentEnergy = energy;
                sync();
            }
            return;
        }

        Mastery.BlockInfo info = Mastery.BLOCKS.get(block);
        // The clamp keeps a bad saved ordinal from throwing.
        Mastery.Stat st = Mastery.Stat.values()[Math.max(0, Math.min(stat, Mastery.Stat.values().length - 1))];
        // Items and pedestals are re-checked every server tick; removing a pedestal or swapping an
        // item fails the ritual.
        boolean valid = info != null && pedestalCount() == 8
            && all(matched(pedestalItems(), Mastery.requirements(info, st, target)));
        ServerPlayer owner = player == null ? null
            : (ServerPlayer) server.m_46003_(player);
        if (!valid) { fail(server, pos, owner); return; }

        progress++;
        Vec3 top = Vec3.m_82512_(pos).m_82520_(0, 0.9, 0);
        // For example, progress 60 gives 0.5.
        float fraction = progress / (float) DURATION;
        if (progress % 2 == 0) {
            // Light drawn from each pedestal toward the table…
            for (BlockPos p : ring()) {
                Vec3 from = Vec3.m_82512_(p).m_82520_(0, 0.8, 0);
                for (int k = 0; k < 2; k++) {
                    // Two points per pedestal, the second 0.06 further in fraction and capped at
                    // 1, lifted by sin(fraction·π)·1.2, so beams arc highest at mid-ritual (a lift
                    // of 1.2 at 0.5).
                    Vec3 q = from.m_165921_(top, Math.min(1.0, fraction + k * 0.06));
                    server.m_8767_(LIGHT, q.f_82479_,
                        q.f_82480_ + Math.sin(fraction * Math.PI) * 1.2,
                        q.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
                }
            }
            // …and sparks circling above it.
            double angle = progress * 0.35;
            server.m_8767_(ParticleTypes.f_123809_,
                top.f_82479_ + Math.cos(angle) * 1.2, top.f_82480_ + 0.5,
                top.f_82481_ + Math.sin(angle) * 1.2, 3, 0.1, 0.1, 0.1, 0.3);
        }
        if (progress % 20 == 0) {
            // Pitch rises from 0.7 at the start toward 1.7 at DURATION.
            server.m_5594_(null, pos, SoundEvents.f_11737_, SoundSource.BLOCKS,
                1.5f, 0.7f + fraction);
        }

        if (progress >= DURATION) {
            // Each pedestal's leftover becomes its item's crafting remainder or the placeholder
            // stack.
            for (BlockPos p : ring()) {
                if (server.m_7702_(p) instanceof PedestalBlockEntity ped) {
                    ItemStack s = ped.getItem();
                    ped.setLeftover(s.hasCraftingRemainingItem()
                        ? s.getCraftingRemainingItem() : ItemStack.f_41583_);
                }
            }
            // If the owner is offline, no level is granted, but XP and energy stay spent.
            if (owner != null) {
                Mastery.setLevel(owner, block, st, target);
                owner.m_5661_(Component.m_237110_("message.ralsania.mastery_done",
                    Component.m_237115_("item.ralsania." + block),
                    Component.m_237115_("mastery.ralsania.stat." + st.id), target)
                    .m_130940_(net.minecraft.ChatFormatting.AQUA), false);
            }
            server.m_5594_(null, pos, SoundEvents.f_12275_, SoundSource.BLOCKS, 1.5f, 0.8f);
            server.m_5594_(null, pos, SoundEvents.f_12513_, SoundSource.BLOCKS, 0.5f, 1.5f);
            server.m_8767_(ParticleTypes.f_123767_, top.f_82479_, top.f_82480_ + 0.5,
                top.f_82481_, 60, 0.4, 0.8, 0.4, 0.4);
            // Visual-only lightning flash.
            LightningBolt bolt = EntityType.f_20465_.m_20615_(server);
            if (bolt != null) {
                bolt.m_6027_(top.f_82479_, pos.m_123342_() + 1, top.f_82481_);
                bolt.m_20874_(true);
                bolt.getPersistentData().m_128379_("MBVisual", true);
                server.m_7967_(bolt);
            }
            // block, stat, target and xpPaid are kept until the next request overwrites them.
            progress = 0;
            player = null;
            sync();
        }
    }

    private void fail(ServerLevel server, BlockPos pos, @Nullable ServerPlayer owner) {
        // The refund and message reach only an online owner who paid XP; otherwise the XP stays
        // spent.
        if (owner != null && xpPaid > 0) {
            owner.m_6749_(xpPaid); // refund the paid levels
            owner.m_5661_(Component.m_237115_("message.ralsania.mastery_failed")
                .m_130940_(net.minecraft.ChatFormatting.RED), false);
        }
        progress = 0;
        player = null;
        server.m_5594_(null, pos, SoundEvents.f_11738_, SoundSource.BLOCKS, 1.5f, 1.0f);
        server.m_8767_(ParticleTypes.f_123762_, pos.m_123341_() + 0.5,
            pos.m_123342_() + 1.2, pos.m_123343_() + 0.5, 30, 0.4, 0.3, 0.4, 0.02);
        sync();
    }

    private void sync() {
        // Called after every change clients must see; the same state is passed twice because only
        // the entity data changes.
        super.m_6596_();
        if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        // All ritual fields are saved, so a running ritual resumes after a reload; Player is
        // written only when set.
        super.m_183515_(tag);
        tag.m_128405_("Energy", energy);
        tag.m_128405_("Progress", progress);
        tag.m_128359_("Block", block);
        tag.m_128405_("Stat", stat);
        tag.m_128405_("Target", target);
        tag.m_128405_("XpPaid", xpPaid);
        if (player != null) tag.m_128362_("Player", player);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        energy = tag.m_128451_("Energy");
        progress = tag.m_128451_("Progress");
        block = tag.m_128461_("Block");
        stat = tag.m_128451_("Stat");
        target = tag.m_128451_("Target");
        xpPaid = tag.m_128451_("XpPaid");
        // A missing Player key means no owner, matching the save.
        player = tag.m_128403_("Player") ? tag.m_128342_("Player") : null;
    }

    @Override
    public CompoundTag m_5995_() {
        // Stat, target, owner and xpPaid stay server-side; clients get only what display and the
        // local progress count use.
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Energy", energy);
        tag.m_128405_("Progress", progress);
        tag.m_128359_("Block", block);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
