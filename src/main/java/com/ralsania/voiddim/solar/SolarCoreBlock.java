/*
 * Drives a boss-summoning block whose block entity checks three pedestals below the core once a
 * second while idle. When they hold moth wing, radiant soul and moth wing, it consumes the items
 * and switches to the awaken state. During awaken, each tick rewrites up to 30 precomputed columns
 * of a circular area, centre outward, into island blocks or air; islands() and islandRadius()
 * shape a centre island and eight ring islands. Once the sweep ends and AWAKEN_TICKS have passed,
 * the Empress spawns and the pedestals are removed. The fight state waits for the boss to be gone,
 * then rebuilds the pedestals and returns to idle.
 */
package com.ralsania.voiddim.solar;

import com.ralsania.block.PedestalBlockEntity;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModBlocks;
import com.ralsania.voiddim.ModVoid;
import com.ralsania.voiddim.ModVoidMobs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The Solar Core. Once its three pedestals hold {@code wing, radiant soul, wing}
 * it <b>awakens</b>: the area around it is cleared column by column, centre
 * outward, leaving a <i>circular</i> arena below the core made of a centre
 * island and eight smaller ring islands. Then the Solar Empress is spawned.
 */
public class SolarCoreBlock extends Block implements EntityBlock {

    // Core states.
    public static final int IDLE     = 0;
    /**
     * serverTick switches on these values; any other stored value is reset to IDLE.
     */
    public static final int AWAKEN   = 1;
    public static final int FIGHT    = 2;

    /** Blocks below the core at which the island floor lies. */
    public static final int FLOOR_DOWN = 6;
    /** Radius of the cleared circular arena (blocks). */
    public static final int ARENA_RADIUS = 20;
    /** Centre island size. */
    public static final int CENTER_ISLAND = 4;
    /** Distance of the ring islands from centre. */
    public static final int RING_DISTANCE = 10;
    /**
     * Radius of each ring island; islandRadius returns it for every index above 0.
     */
    public static final int RING_ISLAND = 3;
    /**
     * Number of ring islands, spaced evenly at 45 degrees apart around the core.
     */
    public static final int RING_COUNT = 8;

    /** Minimum awaken length (ticks) before the Empress spawns. */
    private static final int AWAKEN_TICKS = 110;

