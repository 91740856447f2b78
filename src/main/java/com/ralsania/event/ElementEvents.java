package com.ralsania.event;

import com.ralsania.boss.ArenaProtection;
import com.ralsania.client.IceWalkClient;
import com.ralsania.client.VoidFlightClient;
import com.ralsania.item.IceBlockItem;
import com.ralsania.item.ThunderBlockItem;
import com.ralsania.item.WaterBlockItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityStruckByLightningEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.joml.Vector3f;

/**
 * Bus-wide runtime behaviour for the block elements.
 *
 * <ul>
 *   <li><b>Thunder</b> — holders are untouchable by lightning (server side).</li>
 *   <li><b>Water</b> — holders in water may fly (server side).</li>
 *   <li><b>Ice</b> — the local player's ticks are bracketed by
 *       {@link com.ralsania.client.IceWalkClient} (client side).</li>
 *   <li><b>Ice</b> — the blizzard: {@link #startStorm} spawns a storm that shows snow to
 *       nearby players and freezes every other living entity caught in it.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class ElementEvents {
    /**
     * Holds only static state and event handlers, so it is never instantiated.
     */
    private ElementEvents() {
    }

    /** Persistent-data flag marking flight this class granted to a water holder. */
    private static final String WATER_FLIGHT_KEY = "MagicWaterFlight";

    // ----- blizzard ----------------------------------------------------------------

    /** How long a storm lasts, in ticks. */
    private static final int STORM_TICKS = 200;
    /** Default storm radius, in blocks. */
    private static final double STORM_RADIUS = 8.0;

    /** An active blizzard anchored at {@code center}. */
    private record Storm(ResourceKey<Level> dimension, Vec3 center, UUID owner,
                         int[] ticksLeft, double radius) {
    }

    /**
     * Shared by every dimension. Each level tick picks out its own entries by dimension key. The
     * list is cleared when the server stops, because static state outlives a world in the same
     * JVM.
     */
    private static final List<Storm> STORMS = new ArrayList<>();

    // ----- red nuke ---------------------------------------------------------------

    /** An active nuke; {@code age} counts the ticks the eruption has run. */
    private record Nuke(ResourceKey<Level> dimension, Vec3 center, int[] age) {
    }

    /**
     * The int[] fields let a record keep an immutable identity while its counter advances in place
     * each tick.
     */
    private static final List<Nuke> NUKES = new ArrayList<>();
    /** Ticks the eruption runs for. */
    private static final int NUKE_TICKS = 100;
    /** How tall the stem grows, in blocks. */
    private static final double MUSHROOM_HEIGHT = 30.0;
    /** How far the mushroom's cap spreads while it swells, in blocks. */
    private static final double CAP_RADIUS = 13.0;
    /** An orange dust particle for the glow inside the column. */
    private static final DustParticleOptions FIRE_GLOW =
            new DustParticleOptions(new Vector3f(1.0F, 0.45F, 0.08F), 4.0F);

    // ----- red nuke shockwave crater --------------------------------------------------------

    /** Crater footprint radius, in blocks. */
    private static final double CRATER_RADIUS = 30.0;

    /** How far down, in blocks, the crater bowl reaches below the centre. */
    private static final double CRATER_DEPTH = 18.0;

    /** How far up, in blocks, the carved volume reaches above the centre. */
    private static final double CRATER_UP = 28.0;

    /** How many crater blocks a single server tick may remove. */
    private static final int CRATER_BLOCKS_PER_TICK = 5000;

    /** A single crater block and how far from the impact centre it lies (for the wave). */
    private record CraterBlock(BlockPos pos, float dist) {
    }

    /** A crater blasting its way outward, paced by the expanding blast wave. */
    private record Crater(ResourceKey<Level> dimension, List<CraterBlock> carve,
                          List<BlockPos> rim, int[] index, int[] age) {
    }

    private static final List<Crater> CRATERS = new ArrayList<>();

    /** Wobble factor for the crater edge at {@code angle}, varied by {@code seed}. */
    private static double edgeNoise(double angle, long seed) {
        // Three sine terms with amplitudes 0.08, 0.05 and 0.04 keep the factor between 0.83 and
        // 1.17. Each term takes a 4-bit slice of the seed as a phase, so the 30-block radius
        // wobbles between about 24.9 and 35.1.
        return 1.0 + 0.08 * Math.sin(angle * 5.0 + (seed & 0xF))
                + 0.05 * Math.sin(angle * 11.0 + ((seed >> 4) & 0xF))
                + 0.04 * Math.sin(angle * 23.0 + ((seed >> 8) & 0xF));
    }

    /**
     * Register a red nuke at {@code center}; its eruption particles play out over
     * {@link #NUKE_TICKS} ticks.
     */
    public static void startNuke(ServerLevel level, Vec3 center) {
        NUKES.add(new Nuke(level.m_46472_(), center, new int[]{0}));
    }

    /**
     * Queue the crater for a red nuke at {@code center}. The whole footprint is found up
     * front and sorted nearest-first, so {@link #tickCrater} can carve it outward with the
     * blast front, at most {@link #CRATER_BLOCKS_PER_TICK} blocks per tick. Blocks just
     * outside the bowl near ground level form the rim.
     */
    public static void startCrater(ServerLevel level, Vec3 center) {
        // The centre is snapped to the block grid. Every carve and rim position is offset from it.
        BlockPos c = BlockPos.m_274446_(center);
        // A fresh seed per crater gives each crater a different edge outline.
        long seed = level.f_46441_.m_188505_();
        List<CraterBlock> carve = new ArrayList<>();
        List<BlockPos> rim = new ArrayList<>();
        // Half-width of the scanned square: ceil(30 * 1.25) = 38 blocks.
        int r = (int) Math.ceil(CRATER_RADIUS * 1.25);
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                double horiz = Math.sqrt(dx * dx + dz * dz);
                double radius = CRATER_RADIUS * edgeNoise(Math.atan2(dz, dx), seed);
                if (horiz > radius * 1.25) {
                    continue;
                }
                // The scan starts at -22, past the 18-block depth, so the shell under the bowl
                // floor is reached. At dy = -20, vert is 1.11, which is still inside the 1.12 rim
                // band.
                for (int dy = -22; dy <= CRATER_UP; dy++) {
                    int y = c.m_123342_() + dy;
                    // The lowest build layer and anything at or above the build limit are never
                    // touched.
                    if (y <= level.m_141937_() || y >= level.m_151558_()) {
                        continue;
                    }
                    // The depth and height are scaled separately, so the carved volume is an
                    // ellipsoid that is 18 deep and 28 tall.
                    double vert = dy < 0 ? dy / CRATER_DEPTH : dy / CRATER_UP;
                    double k = Math.sqrt(horiz / radius * (horiz / radius) + vert * vert);
                    BlockPos p = new BlockPos(c.m_123341_() + dx, y, c.m_123343_() + dz);
                    if (k <= 1.0) {
                        // The sort key is distance in the x/z plane plus dy, so blocks high above
                        // or deep below the centre are reached later than ground blocks at the
                        // same horizontal range.
                        carve.add(new CraterBlock(p,(float) Math.sqrt(horiz * horiz + dy * dy)));
                    } else if (k <= 1.12 && dy <= 2) {
                        // The rim band is k in (1, 1.12] with dy <= 2. It covers the lip near
                        // ground level and the shell beneath the bowl.
                        rim.add(p);
                    }
                }
            }
        }
        // Nearest-first order lets tickCrater stop at the first block beyond the blast front.
        carve.sort((first, second) -> Float.compare(first.dist(), second.dist()));

        CRATERS.add(new Crater(level.m_46472_(), carve, rim, new int[]{0}, new int[]{0}));
    }

    /**
     * Demolish one batch of a crater (called every level tick while it lives). The dish
     * blasts away as the blast front reaches it — {@code carve} is sorted nearest-first,
     * so one index is enough to track progress. Containers have their contents scattered,
     * and every block is replaced with air using flag 2. Returns {@code true} once the
     * whole dish is gone and the rim has been scorched, so the crater retires.
     */
    private static boolean tickCrater(ServerLevel level, Crater crater) {
        // The front advances 1.6 blocks per tick. A block 30 blocks out is reached on age 19,
        // since 30 / 1.6 = 18.75.
        int age = ++crater.age()[0];
        float front = age * 1.6F; // the blast front's distance from the impact, in blocks
        int done = 0;
        List<CraterBlock> carve = crater.carve();
        // Arena bounds are looked up once per tick around the nearest carve block, which is at the
        // centre. The 45-block search covers the whole footprint.
        List<BlockPos> arenas = carve.isEmpty() ? List.of()
                : ArenaProtection.arenasNear(level, carve.get(0).pos(), CRATER_RADIUS + 15);
        while (crater.index()[0] < carve.size() && done < CRATER_BLOCKS_PER_TICK) {
            CraterBlock b = carve.get(crater.index()[0]);
            // Blocks past the front wait for a later tick without advancing the cursor.
            if (b.dist() > front) {
                break;
            }
            // The cursor advances before the skip checks, so air, unbreakable and protected blocks
            // are passed over for good. They do not count toward the per-tick budget.
            crater.index()[0]++;
            BlockState state = level.m_8055_(b.pos());
            // A negative destroy speed marks an unbreakable block. Such blocks survive the blast.
            if (state.m_60795_() || state.m_60800_(level, b.pos()) < 0.0F) {
                continue;
            }
            if (ArenaProtection.inAny(arenas, b.pos())) {
                continue;
            }
            if (level.m_7702_(b.pos()) instanceof Container container) {
                // Contents are dropped before the block is replaced, otherwise they would vanish
                // with the block entity.
                Containers.m_19002_(level, b.pos(), container);
            }
            // Flag 2 sends the change to clients without neighbour updates, so thousands of
            // removals do not trigger cascades of block updates.
            level.m_7731_(b.pos(), Blocks.f_50016_.m_49966_(), 2);
            done++;
        }
        // Rim scorching waits until the cursor has passed every carve block, even ones skipped as
        // protected.
        if (crater.index()[0] < carve.size()) {
            return false;
        }
        // Once the dish is gone, scorch the rim with a random mix of burnt blocks and
        // scattered fire.
        RandomSource random = level.f_46441_;
        for (BlockPos p : crater.rim()) {
            BlockState state = level.m_8055_(p);
            // Only solid, fluid-free, breakable blocks without a block entity, outside arenas, are
            // scorched.
            if (state.m_60795_() || !state.m_60819_().m_76178_()
                    || state.m_60800_(level, p) < 0.0F
                    || level.m_7702_(p) != null || ArenaProtection.inAny(arenas, p)) {
                continue;
            }
            // A roll of 0–9 picks the five burnt blocks with weights 3, 2, 1, 2 and 2 in ten.
            int roll = random.m_188503_(10);
            BlockState burnt = roll < 3 ? Blocks.f_50730_.m_49966_()
                    : roll < 5 ? Blocks.f_50137_.m_49966_()
                    : roll < 6 ? Blocks.f_50450_.m_49966_()
                    : roll < 8 ? Blocks.f_50134_.m_49966_()
                    : Blocks.f_50546_.m_49966_();
            level.m_7731_(p, burnt, 2);
            BlockPos above = p.m_7494_();
            if (random.m_188503_(6) == 0 && level.m_8055_(above).m_60795_()) {
                // About one rim block in six gets fire on top, and only where the space above is
                // air. Flag 3 adds neighbour updates so the fire reacts to its surroundings.
                level.m_7731_(above, Blocks.f_50083_.m_49966_(), 3);
            }
        }
        return true;
    }

    /** Send a particle burst to every player within 256 blocks of {@code (x, y, z)}. */
    private static void burst(ServerLevel level, ParticleOptions particle, double x, double y, double z,
                              int count, double dx, double dy, double dz, double speed) {
        for (ServerPlayer viewer : level.m_6907_()) {
            // Squared distances are compared, so 256 blocks means 65536.
            if (viewer.m_20275_(x, y, z) < 256.0 * 256.0) {
                // The true flag forces the particles to be sent beyond the normal view range.
                level.m_8624_(viewer, particle, true, x, y, z, count, dx, dy, dz, speed);
            }
        }
    }

    /**
     * One tick of a nuke's eruption, staged by age: an opening flash at the epicentre, a
     * ring expanding along the ground, the stem climbing to {@link #MUSHROOM_HEIGHT} topped
     * by a fireball, the swelling cap with its collar, a churning base and a falling crown,
     * plus two sounds.
     */
    private static void tickNuke(ServerLevel level, Nuke nuke) {
        // Age is bumped after this call, so the first tick sees t = 0.
        int t = nuke.age()[0];
        Vec3 c = nuke.center();
        RandomSource random = level.f_46441_;

        // ---- opening flash at the epicentre
        if (t < 4) {
            burst(level, ParticleTypes.f_123747_, c.f_82479_, c.f_82480_ + 3, c.f_82481_, 4, 1.0, 1.0, 1.0, 0);
            burst(level, ParticleTypes.f_123810_, c.f_82479_, c.f_82480_ + 2, c.f_82481_, 80, 0.5, 0.5, 0.5, 1.2);
            burst(level, ParticleTypes.f_123812_, c.f_82479_, c.f_82480_ + 1, c.f_82481_, 3, 2.0, 1.0, 2.0, 0);
        }
        if (t <= 22) { // an expanding ring flung outward along the ground
            // The ring grows 1.4 blocks per tick, reaching 30.8 at t = 22 with 24 + 92 = 116
            // points.
            double r = t * 1.4;
            int points = 24 + (int) (r * 3);
            for (int i = 0; i < points; i++) {
                double a = i * Math.PI * 2 / points;
                double x = c.f_82479_ + Math.cos(a) * r;
                double z = c.f_82481_ + Math.sin(a) * r;
                burst(level, ParticleTypes.f_123744_, x, c.f_82480_ + 0.3, z, 1, 0.1, 0.1, 0.1, 0.05);
                if (i % 2 == 0)
                    burst(level, ParticleTypes.f_123777_, x, c.f_82480_ + 0.5, z, 1, 0.3, 0.2, 0.3, 0.01);
                if (i % 6 == 0 && t % 2 == 0)
                    burst(level, ParticleTypes.f_123813_, x, c.f_82480_ + 0.8, z, 1, 0, 0, 0, 0);
            }
        }

        // ---- the stem: climbs to its full height, then only burns until it stops
        double top = Math.min(MUSHROOM_HEIGHT, Math.max(0.0, (t - 3) * 1.1));
        // The stem shows for t 0–39. Its top reaches 30 blocks once (t - 3) * 1.1 >= 30, at t =
        // 31.
        if (t < NUKE_TICKS - 60) {
            for (double h = 0; h <= top; h += 1.2) {
                double k = h / MUSHROOM_HEIGHT;
                // The width is 4.2 at the base, narrowest part-way up and 3.8 at the top.
                double stem = 2.0 + 2.2 * (1 - k) * (1 - k) + 1.8 * k * k * k; // flared base, tapered
                if (t % 2 == 0) {
                    burst(level, ParticleTypes.f_123778_, c.f_82479_, c.f_82480_ + h, c.f_82481_, 2, stem * 0.45, 0.5, stem * 0.45, 0);
                }
                burst(level, FIRE_GLOW, c.f_82479_, c.f_82480_ + h, c.f_82481_, 1, stem * 0.25, 0.5, stem * 0.25, 0);
                if (random.m_188503_(2) == 0) {
                    burst(level, ParticleTypes.f_123744_, c.f_82479_, c.f_82480_ + h, c.f_82481_, 1, stem * 0.2, 0.4, stem * 0.2, 0.02);
                }
            }
        }
        // a fireball riding the top of the stem
        if (t < 34) {
            // The fireball grows 0.15 per tick, from 2.0 to 6.95 by t = 33.
            double ball = 2.0 + t * 0.15;
            burst(level, ParticleTypes.f_123744_, c.f_82479_, c.f_82480_ + top, c.f_82481_, 25,
                    ball * 0.5, ball * 0.35, ball * 0.5, 0.04);
            burst(level, FIRE_GLOW, c.f_82479_, c.f_82480_ + top, c.f_82481_, 8, ball * 0.4, ball * 0.3, ball * 0.4, 0);
            burst(level, ParticleTypes.f_123756_, c.f_82479_, c.f_82480_ + top, c.f_82481_, 3,
                    ball * 0.4, ball * 0.3, ball * 0.4, 0);
        }

        // ---- swelling cap: a dome ballooning over the stem; it reaches full size around t 48
        if (t >= 22 && t < 70) {
            // grow rises from 0 at t = 22 to 1 at t = 48, so capR goes from 4 to 13, matching
            // CAP_RADIUS.
            double grow = Math.min(1.0, (t - 22) / 26.0);
            double capR = 4 + 9 * grow;                 // wide, flattened dome
            double capH = 2.5 + 4.5 * grow;
            double capY = c.f_82480_ + top + 2 + 2 * grow;

            int points = 30 + (int) (40 * grow);
            for (int i = 0; i < points; i++) {
                double a = random.m_188500_() * Math.PI * 2;
                double u = random.m_188500_();
                // With u in [0, 1), these points lie on a half-ellipsoid of radius capR and height
                // capH.
                double r = capR * Math.sqrt(1 - u * u);
                double y = capY + capH * u;
                burst(level, ParticleTypes.f_123778_, c.f_82479_ + Math.cos(a) * r, y, c.f_82481_ + Math.sin(a) * r,
                        1, 0.6, 0.4, 0.6, 0);
            }
            // a rolling ring around the underside of the dome
            for (int i = 0; i < 20; i++) {
                double a = random.m_188500_() * Math.PI * 2;
                double roll = random.m_188500_() * Math.PI * 2;
                double tube = 1.5 + 1.5 * grow;
                // The tube's outer edge sits exactly at capR, so the rolling ring hugs the dome's
                // rim.
                double r = capR - tube + Math.cos(roll) * tube;
                double y = capY + Math.sin(roll) * tube * 0.8;
                burst(level, ParticleTypes.f_123778_, c.f_82479_ + Math.cos(a) * r, y, c.f_82481_ + Math.sin(a) * r,
                        1, 0.4, 0.3, 0.4, 0);
                if (t < 60 && i % 2 == 0) { // glow beneath the cap
                    burst(level, FIRE_GLOW, c.f_82479_ + Math.cos(a) * r * 0.8, capY - 0.5, c.f_82481_ + Math.sin(a) * r * 0.8,
                            1, 0.5, 0.3, 0.5, 0);
                    burst(level, ParticleTypes.f_123744_, c.f_82479_ + Math.cos(a) * r * 0.7, capY - 1.0, c.f_82481_ + Math.sin(a) * r * 0.7,
                            1, 0.4, 0.2, 0.4, 0.01);
                }
            }
        }

        // ---- a collar ring widening around the stem
        if (t >= 28 && t < 44 && (t % 2 == 0)) {
            // The collar stays at a fixed height of 16.5 and widens from 5 to 7.1 blocks over even
            // ticks 28–42.
            double ringY = c.f_82480_ + 16.5;
            double ringR = 5 + (t - 28) * 0.15;
            for (int i = 0; i < 28; i++) {
                double a = i * Math.PI * 2 / 28;
                burst(level, ParticleTypes.f_123778_, c.f_82479_ + Math.cos(a) * ringR, ringY,
                        c.f_82481_ + Math.sin(a) * ringR, 1, 0.3, 0.2, 0.3, 0);
            }
        }

        // ---- a churning cloud spreading around the base of the stem
        if (t >= 6 && t < NUKE_TICKS - 50 && (t % 2 == 0)) {
            // The base cloud widens 0.5 per tick and caps at 16 blocks from t = 26.
            double baseR = Math.min(16.0, 3.0 + t * 0.5);
            for (int i = 0; i < 24; i++) {
                double a = random.m_188500_() * Math.PI * 2;
                double r = baseR * (0.4 + 0.6 * random.m_188500_());
                burst(level, ParticleTypes.f_123778_, c.f_82479_ + Math.cos(a) * r, c.f_82480_ + 0.5 + random.m_188500_() * 2.5,
                        c.f_82481_ + Math.sin(a) * r, 1, 0.5, 0.3, 0.5, 0);
            }
        }

        // ---- a crown of particles falling from the cap
        if (t >= 20 && t < NUKE_TICKS - 10 && (t % 2 == 0)) {
            burst(level, ParticleTypes.f_123801_, c.f_82479_, c.f_82480_ + top + 2, c.f_82481_,
                    10, 7.8, 1.5, 7.8, 0);
        }

        if (t == 8) {
            // A volume of 16 makes the sound carry far beyond the usual 16-block range.
            level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS,
                    16.0F, 0.3F);
        } else if (t == 25) {
            level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12090_, SoundSource.PLAYERS,
                    16.0F, 0.4F);
        }
    }

    // ----- thunder: no lightning --------------------------------------------------

    @SubscribeEvent
    public static void onLightning(EntityStruckByLightningEvent event) {
        if (event.getEntity() instanceof LivingEntity living && ThunderBlockItem.isHolding(living)) {
            // Cancelling the event spares the holder every effect of that strike.
            event.setCanceled(true);
        }
    }

    // ----- ice storm ----------------------------------------------------------------

    /** Spawn a storm of the default radius at {@code owner}. */
    public static void startStorm(ServerLevel level, Player owner) {
        startStorm(level, owner, STORM_RADIUS);
    }

    /**
     * Spawn a storm of {@code radius} blocks at {@code owner} lasting
     * {@link #STORM_TICKS} ticks.
     */
    public static void startStorm(ServerLevel level, Player owner, double radius) {
        // The storm's centre is fixed at the owner's position when cast. It does not follow the
        // owner.
        STORMS.add(new Storm(level.m_46472_(), owner.m_20182_(), owner.m_20148_(),
                new int[]{STORM_TICKS}, radius));
        level.m_6263_(null, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(),
                SoundEvents.f_144200_, SoundSource.PLAYERS, 2.0F, 0.5F);
        level.m_6263_(null, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(),
                SoundEvents.f_11886_, SoundSource.PLAYERS, 0.6F, 1.6F);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        // Client-side levels take only the ice-walk and void-flight branch and return. Water
        // flight and storms are handled on the server alone.
        if (player.m_9236_().f_46443_) {
            // Client: bracket the local player's tick for the ice walk handling, and steer void
            // flight at its start.
            if (FMLEnvironment.dist.isClient() && player.m_7578_()) {
                if (event.phase == TickEvent.Phase.START) {
                    IceWalkClient.start(player);
                    VoidFlightClient.tick(player);
                } else {
                    IceWalkClient.end(player);
                }
            }
            return;
        }

        // Water: grant flight while holding the water block in water, and take back only
        // the flight this class granted (tracked by a persistent mark).
        if (event.phase == TickEvent.Phase.END && !player.m_7500_() && !player.m_5833_()) {
            boolean wantWater = WaterBlockItem.isHolding(player) && player.m_20069_();
            boolean granted = player.getPersistentData().m_128471_(WATER_FLIGHT_KEY);
            // Flight is re-forced while the mark is set but the player has stopped flying, so a
            // holder in water keeps flying.
            if (wantWater && (!granted || !player.m_150110_().f_35935_)) {
                player.m_150110_().f_35936_ = true;
                player.m_150110_().f_35935_ = true;
                player.getPersistentData().m_128379_(WATER_FLIGHT_KEY, true);
                // Pushes the changed abilities to the client.
                player.m_6885_();
            } else if (!wantWater && granted) {
                player.getPersistentData().m_128473_(WATER_FLIGHT_KEY);
                player.m_150110_().f_35936_ = false;
                player.m_150110_().f_35935_ = false;
                player.m_6885_();
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        STORMS.clear();
        NUKES.clear();
        CRATERS.clear();
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Runs once per tick on the server, after the level has ticked.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        // Carve the crater batch this tick; retire it once the whole dish is blasted out.
        Iterator<Crater> craters = CRATERS.iterator();
        while (craters.hasNext()) {
            Crater crater = craters.next();
            if (crater.dimension() != level.m_46472_()) {
                continue;
            }
            if (tickCrater(level, crater)) {
                craters.remove();
            }
        }
        // Tick every nuke on this level; the plume dies down after NUKE_TICKS.
        Iterator<Nuke> nukes = NUKES.iterator();
        while (nukes.hasNext()) {
            Nuke nuke = nukes.next();
            if (nuke.dimension() != level.m_46472_()) {
                continue;
            }
            tickNuke(level, nuke);
            // Age goes from 0 to 100 before removal, so a nuke gets 101 ticks.
            if (++nuke.age()[0] > NUKE_TICKS) {
                nukes.remove();
            }
        }
        if (STORMS.isEmpty()) {
            return;
        }
        Iterator<Storm> iterator = STORMS.iterator();
        while (iterator.hasNext()) {
            Storm storm = iterator.next();
            if (storm.dimension() != level.m_46472_()) {
                continue;
            }
            // The counter drops before ticking, so tickStorm runs with 199 down to 1 ticks left.
            // That gives 199 ticks and 19 freeze pulses.
            if (--storm.ticksLeft()[0] <= 0) {
                iterator.remove();
                continue;
            }
            tickStorm(level, storm);
        }
    }

    /**
     * One tick of a storm: send every player within 48 blocks of the storm a snow burst,
     * and every ten ticks freeze every living entity inside the radius except the owner.
     */
    private static void tickStorm(ServerLevel level, Storm storm) {
        Vec3 c = storm.center();
        for (ServerPlayer viewer : level.m_6907_()) {
            // Squared distance is used: 48 blocks means 2304.
            if (viewer.m_20182_().m_82557_(c) > 48.0 * 48.0) {
                continue;
            }
            level.m_8624_(viewer, ParticleTypes.f_175821_, true, c.f_82479_, c.f_82480_ + 2, c.f_82481_,
                    25, storm.radius() * 0.6, 1.5, storm.radius() * 0.6, 0.05);
            // Anyone but the owner inside the radius also gets a burst right in front of their eyes.
            if (!viewer.m_20148_().equals(storm.owner())
                    && viewer.m_20182_().m_82557_(c) <= storm.radius() * storm.radius()) {
                Vec3 eye = viewer.m_146892_().m_82549_(viewer.m_20154_().m_82490_(0.6));
                level.m_8624_(viewer, ParticleTypes.f_175821_, true,
                        eye.f_82479_, eye.f_82480_, eye.f_82481_, 12, 0.35, 0.25, 0.35, 0.01);
                level.m_8624_(viewer, ParticleTypes.f_123790_, true,
                        eye.f_82479_, eye.f_82480_, eye.f_82481_, 20, 0.5, 0.3, 0.5, 0);
            }
        }
        // A 45-tick freeze renewed every 10 ticks keeps targets frozen for the whole storm.
        if (storm.ticksLeft()[0] % 10 == 0) {
            // The box limits height to ±4 blocks. The filter then trims to a sphere of the storm
            // radius, leaving out the owner and dead entities.
            for (LivingEntity target : level.m_6443_(LivingEntity.class,
                    new AABB(c, c).m_82377_(storm.radius(), 4.0, storm.radius()),
                    entity -> entity.m_6084_() && !entity.m_20148_().equals(storm.owner())
                            && entity.m_20182_().m_82557_(c) <= storm.radius() * storm.radius())) {
                IceBlockItem.freeze(target, 45);
            }
        }
    }
}