    public SolarCoreBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each core block gets its own Entity, which holds the awaken and fight progress.
        return new Entity(pos, state);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // A ticker is returned only for the core's own entity type and only when f_46443_ is
        // false; the lambda casts the level to ServerLevel, so all tick logic runs on that side.
        return type == ModSolar.SOLAR_CORE_ENTITY.get() && !level.f_46443_
                ? (l, p, s, be) -> ((Entity) be).serverTick((ServerLevel) l, p) : null;
    }

    /** Centre island first, then ring islands. */
    public static List<Vec3> islands(BlockPos core) {
        List<Vec3> out = new ArrayList<>();
        // Island centres sit one block above the floor layer: for a core at y=70 the floor is y=64
        // and centres are at y=65.
        double y = core.m_123342_() - FLOOR_DOWN + 1;
        out.add(new Vec3(core.m_123341_() + 0.5, y, core.m_123343_() + 0.5));
        for (int i = 0; i < RING_COUNT; i++) {
            // Angle of ring island i in radians; i=2 gives pi/2, which places that island
            // RING_DISTANCE blocks along +z from the core's block centre.
            double a = i * Math.PI * 2 / RING_COUNT;
            out.add(new Vec3(core.m_123341_() + 0.5 + Math.cos(a) * RING_DISTANCE, y,
                    core.m_123343_() + 0.5 + Math.sin(a) * RING_DISTANCE));
        }
        // Index 0 is the centre island, matching islandRadius(0); indices 1 to 8 are ring islands.
        return out;
    }

    /** 0 = centre island radius, 1+ = ring islands. */
    public static int islandRadius(int index) { return index == 0 ? CENTER_ISLAND : RING_ISLAND; }

    public static class Entity extends BlockEntity {
        private int state = IDLE;
        /**
         * Ticks since the last state change; setState resets it, and tickAwaken uses it for sound
         * pitch, sync cadence and the minimum awaken length.
         */
        private int timer;
        private int column;                 // awaken progress (index into columns)
        /**
         * Set when the Empress spawns; the FIGHT branch looks this id up to decide whether the
         * fight is over.
         */
        @Nullable private UUID boss;

        // arena columns, sorted centre-outward (built lazily)
        private List<int[]> columns;

        public Entity(BlockPos pos, BlockState state) {
            super(ModSolar.SOLAR_CORE_ENTITY.get(), pos, state);
        }

        public int state() { return state; }
        public int timer() { return timer; }

        /** The three pedestal positions, five blocks below: west, centre, east of the core. */
        private BlockPos pedestal(int i) { return f_58858_.m_7918_(-2 + i * 2, -5, 0); }

        /**
         * IDLE and FIGHT only act when m_46467_() is a multiple of 20, while AWAKEN works on every
         * tick.
         */
        void serverTick(ServerLevel level, BlockPos pos) {
            switch (state) {
                case IDLE -> {
                    if (level.m_46467_() % 20 == 0) checkPedestals(level);
                }
                case AWAKEN -> tickAwaken(level, pos);
                case FIGHT -> {
                    // restore the pedestals once the boss is gone
                    if (level.m_46467_() % 20 == 0) {
                        // If no boss id is stored, or the lookup finds nothing, e is null and the
                        // fight ends at this check.
                        var e = boss == null ? null : level.m_8791_(boss);
                        // Pedestals are rebuilt before returning to IDLE, so the next idle check
                        // can find them.
                        if (e == null || !e.m_6084_()) { pedestals(level, true); setState(IDLE); }
                    }
                }
                default -> setState(IDLE);
            }
        }

        /** Awakens once the pedestals hold wing, soul, wing; the items are consumed. */
        private void checkPedestals(ServerLevel level) {
            PedestalBlockEntity[] peds = new PedestalBlockEntity[3];
            for (int i = 0; i < 3; i++) {
                // The check stops if any of the three spots lacks a pedestal entity.
                if (!(level.m_7702_(pedestal(i)) instanceof PedestalBlockEntity p)) return;
                peds[i] = p;
            }
            // Order matters: the outer pedestals (i=0 and 2) must hold moth wings and the middle
            // one a radiant soul.
            if (peds[0].getItem().m_150930_(ModVoidMobs.MOTH_WING.get())
                    && peds[2].getItem().m_150930_(ModVoidMobs.MOTH_WING.get())
                    && peds[1].getItem().m_150930_(ModSolar.RADIANT_SOUL.get())) {
                // The items are cleared before the state change, so the same items cannot start a
                // second awaken.
                for (PedestalBlockEntity p : peds) p.setItem(ItemStack.f_41583_);
                // Restarts the column sweep from the centre.
                column = 0;
                setState(AWAKEN);
                // Players within 48 blocks of the core's box get the gold, bold awaken message.
                for (ServerPlayer p : level.m_45976_(ServerPlayer.class,
                        new AABB(f_58858_).m_82400_(48)))
                    p.m_5661_(Component.m_237115_("message.ralsania.solar_awaken")
                            .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
                level.m_5594_(null, f_58858_, SoundEvents.f_11736_, SoundSource.HOSTILE, 3f, 0.6f);
                level.m_5594_(null, f_58858_, SoundEvents.f_11860_, SoundSource.HOSTILE, 2f, 1.4f);
            }
        }

        // ── the arena reveal ──────────────────────────────────────────

        /** All block columns within the arena radius, sorted centre-outward. */
        private List<int[]> columns() {
            // The list is built once per entity and never saved; after a reload it is rebuilt in
            // the same order, so the saved column index still points to the same offset.
            if (columns == null) {
                List<int[]> list = new ArrayList<>();
                for (int dx = -ARENA_RADIUS; dx <= ARENA_RADIUS; dx++)
                    for (int dz = -ARENA_RADIUS; dz <= ARENA_RADIUS; dz++)
                        if (dx * dx + dz * dz <= ARENA_RADIUS * ARENA_RADIUS) list.add(new int[]{dx, dz});
                // Sorting by squared distance makes the sweep grow as an expanding disc, and
                // because List.sort is stable, ties keep their dx-then-dz order.
                list.sort(Comparator.comparingInt(c -> c[0] * c[0] + c[1] * c[1]));
                columns = list;
            }
            return columns;
        }

        /** Largest margin by which the point lies inside any island, or -1 if outside all of them. */
        private double insideIsland(double x, double z) {
            // -1 means outside every island; any accepted margin is at least 0.
            double best = -1;
            List<Vec3> isl = islands(f_58858_);
            for (int i = 0; i < isl.size(); i++) {
                Vec3 c = isl.get(i);
                double d = Math.sqrt((x - c.f_82479_) * (x - c.f_82479_) + (z - c.f_82481_) * (z - c.f_82481_));
                // The extra 0.4 widens every island slightly: a point 3 blocks from a ring
                // island's centre still has a margin of 0.4.
                double m = islandRadius(i) + 0.4 - d;
                // Where islands overlap, the larger margin wins, which makes the column deeper.
                if (m >= 0 && m > best) best = m;
            }
            return best;
        }

        private void tickAwaken(ServerLevel level, BlockPos core) {
            timer++;
            List<int[]> cols = columns();
            int floorY = core.m_123342_() - FLOOR_DOWN;
            int surface = core.m_123342_() + 6;           // top of the cleared column
            // The sweep clears each column down to this lowest y.
            int minY = level.m_141937_();

            // settle up to 30 columns per tick, centre outward
            for (int n = 0; n < 30 && column < cols.size(); n++, column++) {
                int[] c = cols.get(column);
                int x = core.m_123341_() + c[0], z = core.m_123343_() + c[1];
                // The column's block centre is tested, matching the +0.5 offsets used for the
                // island centres.
                double margin = insideIsland(x + 0.5, z + 0.5);
                boolean inside = margin >= 0;
                // solid range for island columns, deeper towards the island centre; empty outside
                int landTop = inside ? floorY : minY - 1;
                // Depth grows with margin. At the middle of the centre island the margin is 4.4,
                // so round(1+7.04)=8 and land spans floorY-8 to floorY; at margin 0 it reaches one
                // block below floorY. Outside, landTop is below minY, so no y qualifies.
                int landMin = inside ? floorY - (int) Math.round(1 + margin * 1.6) : minY;

                // One mutable position is reused for every y in this column.
                BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
                // set every block of the column, top to bottom, to island or air
                for (int y = surface; y >= minY; y--) {
                    m.m_122178_(x, y, z);
                    // The core position is skipped, so the sweep never removes the core itself.
                    if (m.equals(core)) continue;                 // the core block itself
                    // the three pedestal spots above the centre island are left alone
                    boolean socket = (y == floorY + 1) && c[1] == 0
                            && (c[0] == -2 || c[0] == 0 || c[0] == 2);
                    // The spots are offsets (-2,0), (0,0) and (2,0) at floorY+1, which is core y
                    // minus 5, the same places pedestal(i) uses.
                    if (socket) continue;
                    BlockState want;
                    // At floorY the top block depends on margin: below 0.9 (the rim) it is one
                    // block, otherwise luminous grass. Only floorY-1 gets the shallow layer, and
                    // voidstone fills from floorY-2 down.
                    if (inside && y <= landTop && y >= landMin) {
                        // top layer (different block at the island rim), a shallow
                        // layer beneath, voidstone below
                        want = y == floorY ? (margin < 0.9 ? Blocks.f_50074_.m_49966_()
                                            : ModVoid.LUMINOUS_GRASS.get().m_49966_())
                                          : (y > floorY - 2 ? Blocks.f_50472_.m_49966_()
                                            : ModVoid.VOIDSTONE.get().m_49966_());
                    } else {
                        // All other blocks in the column, above the floor or outside the islands,
                        // become air.
                        want = Blocks.f_50016_.m_49966_();
                    }
                    // Only blocks that differ are written; the flags value 18 goes to m_7731_.
                    if (level.m_8055_(m) != want) level.m_7731_(m, want, 18);
                }
                // About one in six empty columns emits a particle just above floor height.
                if (!inside && level.f_46441_.m_188503_(6) == 0)
                    level.m_8767_(ParticleTypes.f_123810_, x + 0.5, floorY + 1.0, z + 0.5, 1, 0.3, 0.3, 0.3, 0.05);
            }

            // Every 10 ticks a sound plays whose pitch rises with timer (0.4+0.01*timer, for
            // example 1.5 at tick 110), and ModNetwork.shake is called around the core.
            if (timer % 10 == 0) {
                level.m_5594_(null, core, SoundEvents.f_276532_, SoundSource.HOSTILE, 2.5f, 0.4f + timer * 0.01f);
                ModNetwork.shake(level, Vec3.m_82512_(core), 48.0, 0.6f, 8);
            }
            // Clients get state and timer refreshed every 20 ticks during awaken.
            if (timer % 20 == 0) sync();

            // Both conditions are needed: about 1,260 columns at 30 per tick take roughly 42
            // ticks, so AWAKEN_TICKS is usually what decides.
            if (timer >= AWAKEN_TICKS && column >= cols.size()) {
                // If creation returns null nothing spawns, yet the state still moves to FIGHT.
                SolarEmpressEntity boss = ModSolar.EMPRESS.get().m_20615_(level);
                if (boss != null) {
                    // The Empress is placed at the core's block centre, one block below its base.
                    boss.m_7678_(core.m_123341_() + 0.5, core.m_123342_() - 1.0, core.m_123343_() + 0.5, 0, 0);
                    boss.setArena(core);
                    level.m_7967_(boss);
                    this.boss = boss.m_20148_();
                    // Pedestals are removed for the fight and are restored by the FIGHT branch of
                    // serverTick.
                    pedestals(level, false);
                    level.m_5594_(null, core, SoundEvents.f_12563_, SoundSource.HOSTILE, 3f, 1.6f);
                    level.m_8767_(ParticleTypes.f_123747_, core.m_123341_() + 0.5, core.m_123342_() + 0.5,
                            core.m_123343_() + 0.5, 3, 0.5, 0.5, 0.5, 0);
                }
                setState(FIGHT);
            }
        }

        /**
         * With place=true a pedestal goes only where m_60795_ is true; with place=false only spots
         * holding a pedestal entity are set to air. Each change emits particles.
         */
        private void pedestals(ServerLevel level, boolean place) {
            for (int i = 0; i < 3; i++) {
                BlockPos p = pedestal(i);
                boolean ready = place ? level.m_8055_(p).m_60795_()
                        : level.m_7702_(p) instanceof PedestalBlockEntity;
                if (ready) {
                    level.m_7731_(p, place ? ModBlocks.PEDESTAL.get().m_49966_()
                            : Blocks.f_50016_.m_49966_(), 3);
                    level.m_8767_(ParticleTypes.f_123810_, p.m_123341_() + 0.5, p.m_123342_() + 0.5,
                            p.m_123343_() + 0.5, 12, 0.3, 0.4, 0.3, 0.05);
                }
            }
        }

        /**
         * Every state change resets timer and syncs, so tick counting restarts at 0 in the new
         * state.
         */
        private void setState(int s) { state = s; timer = 0; sync(); }

        private void sync() {
            m_6596_();
            // A block update with an unchanged state makes the m_58483_ packet carry the m_5995_
            // data to clients.
            if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            // Column is saved so an interrupted sweep can continue where it stopped; the columns
            // list itself is rebuilt on demand.
            tag.m_128405_("State", state); tag.m_128405_("Timer", timer); tag.m_128405_("Column", column);
            if (boss != null) tag.m_128362_("Boss", boss);
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            state = tag.m_128451_("State"); timer = tag.m_128451_("Timer"); column = tag.m_128451_("Column");
            // Boss is read only when the tag has it; otherwise it becomes null.
            boss = tag.m_128403_("Boss") ? tag.m_128342_("Boss") : null;
        }

        @Override
        public CompoundTag m_5995_() {
            CompoundTag tag = new CompoundTag();
            // Only state and timer go to clients; column and boss stay on the server.
            tag.m_128405_("State", state); tag.m_128405_("Timer", timer);
            return tag;
        }

        @Nullable
        @Override
        public Packet<ClientGamePacketListener> m_58483_() {
            return ClientboundBlockEntityDataPacket.m_195640_(this);
        }

        @Override
        public AABB getRenderBoundingBox() {
            // The render bounds reach 8 blocks around the core.
            return new AABB(f_58858_).m_82400_(8);
        }
    }
}
