/*
 * Builds and schedules the golem boss's attacks. choose takes the four entries for the boss's
 * element, adds the two-part ultimate in phase 2, and drops entries whose distance band excludes
 * the target or whose key matches the previous attack. It then makes one of the rest by weighted
 * roll, unless a close target gets the melee Slam first. Each Attack is a per-run object that
 * expects t counting up from 0 in tick: it draws telegraphs before its damage ticks and keeps its
 * marks, hit sets and directions in fields filled at t == 0, and an overridden end undoes arena
 * cover or spawned turrets. Shared helpers pick floor marks, test player proximity, add knockback
 * and turn vectors, and loot lists per-element drops.
 */
package com.ralsania.boss;

import com.ralsania.entity.MagicTntEntity;
import com.ralsania.entity.RedstoneTurretEntity;
import com.ralsania.item.IceBlockItem;
import com.ralsania.item.RedstoneBlockItem;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModItems;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The boss's repertoire. Each attack is a small timeline: {@link Attack#tick} is called once a
 * server tick with the elapsed ticks, telegraphing first (floor markings + warning particles)
 * and then striking.
 */
public final class BossAttacks {
    /**
     * Holds only static members and nested attack types, so no instance of the outer class is
     * made.
     */
    private BossAttacks() {}

    /**
     * Base of every attack. key is what choose compares against the previous attack to avoid
     * repeats, pose is an int exposed through pose(), and duration is the length of the timeline.
     * Subclasses hold run state in fields set on their first tick, and choose builds a new
     * instance each time through an Entry factory, so one object serves one run.
     */
    public static abstract class Attack {
        /**
         * Elements use keys 1 to 4, while SLAM (0) and ULTIMATE (5) are shared across all
         * elements.
         */
        private final int key;
        private final int pose;
        private final int duration;      // ticks

        protected Attack(int key, int pose, int duration) {
            this.key = key; this.pose = pose; this.duration = duration;
        }

        public int key() { return key; }
        public int pose() { return pose; }
        public int duration() { return duration; }

        /**
         * t is the tick count since this attack began; implementations branch on it to telegraph
         * and then hit. target may be null, and the aiming helpers then fall back to the boss's
         * own facing.
         */
        public abstract void tick(GolemBossEntity b, ServerLevel l, int t, @Nullable ServerPlayer target);
        /**
         * No-op by default. Laser, Combo and Turrets are the types that override it: to lift the
         * arena cover, to forward to both halves, and to remove spawned turrets.
         */
        public void end(GolemBossEntity b, ServerLevel l) {}
    }

    /**
     * Keys outside the elements' 1 to 4 range. Giving the slam its own key lets choose refuse a
     * second slam straight after one, and the ultimate's key keeps it from repeating in phase 2.
     */
    private static final int SLAM = 0, ULTIMATE = 5;
    /**
     * One slot in the selection pool: a key for the no-repeat check, a factory run only when this
     * slot wins, an inclusive distance band, and a relative weight.
     */
    private record Entry(int key, Function<GolemBossEntity, Attack> make, double minDist, double maxDist, int weight) {}

    /** The ultimate pairs two of the element's attacks. */
    private static Attack ultimate(GolemBossEntity b) {
        // Every half is built with key ULTIMATE, and the third Combo argument is the tick at which
        // the second half starts. FIRE starts MeteorRain 35 ticks into FlameRings; REDSTONE's 0
        // runs the laser and the turrets side by side. The switch expression has no default, so
        // every BossElement constant must have a case here.
        return switch (b.element()) {
            case FIRE -> new Combo(new FlameRings(ULTIMATE, b), new MeteorRain(ULTIMATE), 35);
            case WATER -> new Combo(new Geysers(ULTIMATE), new Tsunami(ULTIMATE), 15);
            case THUNDER -> new Combo(new SpinLaser(ULTIMATE), new Strikes(ULTIMATE), 45);
            case GOLD -> new Combo(new GoldSpikes(ULTIMATE), new Coins(ULTIMATE), 20);
            case ICE -> new Combo(new IceLines(ULTIMATE), new Hail(ULTIMATE), 25);
            case REDSTONE -> new Combo(new Laser(ULTIMATE, true), new Turrets(ULTIMATE), 0);
            case TNT -> new Combo(new TntRain(ULTIMATE), new CarpetBomb(ULTIMATE), 30);
        };
    }

    /** Plays two attacks back to back (or overlapping) under one ultimate slot. */
    static final class Combo extends Attack {
        /**
         * Both halves keep their own state; Combo only routes ticks to them.
         */
        private final Attack first, second;
        /**
         * Outer tick at which the second half receives its own t == 0.
         */
        private final int delay;

        Combo(Attack first, Attack second, int delay) {
            // The length covers whichever half ends last. For FIRE, FlameRings lasts 20 + 3*26 +
            // 80 = 178 ticks when not enraged, and MeteorRain ends at 35 + 60 = 95, so the combo
            // runs 178 ticks. The pose comes from the first half.
            super(ULTIMATE, first.pose(), Math.max(first.duration(), delay + second.duration()));
            this.first = first; this.second = second; this.delay = delay;
        }

        @Override public void tick(GolemBossEntity b, ServerLevel l, int t, @Nullable ServerPlayer target) {
            // One extra cue at the start, on top of the t == 0 sounds each half plays itself.
            if (t == 0) b.sound(SoundEvents.f_12558_, 2f, 0.5f);
            // The bound is inclusive, so the first half also receives t equal to its own duration.
            if (t <= first.duration()) first.tick(b, l, t, target);
            // The second half sees a shifted clock that starts at 0 exactly when the outer t
            // reaches delay. With delay 35, outer tick 60 is tick 25 for the second half, which is
            // Geysers' eruption tick in the WATER combo if 35 were its delay; with WATER's actual
            // 15, Tsunami's telegraph ends at outer tick 43.
            if (t >= delay && t - delay <= second.duration()) second.tick(b, l, t - delay, target);
        }

        /**
         * Both halves are ended whatever their timing. This is how a REDSTONE ultimate lifts the
         * laser's cover and removes the turrets.
         */
        @Override public void end(GolemBossEntity b, ServerLevel l) { first.end(b, l); second.end(b, l); }
    }

    /** Four attacks per element. The key keeps an attack from being chosen twice in a row;
     *  {@code minDist}/{@code maxDist} gate each one by the target's distance. */
    private static List<Entry> entries(BossElement e) {
        // Each call returns a new immutable List.of, which is why choose copies it into an
        // ArrayList before adding the ultimate. Weights are relative inside one element; FIRE's
        // sum to 5 + 3 + 3 + 4 = 15.
        return switch (e) {
            // Breath is offered only up to 13 blocks, just inside its 14-block cone reach.
            case FIRE -> List.of(
                    new Entry(1, b -> new FlameRings(1, b), 0, 99, 5),
                    new Entry(2, b -> new MeteorRain(2), 0, 99, 3),
                    new Entry(3, b -> new Breath(3, false), 0, 13, 3),
                    new Entry(4, b -> new MagmaCross(4), 0, 99, 4));
            // Whirlpool needs the target at least 4 blocks away, where its pull toward the boss
            // has room to act.
            case WATER -> List.of(
                    new Entry(1, b -> new Tsunami(1), 0, 99, 4),
                    new Entry(2, b -> new Geysers(2), 0, 99, 4),
                    new Entry(3, b -> new Whirlpool(3), 4, 99, 3),
                    new Entry(4, b -> new BubblePrison(4), 0, 99, 4));
            // The aimed laser and the dash need the target 5 blocks or more away; closer targets
            // are left to Strikes, SpinLaser or the slam.
            case THUNDER -> List.of(
                    new Entry(1, b -> new Laser(1, false), 5, 99, 5),
                    new Entry(2, b -> new Strikes(2), 0, 99, 4),
                    new Entry(3, b -> new Charge(3, true), 5, 99, 3),
                    new Entry(4, b -> new SpinLaser(4), 0, 99, 4));
            case GOLD -> List.of(
                    new Entry(1, b -> new GoldSpikes(1), 0, 99, 5),
                    new Entry(2, b -> new Coins(2), 0, 99, 4),
                    new Entry(3, b -> new Charge(3, false), 5, 99, 4),
                    new Entry(4, b -> new MidasZone(4), 0, 99, 4));
            case ICE -> List.of(
                    new Entry(1, b -> new IceLines(1), 0, 99, 5),
                    new Entry(2, b -> new Breath(2, true), 0, 13, 3),
                    new Entry(3, b -> new Hail(3), 0, 99, 4),
                    new Entry(4, b -> new IcePrison(4), 0, 99, 4));
            // The redstone laser variant also toggles the arena cover, see Laser.
            case REDSTONE -> List.of(
                    new Entry(1, b -> new Laser(1, true), 5, 99, 5),
                    new Entry(2, b -> new Mines(2), 0, 99, 4),
                    new Entry(3, b -> new Circuit(3), 0, 99, 4),
                    new Entry(4, b -> new Turrets(4), 0, 99, 4));
            // CarpetBomb starts 2.8 blocks out and so needs 3 blocks of distance, and MegaBomb is
            // offered only up to 10, its enraged blast radius.
            case TNT -> List.of(
                    new Entry(1, b -> new CarpetBomb(1), 3, 99, 5),
                    new Entry(2, b -> new TntBarrage(2), 0, 99, 4),
                    new Entry(3, b -> new MegaBomb(3), 0, 10, 3),
                    new Entry(4, b -> new TntRain(4), 0, 99, 4));
        };
    }

    /**
     * Picks the next attack for a target dist blocks away, given the key of the attack just
     * played. A close target may get the slam; otherwise entries are filtered and one is drawn by
     * weight.
     */
    public static Attack choose(GolemBossEntity b, ServerPlayer target, double dist, int last) {
        // Under 5 blocks, a random float from the boss's RandomSource below 0.6 returns Slam at
        // once. Because this branch requires last != SLAM, it never produces two slams in a row.
        if (dist < 5 && last != SLAM && b.m_217043_().m_188501_() < 0.6f) return new Slam();
        // Phase 2 adds the ultimate to the pool; the last attack's key is never repeated.
        List<Entry> ok = new ArrayList<>();
        // Sum of the weights of the entries kept in ok; the roll is drawn against it.
        int total = 0;
        List<Entry> all = new ArrayList<>(entries(b.element()));
        // In phase 2 the ultimate joins at weight 6 with no distance limit, and like any entry it
        // is skipped if it was the previous attack.
        if (b.phase2()) all.add(new Entry(ULTIMATE, BossAttacks::ultimate, 0, 99, 6));
        for (Entry en : all) {
            // Both bounds are inclusive. Example: a FIRE boss with dist 15 after key 1 keeps
            // MeteorRain (3) and MagmaCross (4) for a total of 7. Breath's 0 to 13 band excludes
            // it and FlameRings is the last key.
            if (dist >= en.minDist && dist <= en.maxDist && en.key != last) { ok.add(en); total += en.weight; }
        }
        // Fallback when nothing qualifies: a slam under 6 blocks, else the element's first entry,
        // which may repeat the last key. Returning here also means the roll below is never drawn
        // with a total of 0.
        if (ok.isEmpty()) return dist < 6 ? new Slam() : entries(b.element()).get(0).make.apply(b);
        // The weighted draw uses total as the argument to the boss's RandomSource.
        int roll = b.m_217043_().m_188503_(total);
        for (Entry en : ok) {
            // Subtracting weights in list order maps each roll to one entry. With weights 3 and 4,
            // rolls 0 to 2 pick the first and 3 to 6 the second, so an entry's share is weight
            // over total.
            roll -= en.weight;
            if (roll < 0) return en.make.apply(b);
        }
        // Reached only if the roll is not below total, since the weights are positive and sum to
        // total.
        return ok.get(0).make.apply(b);
    }

    /** Loot table on death: a shared base plus a bonus per element. */
    public static List<Supplier<ItemStack>> loot(BossElement e) {
        // Returns suppliers so each get() builds a new ItemStack. The two base entries come first
        // for every element; TNT adds three bonus entries and every other element adds two.
        List<Supplier<ItemStack>> out = new ArrayList<>();
        out.add(() -> new ItemStack(ModItems.MANA_ESSENCE.get(), 3));
        out.add(() -> new ItemStack(Items.f_42415_, 4));
        switch (e) {
            case FIRE -> { out.add(() -> new ItemStack(Items.f_42585_, 8)); out.add(() -> new ItemStack(Items.f_42419_, 2)); }
            case WATER -> { out.add(() -> new ItemStack(Items.f_42716_)); out.add(() -> new ItemStack(Items.f_42696_, 16)); }
            case THUNDER -> { out.add(() -> new ItemStack(Items.f_151041_, 4)); out.add(() -> new ItemStack(Items.f_220224_, 2)); }
            case GOLD -> { out.add(() -> new ItemStack(Items.f_41912_, 6)); out.add(() -> new ItemStack(Items.f_42437_)); }
            case ICE -> { out.add(() -> new ItemStack(Items.f_42363_, 16)); out.add(() -> new ItemStack(Items.f_42716_)); }
            case REDSTONE -> { out.add(() -> new ItemStack(Items.f_42153_, 12)); out.add(() -> new ItemStack(Items.f_42419_, 2)); }
            case TNT -> { out.add(() -> new ItemStack(Items.f_42403_, 32)); out.add(() -> new ItemStack(Items.f_41996_, 16)); out.add(() -> new ItemStack(Items.f_42419_, 1)); }
        }
        return out;
    }

    // ---- shared helpers -------------------------------------------------------

    private static final DustParticleOptions WARN = new DustParticleOptions(new Vector3f(1f, 0.15f, 0.1f), 1.4f);
    /**
     * A larger, slightly lighter red dust than WARN, used by MegaBomb's wide warning disk.
     */
    private static final DustParticleOptions WARN_BIG = new DustParticleOptions(new Vector3f(1f, 0.2f, 0.15f), 2.2f);

    /**
     * Zeroes the vertical part and scales to unit length. When the flattened vector is near zero,
     * for instance a player straight above the boss, a fixed horizontal unit vector is returned
     * instead, so callers always get a usable direction.
     */
    private static Vec3 flat(Vec3 v) {
        Vec3 f = new Vec3(v.f_82479_, 0, v.f_82481_);
        return f.m_82556_() < 1e-6 ? new Vec3(0, 0, 1) : f.m_82541_();
    }

    /**
     * Horizontal direction from the boss to p. With no player it falls back to b.m_20154_(),
     * which, unlike the player branch, is not passed through flat.
     */
    private static Vec3 toward(GolemBossEntity b, @Nullable ServerPlayer p) {
        return p == null ? b.m_20154_() : flat(p.m_20182_().m_82546_(b.m_20182_()));
    }

    /** Rotate {@code cur} towards {@code want} by at most {@code maxRad}. */
    private static Vec3 rotateToward(Vec3 cur, Vec3 want, double maxRad) {
        // Turns cur toward want by at most maxRad per call, for beams and breath that follow a
        // moving target. The dot product is clamped to [-1, 1] because rounding can push it
        // slightly outside, and Math.acos returns NaN there. Example: at Laser's 0.12 rad limit, a
        // 90 degree swing (1.571 rad) takes 14 calls.
        double ang = Math.acos(Math.max(-1, Math.min(1, cur.m_82541_().m_82526_(want.m_82541_()))));
        // Within reach, or already aligned, it snaps to want instead of overshooting.
        if (ang <= maxRad || ang < 1e-4) return want.m_82541_();
        Vec3 axis = cur.m_82537_(want);
        // Parallel vectors were handled above, so a degenerate axis here means cur and want point
        // nearly opposite. cur is then kept, and the turn stalls until the target moves off that
        // line.
        if (axis.m_82556_() < 1e-8) return cur;
        axis = axis.m_82541_();
        Vec3 v = cur.m_82541_();
        double c = Math.cos(maxRad), s = Math.sin(maxRad);
        // Rodrigues' rotation of v about axis by maxRad.
        return v.m_82490_(c).m_82549_(axis.m_82537_(v).m_82490_(s)).m_82549_(axis.m_82490_(axis.m_82526_(v) * (1 - c))).m_82541_();
    }

    /** Impact points on and around every fighter plus a few random spots in the arena. */
    private static List<Vec3> marks(GolemBossEntity b, int perPlayer, int random, double spread) {
        // Gives perPlayer points per fighter plus random points, all at the boss's floor height,
        // so callers can draw and test them on the floor.
        List<Vec3> out = new ArrayList<>();
        double y = b.floorY();
        RandomSource rnd = b.m_217043_();
        for (ServerPlayer p : b.fighters()) {
            for (int i = 0; i < perPlayer; i++) {
                // The first point per fighter has no offset and lands exactly where the fighter
                // stands, so standing still is always punished. The rest are scattered up to plus
                // or minus spread on each horizontal axis.
                double off = i == 0 ? 0 : spread;
                out.add(new Vec3(
                        p.m_20185_() + (rnd.m_188500_() - 0.5) * 2 * off, y,
                        p.m_20189_() + (rnd.m_188500_() - 0.5) * 2 * off));
            }
        }
        Vec3 c = b.arenaCenter();
        for (int i = 0; i < random; i++) {
            // Random points lie at a random angle around the arena centre, at a radius of 3 plus
            // 15 times a random fraction.
            double ang = rnd.m_188500_() * Math.PI * 2, r = 3 + rnd.m_188500_() * 15;
            out.add(new Vec3(c.f_82479_ + Math.cos(ang) * r, y, c.f_82481_ + Math.sin(ang) * r));
        }
        return out;
    }

    /**
     * Proximity test used by most hits. The first value is compared with radius squared, which
     * avoids a square root. The separate 2.5-block vertical limit lets a player high above a mark
     * escape it.
     */
    private static boolean near(ServerPlayer p, Vec3 c, double radius) {
        return p.m_20182_().m_82546_(c).m_165925_() < radius * radius && Math.abs(p.m_20186_() - c.f_82480_) < 2.5;
    }

    /**
     * Adds push's horizontal parts and up to the player's existing motion rather than replacing
     * it, so repeated hits stack. push's own vertical part is ignored.
     */
    private static void launch(ServerPlayer p, Vec3 push, double up) {
        p.m_20256_(p.m_20184_().m_82520_(push.f_82479_, up, push.f_82481_));
        p.f_19864_ = true;
    }

    // ---- the normal attack --------------------------------------------------------

    /** Short melee: slam the floor around the boss a beat after the windup. */
    static final class Slam extends Attack {
        /**
         * Key SLAM, pose 1, 32 ticks: a 20-tick windup, the hit on tick 20, then 11 idle ticks in
         * which tick does nothing.
         */
        Slam() { super(SLAM, 1, 32); }

        @Override public void tick(GolemBossEntity b, ServerLevel l, int t, @Nullable ServerPlayer target) {
            if (t < 20) {
                // A warning disk every third tick during the windup.
                if (t % 3 == 0) BossFx.disk(l, WARN, b.feet(), 4.5);
                if (t == 0) b.sound(SoundEvents.f_12363_, 1.5f, 0.8f);
            } else if (t == 20) {
                b.sound(SoundEvents.f_11913_, 2f, 0.6f);
                BossFx.send(l, ParticleTypes.f_123813_, b.m_20185_(), b.floorY() + 0.5, b.m_20189_(), 6, 2, 0.2, 2, 0);
                BossFx.send(l, new BlockParticleOption(ParticleTypes.f_123794_, b.element().floor()),
                        b.m_20185_(), b.floorY() + 0.5, b.m_20189_(), 80, 2.5, 0.3, 2.5, 0.2);
                for (ServerPlayer p : b.fighters()) {
                    // The 4.8-block hit radius is a little wider than the 4.5 disk shown as the
                    // warning.
                    if (near(p, b.feet(), 4.8)) {
                        b.strike(p, 13f);
                        // Throws the player directly away from the boss, 1.6 horizontally and 0.6
                        // up.
                        launch(p, flat(p.m_20182_().m_82546_(b.m_20182_())).m_82490_(1.6), 0.6);
                    }
                }
            }
        }
    }

    // ---- FIRE: sequential ground-hugging flame rings -------------------------------

    /** One expanding flame ring every 1.3s; grounded players it passes over are hit and set on fire. */
    static final class FlameRings extends Attack {
        /**
         * Each ring's travel is kept in a one-element array so it can be advanced in place while
         * stored in the list.
         */
        private final List<double[]> rings = new ArrayList<>();   // progress per ring
        /**
         * One set per ring, at the same index as rings, so a player can be hit once by each ring.
         */
        private final List<Set<UUID>> hit = new ArrayList<>();
        private final int count;
        private Vec3 center;

        FlameRings(int key, GolemBossEntity b) {
            // 20 telegraph ticks, one ring every 26 ticks, then 80 ticks for the last ring to
            // reach 21 blocks: 178 ticks normally and 20 + 5*26 + 80 = 230 when enraged. At 0.28
            // per tick the last ring needs about 70 ticks to go from 1.5 to 21.
            super(key, 4, 20 + (b.enraged() ? 5 : 3) * 26 + 80);
            this.count = b.enraged() ? 5 : 3;
        }

        @Override public void tick(GolemBossEntity b, ServerLevel l, int t, @Nullable ServerPlayer target) {
            // The centre is fixed where the boss stood at the start, so later rings expand from
            // that spot even if the boss moves.
            if (t == 0) { center = b.feet(); b.sound(SoundEvents.f_11705_, 2f, 0.5f); }
            if (t < 20) {
                BossFx.send(l, ParticleTypes.f_123744_, b.m_20185_(), b.m_20186_() + 2.5, b.m_20189_(), 6, 1.5, 1, 1.5, 0.02);
                if (t % 4 == 0) BossFx.ring(l, WARN, center, 2 + t * 0.05, 0.4);
                return;
            }
            // Spawns rings at t = 20, 46 and 72, or also at 98 and 124 when enraged.
            if ((t - 20) % 26 == 0 && (t - 20) / 26 < count) {
                rings.add(new double[] { 1.5 });
                hit.add(new HashSet<>());
                // The client is sent the same ring as a GroundRing, with the per-tick speed and
                // the 21-block limit, for everyone tracking the boss. The server adds only sparse
                // particles and handles the hits.
                ModNetwork.CHANNEL.send(
                        PacketDistributor.TRACKING_ENTITY.with(() -> b),
                        new ModNetwork.GroundRing(center.f_82479_, center.f_82480_, center.f_82481_,
                                (float) (b.enraged() ? 0.36 : 0.28), 21f, 0xFF6A1E));
                b.sound(SoundEvents.f_11913_, 1.2f, 1.4f);
                BossFx.send(l, ParticleTypes.f_123756_, center.f_82479_, center.f_82480_ + 0.3, center.f_82481_, 12, 1, 0.1, 1, 0);
            }
            // The same speeds as sent to clients, so the drawn ring and the hit test move
            // together.
            double speed = b.enraged() ? 0.36 : 0.28;
            for (int i = 0; i < rings.size(); i++) {
                double[] ring = rings.get(i);
                ring[0] += speed;
                // The hit radius trails the stored travel by 1.5 ticks' worth. On the spawn tick
                // ring[0] is 1.5 + speed, giving r = 1.5 - 0.5*speed, below 1.5, so a new ring
                // does nothing until its second tick.
                double r = ring[0] - 1.5 * speed;          // this tick's radius
                // Finished rings stay in the list but are skipped once past 21 blocks.
                if (r > 21 || r < 1.5) continue;
                if (t % 4 == 0) {
                    // Particle count grows with the radius, with at least 6 per ring.
                    int n = Math.max(6, (int) (r * 0.8));
                    for (int k = 0; k < n; k++) {
                        double a = k * Math.PI * 2 / n + t * 0.02;
                        BossFx.send(l, ParticleTypes.f_175834_, center.f_82479_ + Math.cos(a) * r, center.f_82480_ + 0.8, center.f_82481_ + Math.sin(a) * r, 1, 0, 0.02, 0, 0);
                    }
                }
                for (ServerPlayer p : b.fighters()) {
                    double d = Math.sqrt(p.m_20182_().m_82546_(center).m_165925_());
                    // A player is hit when the ring's radius is from 0.05 under to 0.6 over their
                    // distance. At 0.28 per tick that window lasts about 2 to 3 ticks. Only
                    // grounded players within 1.5 blocks vertically count, so a jump over the ring
                    // dodges it, and hit.get(i).add succeeds once per player per ring.
                    if (p.m_20096_() && r >= d - 0.05 && r <= d + 0.6 && Math.abs(p.m_20186_() - center.f_82480_) < 1.5
                            && hit.get(i).add(p.m_20148_())) {
                        b.strike(p, 8f);
                        p.m_20254_(3);
                    }
                }
            }
        }
    }

    // ---- FIRE: meteor rain --------------------------------------------------------

    static final class MeteorRain extends Attack {
        /**
         * Impact points picked on the first tick; they include every fighter's position at that
         * moment.
         */
        private List<Vec3> spots;

        MeteorRain(int key) { super(key, 1, 60); }

        @Override public void tick(GolemBossEntity b, ServerLevel l, int t, @Nullable ServerPlayer target) {
            // Two marks per fighter, scattered 3 blocks, plus 4 random ones, or 7 when enraged.
            if (t == 0) { spots = marks(b, 2, b.enraged() ? 7 : 4, 3); b.sound(SoundEvents.f_11701_, 2f, 0.5f); }
            if (t < 32 && t % 3 == 0) for (var s : List.copyOf(spots)) BossFx.disk(l, WARN, s, 2.5);
            if (t >= 18 && t < 32) {
                // The falling effect descends from 16.8 blocks up at t = 18 to 1.2 at t = 31,
                // reaching the ground on impact tick 32.
                double h = (32 - t) * 1.2;
                for (var s : List.copyOf(spots)) {
                    BossFx.send(l, ParticleTypes.f_123744_, s.f_82479_, s.f_82480_ + h, s.f_82481_, 6, 0.3, 0.3, 0.3, 0.01);
                    BossFx.send(l, ParticleTypes.f_123755_, s.f_82479_, s.f_82480_ + h + 1, s.f_82481_, 2, 0.2, 0.2, 0.2, 0);
                }
            }
            if (t == 32) {
                for (var s : List.copyOf(spots)) {
                    BossFx.send(l, ParticleTypes.f_123813_, s.f_82479_, s.f_82480_ + 0.5, s.f_82481_, 2, 0.5, 0.2, 0.5, 0);
                    BossFx.send(l, ParticleTypes.f_123756_, s.f_82479_, s.f_82480_ + 0.5, s.f_82481_, 10, 1, 0.2, 1, 0);
                    for (ServerPlayer p : b.fighters()) {
                        // Each spot checks every fighter with no hit set, so a player within 2.7
                        // of two overlapping spots takes both hits. The 2.7 radius is a little
                        // wider than the 2.5 warning disk.
                        if (near(p, s, 2.7)) { b.strike(p, 10f); p.m_20254_(4); }
                    }
                }
                b.sound(SoundEvents.f_11913_, 2f, 0.8f);
            }
        }
    }

    // ---- FIRE / ICE: breath cone (24°, 14 blocks) ----------------------------------

    static final class Breath extends Attack {
        private final boolean ice;
        private Vec3 dir;

        /**
         * 62 ticks: 16 ticks showing the cone's edges, then 46 ticks of breath.
         */
        Breath(int key, boolean ice) { super(key, 3, 62); this.ice = ice; }

        @Override public void tick(GolemBossEntity b, ServerLevel l, int t, @Nullable ServerPlayer target) {
            // The direction is locked on the first tick and held through the telegraph. From t =
            // 17 it turns at most 0.02 rad per tick toward the target, about 0.9 rad over the rest
            // of the attack, so a player circling the boss can outrun it.
            if (t == 0) dir = toward(b, target);
            if (target != null && t > 16) dir = rotateToward(dir,
                    toward(b, target), 0.02);
            b.face(dir);
            // Half-angle of 24 degrees, so the cone is 48 degrees wide and 14 blocks long.
            double half = Math.toRadians(24), range = 14;
            if (t < 16) {
                if (t % 3 == 0) {
                    // Rotates dir by minus and plus half in the horizontal plane to draw the two
                    // edge lines of the cone.
                    for (double a : new double[] { -half, half }) {
                        Vec3 d = new Vec3(
                                dir.f_82479_ * Math.cos(a) - dir.f_82481_ * Math.sin(a), 0,
                                dir.f_82479_ * Math.sin(a) + dir.f_82481_ * Math.cos(a));
                        BossFx.line(l, WARN, b.feet().m_82520_(0, 0.1, 0), b.feet().m_82549_(d.m_82490_(range)).m_82520_(0, 0.1, 0), 0.6, 0);
                    }
                }
                return;
            }
            // Emission point 1.5 blocks ahead of the eye along the breath direction.
            Vec3 mouth = b.eye().m_82549_(dir.m_82490_(1.5));
            for (int i = 0; i < 8; i++) {
                // Random velocity along dir, scaled 0.6 to 1.1, with sideways jitter and a slight
                // downward bias, passed through send's three offset arguments.
                Vec3 v = dir.m_82490_(0.6 + b.m_217043_().m_188500_() * 0.5)
                        .m_82520_((b.m_217043_().m_188500_() - 0.5) * 0.5, -0.12 + (b.m_217043_().m_188500_() - 0.5) * 0.2,
                                (b.m_217043_().m_188500_() - 0.5) * 0.5);
                BossFx.send(l, ice ? ParticleTypes.f_175821_ : ParticleTypes.f_123744_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 0, v.f_82479_, v.f_82480_, v.f_82481_, 1);
            }
            if (t % 4 == 0) b.sound(ice ? SoundEvents.f_144204_ : SoundEvents.f_11874_, 1.2f, 0.6f);
            // Damage is checked every 5 ticks, up to 9 times over the breath phase.
            if (t % 5 == 0) {
                for (ServerPlayer p : b.fighters()) {
                    Vec3 to = p.m_20182_().m_82546_(b.m_20182_());
                    double d = to.m_165924_();
                    // Inside when the player is under 14 blocks and over 0.1 from the boss, where
                    // a direction exists, when the angle between the flattened offset and dir is
                    // under 24 degrees, and when p.m_142582_(b) holds.
                    if (d < range && d > 0.1
                            && Math.acos(Math.max(-1, Math.min(1, flat(to).m_82526_(dir)))) < half
                            && p.m_142582_(b)) {
                        b.strike(p, ice ? 4f : 5f);
                        // Ice freezes for 60; fire passes 4 to m_20254_ instead.
                        if (ice) IceBlockItem.freeze(p, 60); else p.m_20254_(4);
                    }
                }
            }
        }
    }

    // ---- WATER: Tsunami wall + Geysers ------------------------------------------------

    /** A 7-wide wall of water sweeping across the arena. */
    static final class Tsunami extends Attack {
        /**
         * start and dir are fixed on the first tick; front is how far the wall has travelled from
         * start.
         */
        private Vec3 start, dir;
        private double front;
        private final Set<UUID> hit = new HashSet<>();

        /**
         * 75 ticks: 28 of lane telegraph, then the wall advances.
         */
        Tsunami(int key) { super(key, 3, 75); }

        @Override public void tick(GolemBossEntity b, ServerLevel l, int t, @Nullable ServerPlayer target) {
            final double width = 7, length = 40;
            if (t == 0) {
                dir = toward(b, target);
                // start just behind the boss
                start = b.feet().m_82546_(dir.m_82490_(2.0));
                b.face(dir);
                b.sound(SoundEvents.f_11880_, 1.5f, 0.7f);
            }
            if (t < 28) {
                if (t % 3 == 0) BossFx.lane(l, WARN, start, start.m_82549_(dir.m_82490_(length)), width);
                return;
            }
            // Sent once when the wall starts, with the heading, width, per-tick speed of 0.95,
            // length, and a lifetime of (int)(40 / 0.95) + 8 = 50 ticks.
            if (t == 28) ModNetwork.fx(l, new ModNetwork.Fx(
                    1, start.f_82479_, start.f_82480_, start.f_82481_, (float) Math.atan2(dir.f_82481_, dir.f_82479_), (float) width, 0.95f,
                    (float) length, (int) (length / 0.95) + 8, -1));
            // Grows by 0.95 each tick from t = 28. It passes 40 on the 43rd step, at t = 70, after
            // which tick returns early for the last ticks.
            front += 0.95;
            if (front > length) return;
            // Horizontal perpendicular to dir, used to measure distance across the lane.
            Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
            Vec3 c = start.m_82549_(dir.m_82490_(front));
            for (double s = -width / 2; s <= width / 2; s += 1.4) {
                BossFx.send(l, ParticleTypes.f_123769_, c.f_82479_ + side.f_82479_ * s, c.f_82480_ + 3, c.f_82481_ + side.f_82481_ * s, 2, 0.3, 0.2, 0.3, 0);
            }
            if (t % 6 == 0) b.sound(SoundEvents.f_11917_, 1.5f, 0.6f);
            for (ServerPlayer p : b.fighters()) {
                Vec3 rel = p.m_20182_().m_82546_(start);
                // Splits the player's offset from start into the part along the travel direction
                // and the part across it.
                double along = rel.f_82479_ * dir.f_82479_ + rel.f_82481_ * dir.f_82481_;
                double across = rel.f_82479_ * side.f_82479_ + rel.f_82481_ * side.f_82481_;
                // Hit when within 1.3 of the front, inside the 7-wide lane, and below 3.5 blocks
                // above start. The hit set limits each player to one hit.
                if (Math.abs(along - front) < 1.3 && Math.abs(across) < width / 2 && p.m_20186_() < start.f_82480_ + 3.5
                        && hit.add(p.m_20148_())) {
                    b.strike(p, 9f);
                    launch(p, dir.m_82490_(1.8), 0.5);
                }
            }
        }
    }

    /**
     * Water spouts from marked floor spots: 25 ticks of warning, an eruption on tick 25 that can
     * hit until tick 29, and spray until tick 39. The remaining ticks up to 55 are idle.
     */
    static final class Geysers extends Attack {
        private List<Vec3> spots;
        private final Set<UUID> hit = new HashSet<>();

        Geysers(int key) { super(key, 1, 55); }

        @Override public void tick(GolemBossEntity b, ServerLevel l, int t, @Nullable ServerPlayer target) {
            // One unscattered mark under each fighter plus 3 random ones, or 6 when enraged.
            if (t == 0) { spots = marks(b, 1, b.enraged() ? 6 : 3, 0); b.sound(SoundEvents.f_11774_, 2f, 0.6f); }
            if (t < 25) {
                for (var s : List.copyOf(spots)) {
                    if (t % 3 == 0) BossFx.disk(l, WARN, s, 2.0);
                    BossFx.send(l, ParticleTypes.f_123772_, s.f_82479_, s.f_82480_ + 0.3, s.f_82481_, 2, 0.8, 0.1, 0.8, 0);
                }
            } else if (t < 40) {
                for (var s : List.copyOf(spots)) {
                    // The client effect is sent once per spot, on the first eruption tick only.
                    if (t == 25) {
                        ModNetwork.fx(l, new ModNetwork.Fx(
                                2, s.f_82479_, s.f_82480_, s.f_82481_, 1.3f, 7f, 0f, 0f, 15, -1));
                    }
                    BossFx.send(l, ParticleTypes.f_123769_, s.f_82479_, s.f_82480_ + 6.5, s.f_82481_, 4, 0.8, 0.3, 0.8, 0);
                    for (ServerPlayer p : b.fighters()) {
                        // Damage is possible only on ticks 25 to 29, while the spray continues to
                        // 39. The set allows one hit per player across all spots.
                        if (t < 30 && near(p, s, 2.1) && hit.add(p.m_20148_())) {
                            b.strike(p, 7f);
                            // Throws the player straight up by 1.4 with no horizontal push.
                            launch(p, Vec3.f_82478_, 1.4);
                        }
                    }
                }
                if (t == 25) b.sound(SoundEvents.f_12278_, 2f, 0.6f);
            }
        }
    }

    /** Pulls every player toward the boss, then blasts everyone within 5.5 blocks outward. */
    static final class Whirlpool extends Attack {
        /**
         * 80 ticks: 62 of pull, the blast on tick 62, then idle.
         */
        Whirlpool(int key) { super(key, 3, 80); }

        @Override public void tick(GolemBossEntity b, ServerLevel l, int t, @Nullable ServerPlayer target) {
            // Re-read every tick, so the pull and the blast follow the boss if it moves.
            Vec3 c = b.feet();
            if (t == 0) ModNetwork.fx(l, new ModNetwork.Fx(
                    4, c.f_82479_, c.f_82480_, c.f_82481_, 12f, 0f, 0f, 0f, 64, -1));
            if (t < 62) {
                for (ServerPlayer p : b.fighters()) {
                    // Adds 0.055 per tick toward the boss to every fighter, at any distance, for
                    // 62 ticks. Because it accumulates on their existing motion, players must keep
                    // walking away to stay out.
                    Vec3 pull = flat(c.m_82546_(p.m_20182_()));
                    p.m_20256_(p.m_20184_().m_82549_(pull.m_82490_(0.055)));
                    p.f_19864_ = true;
                }
                // The blast radius appears only from t = 40, 22 ticks before the blast.
                if (t >= 40 && t % 3 == 0) BossFx.disk(l, WARN, c, 5.5);
                if (t % 10 == 0) b.sound(SoundEvents.f_12648_, 2f, 0.6f);
                return;
            }
            if (t == 62) {
                b.sound(SoundEvents.f_11913_, 2f, 0.7f);
                BossFx.send(l, ParticleTypes.f_123769_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 200, 4, 0.5, 4, 0.2);
                for (ServerPlayer p : b.fighters()) {
                    // 12 damage to players within 5.5 of the boss, thrown outward 1.4 and up 0.7.
                    if (near(p, c, 5.5)) {
                        b.strike(p, 12f);
                        launch(p, flat(p.m_20182_().m_82546_(c)).m_82490_(1.4), 0.7);
                    }
                }
            }
        }
    }

    // ---- THUNDER / REDSTONE: laser + lightning strikes ---------------------------------

    /**
     * A tracking beam: a long aimed telegraph, then a slowly turning laser. The redstone
     * form toggles the arena cover on while it is active.
     */
    static final class Laser extends Attack {
        /**
         * Chooses the redstone colours and drives the arena cover in this variant.
         */
        private final boolean red;
        private Vec3 dir;

        /**
         * 80 ticks: 40 of charge, 36 of firing, then 4 idle.
         */
        Laser(int key, boolean red) { super(key, 2, 80); this.red = red; }

        @Override public void tick(GolemBossEntity b, ServerLevel l, int t, @Nullable ServerPlayer target) {
            // Both particle options are rebuilt every tick from red.
            DustParticleOptions beam = red
                    ? new DustParticleOptions(new Vector3f(1f, 0.05f, 0.05f), 2.5f)
                    : new DustParticleOptions(new Vector3f(0.75f, 0.55f, 1f), 2.5f);
            DustParticleOptions aim = red
                    ? new DustParticleOptions(new Vector3f(1f, 0.3f, 0.3f), 0.7f)
                    : new DustParticleOptions(new Vector3f(0.85f, 0.75f, 1f), 0.7f);
            Vec3 from = b.eye();
            if (t == 0) {
                // Aims at target.m_146892_() from the eye, or at the boss's own vector with no
                // target.
                dir = target != null ? target.m_146892_().m_82546_(from).m_82541_() : b.m_20154_();
                b.sound(SoundEvents.f_11739_, 2f, red ? 0.6f : 1.4f);
                // Paired with end, which sets the cover back to false.
                if (red && b.arena() != null) ArenaBuilder.setCover(l, b.arena(), true);
            }
            // track quickly during the charge, hold briefly, then follow slowly while firing
            if (t < 34 && target != null) dir = rotateToward(dir, target.m_146892_().m_82546_(from).m_82541_(), 0.12);
            else if (t >= 40 && target != null) dir = rotateToward(dir,
                    target.m_146892_().m_82546_(from).m_82541_(), b.enraged() ? 0.018 : 0.012);
            b.face(dir);
            // The beam end comes from BossFx.beamEnd with a reach of 45 and the boss passed in.
            Vec3 end = BossFx.beamEnd(l, from, dir, 45, b);

            if (t < 40) {                       // charge up
                BossFx.send(l, red ? beam : ParticleTypes.f_175830_, from.f_82479_, from.f_82480_, from.f_82481_, 3, 0.8, 0.8, 0.8, 0.02);
                // The aim line is drawn every 2 ticks until t = 30, then every 4, which makes it
                // flicker as a cue in the last ticks before firing.
                if (t % 2 == 0 && (t < 30 || t % 4 == 0)) BossFx.line(l, aim, from, end, 0.5, 0);
                // Pitch rises from 0.5 at t = 0 to 1.64 at t = 38.
                if (t % 8 == 0) b.sound(SoundEvents.f_11737_, 1.5f, 0.5f + t * 0.03f);
                return;
            }
            if (t < 76) {                       // firing: dust beam + damage
                BossFx.line(l, beam, from, end, 0.35, 0.05);
                if (!red) BossFx.line(l, ParticleTypes.f_175830_, from, end, 1.0, 0.15);
                BossFx.send(l, ParticleTypes.f_123756_, end.f_82479_, end.f_82480_, end.f_82481_, 1, 0.1, 0.1, 0.1, 0);
                // Hits are tested every 4 ticks from 40 to 72, which is 9 checks, so a player held
                // in the beam the whole time takes up to 54 damage.
                if (t % 4 == 0) {
                    b.sound(red ? SoundEvents.f_11702_ : SoundEvents.f_12089_, 1.2f, 1.6f);
                    // line test against the whole beam
                    for (ServerPlayer p : b.fighters()) {
                        // Tested against the whole segment from eye to end with a 1.1 allowance.
                        if (BossFx.inBeam(p, from, end, 1.1)) b.strike(p, 6f);
                    }
                }
            }
        }

        /**
         * Sets the cover back off; paired with the setCover(true) on tick 0.
         */
        @Override public void end(GolemBossEntity b, ServerLevel l) {
            if (red && b.arena() != null) ArenaBuilder.setCover(l, b.arena(), false);
        }
    }

    /** Lightning strikes telegraphed on and around every player, landing after 25 ticks. */
    static final class Strikes extends Attack {
        /**
         * Strike points picked on the first tick; each fighter gets one mark at their position.
         */
        private List<Vec3> spots;

        Strikes(int key) { super(key, 1, 50); }

        @Override public void tick(GolemBossEntity b, ServerLevel l, int t, @Nullable ServerPlayer target) {
            // Two marks per fighter scattered 2.5 blocks, plus 3 random ones or 6 when enraged.
            if (t == 0) { spots = marks(b, 2, b.enraged() ? 6 : 3, 2.5); b.sound(SoundEvents.f_12521_, 1.5f, 1.2f); }
            if (t < 25) {
                for (var s : List.copyOf(spots)) {
                    if (t % 3 == 0) BossFx.ring(l, WARN, s, 2, 0.4);
                    BossFx.send(l, ParticleTypes.f_175830_, s.f_82479_, s.f_82480_ + 0.2, s.f_82481_, 2, 0.8, 0.1, 0.8, 0.05);
                }
            } else if (t == 25) {
                for (var s : List.copyOf(spots)) {
                    // The bolt is only created if the factory returns non-null. Damage below comes
                    // from b.strike, not from the bolt entity.
                    var bolt = EntityType.f_20465_.m_20615_(l);
                    if (bolt != null) { bolt.m_6027_(s.f_82479_, s.f_82480_, s.f_82481_); bolt.m_20874_(true);
                        bolt.getPersistentData().m_128379_("MBVisual", true); l.m_7967_(bolt); }
                    // There is no hit set, so a player within 2.1 of two strike points is hit by
                    // both.
                    for (ServerPlayer p : b.fighters()) if (near(p, s, 2.1)) b.strike(p, 10f);
                }
            }
        }
    }

    /**
     * A dash along a fixed line: 22 ticks of lane warning, then the boss is moved along the path,
     * hitting and knocking aside players it passes. The electric form moves faster and uses other
     * effects and damage.
     */
    static final class Charge extends Attack {
        private final boolean electric;
        private Vec3 dir, start;
        private double length;
        private final Set<UUID> hit = new HashSet<>();

        /**
         * 58 ticks, far more than either dash needs; the spare ticks are idle.
         */
        Charge(int key, boolean electric) { super(key, 5, 58); this.electric = electric; }

        @Override public void tick(GolemBossEntity b, ServerLevel l, int t, @Nullable ServerPlayer target) {
            if (t == 0) {
                dir = toward(b, target);
                start = b.feet();
                // Measured 1.2 above the feet, with a reach of 26 from BossFx.beamEnd. Subtracting
                // 1.8 stops the boss short of whatever ended that line, and the value is clamped
                // to zero.
                Vec3 end = BossFx.beamEnd(l, start.m_82520_(0, 1.2, 0), dir, 26, b);
                length = Math.max(0, end.m_82546_(start.m_82520_(0, 1.2, 0)).m_165924_() - 1.8);
                b.face(dir);
                b.sound(electric ? SoundEvents.f_11739_ : SoundEvents.f_12363_, 2f, 0.7f);
            }
            if (t < 22) {
                // The lane is drawn 2 blocks longer than the dash and 3.5 wide.
                if (t % 3 == 0) BossFx.lane(l, WARN, start, start.m_82549_(dir.m_82490_(length + 2)), 3.5);
                if (electric) BossFx.send(l, ParticleTypes.f_175830_, b.m_20185_(), b.m_20186_() + 2, b.m_20189_(), 4, 1, 1.5, 1, 0.05);
                return;
            }
            double speed = electric ? 2.2 : 1.3;
            // At most 26 - 1.8 = 24.2 blocks: the electric dash covers that in 11 ticks at 2.2 per
            // tick, the other in 19 ticks at 1.3.
            double traveled = (t - 22) * speed;
            if (traveled > length) return;
            Vec3 c = start.m_82549_(dir.m_82490_(traveled));
            // The position is set directly each tick, and the motion is zeroed so it does not
            // drift the boss off the scripted path.
            b.m_6034_(c.f_82479_, c.f_82480_, c.f_82481_);
            b.m_20256_(Vec3.f_82478_);
            BossFx.send(l, electric ? ParticleTypes.f_175830_
                    : new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50074_.m_49966_()),
                    c.f_82479_, c.f_82480_ + 1, c.f_82481_, 12, 0.8, 0.8, 0.8, 0.1);
            if (t % 3 == 0) b.sound(electric ? SoundEvents.f_12089_ : SoundEvents.f_12361_, 1.5f, 0.8f);
            for (ServerPlayer p : b.fighters()) {
                // The set limits each player to one hit per dash.
                if (p.m_20270_(b) < 2.6 && hit.add(p.m_20148_())) {
                    b.strike(p, electric ? 10f : 12f);
                    // launch to the side, away from the path
                    Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
                    // Sign of the player's offset along the side vector, so they are thrown to
                    // whichever side they are on; an exact 0 is sent to the positive side.
                    double s = Math.signum(p.m_20182_().m_82546_(c).m_82526_(side));
                    launch(p, dir.m_82490_(1.2).m_82549_(side.m_82490_((s == 0 ? 1 : s) * 1.0)), 0.6);
                }
            }
        }
    }

    // ---- GOLD: spikes + coins ---------------------------------------------------------------

    /** Gold columns erupt from a checkerboard of floor tiles: one parity, then the other. */
    static final class GoldSpikes extends Attack {
        /**
         * One hit set per parity wave, so a player can be hit once by each.
         */
        private final Set<UUID> hitA = new HashSet<>();
        private final Set<UUID> hitB = new HashSet<>();
        /**
         * Edge length of a tile in blocks; mark centres lie 4 blocks apart.
         */
        private static final int TILE = 4;

        GoldSpikes(int key) { super(key, 1, 80); }

        /** Visits every tile of one checkerboard parity across the floor. */
        private void each(GolemBossEntity b, int parity, BiConsumer<Vec3, Integer> f) {
            // Tiles lie on an 11 by 11 grid from -20 to +20 blocks around the arena centre, and
            // only those within 18.5 of it are visited. (x + z) & 1 gives 0 or 1 even for negative
            // sums: -3 & 1 is 1, whereas -3 % 2 is -1 and would match neither parity.
            Vec3 c = b.arenaCenter();
            int n = 5;
            for (int x = -n; x <= n; x++) for (int z = -n; z <= n; z++) {
                if (((x + z) & 1) != parity) continue;
                Vec3 s = new Vec3(
                        c.f_82479_ + x * TILE, b.floorY(), c.f_82481_ + z * TILE);
                if (s.m_82546_(c).m_165924_() < 18.5) f.accept(s, x * 31 + z);
            }
        }

        private void outline(ServerLevel l, Vec3 s) {
            // Half-size 1.8, just inside the tile's 2-block half-width so adjacent outlines stay
            // apart.
            BossFx.square(l, WARN, s, TILE / 2.0 - 0.2);
        }

        private void erupt(GolemBossEntity b, ServerLevel l, Vec3 s, Set<UUID> hit) {
            var gold = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50074_.m_49966_());
            for (double hh = 0.2; hh < 2.8; hh += 0.6) {
                BossFx.send(l, gold, s.f_82479_, s.f_82480_ + hh, s.f_82481_, 6, 1.2, 0.2, 1.2, 0.1);
            }
            BossFx.send(l, ParticleTypes.f_123810_, s.f_82479_, s.f_82480_ + 1.5, s.f_82481_, 2, 1.0, 0.8, 1.0, 0.02);
            // columns cover exactly the tile they rise from
            for (ServerPlayer p : b.fighters()) {
                Vec3 rel = p.m_20182_().m_82546_(s);
                // The hit box is the full 4 by 4 square of the tile, within 2 blocks vertically.
                if (Math.abs(rel.f_82479_) < TILE / 2.0 && Math.abs(rel.f_82481_) < TILE / 2.0
                        && Math.abs(rel.f_82480_) < 2 && hit.add(p.m_20148_())) {
                    b.strike(p, 9f);
                    launch(p, Vec3.f_82478_, 0.9);
                }
            }
        }

        @Override public void tick(GolemBossEntity b, ServerLevel l, int t, @Nullable ServerPlayer target) {
            if (t == 0) b.sound(SoundEvents.f_11668_, 1.5f, 0.5f);
            // Timeline: parity 0 is outlined every 4 ticks until 27 and erupts on 28 to 33. Parity
            // 1 is outlined from 36 to 61 and erupts on 62 to 67. Standing on the opposite colour
            // dodges each wave.
            if (t < 28 && t % 4 == 0) each(b, 0, (s, i) -> outline(l, s));
            if (t >= 28 && t < 34) {
                // Erupting on six consecutive ticks catches players who step in late, while hitA
                // keeps it to one hit per player.
                each(b, 0, (s, i) -> erupt(b, l, s, hitA));
                if (t == 28) b.sound(SoundEvents.f_11669_, 2f, 0.6f);
            }
            if (t >= 36 && t < 62 && t % 4 == 0) each(b, 1, (s, i) -> outline(l, s));
            if (t >= 62 && t < 68) {
                each(b, 1, (s, i) -> erupt(b, l, s, hitB));
                if (t == 62) b.sound(SoundEvents.f_11669_, 2f, 0.6f);
            }
        }
    }

    /** Three volleys of coins lobbed in arcs onto marked spots around the players. */
    static final class Coins extends Attack {
        /**
         * Each entry holds the start point, the landing point, and the throw tick stored in the x
         * of a third vector.
         */
        private final List<Vec3[]> coins = new ArrayList<>();

        Coins(int key) { super(key, 3, 70); }

        @Override public void tick(GolemBossEntity b, ServerLevel l, int t, @Nullable ServerPlayer target) {
            // Volleys at ticks 0, 16 and 32; the last one lands at 56, inside the 70-tick
            // duration.
            if (t == 0 || t == 16 || t == 32) {
                for (var s : marks(b, 2, b.enraged() ? 3 : 1, 2.5)) {
                    // Each coin starts from the boss's eye position at the moment of the throw.
                    coins.add(new Vec3[] { b.eye(), s, new Vec3(t, 0, 0) });
                }
                b.sound(SoundEvents.f_11676_, 2f, 0.6f);
            }
            var gold = new ItemParticleOption(ParticleTypes.f_123752_,
                    new ItemStack(Items.f_42587_));
            for (var c : coins) {
                // Coins are updated from the throw tick for 27 ticks, until age 26.
                int age = t - (int) c[2].f_82479_;
                if (age < 0 || age > 26) continue;
                if (age < 24 && age % 3 == 0) BossFx.disk(l, WARN, c[1], 1.4);
                // k is the fraction of the flight done. The position blends start to target by k
                // and adds an arc of sin(k*pi)*6, which peaks 6 blocks up at age 12.
                double k = Math.min(1, age / 24.0);
                Vec3 pos = c[0].m_82549_(c[1].m_82546_(c[0]).m_82490_(k))
                        .m_82520_(0, Math.sin(k * Math.PI) * 6, 0);
                BossFx.send(l, gold, pos.f_82479_, pos.f_82480_, pos.f_82481_, 3, 0.1, 0.1, 0.1, 0);
                BossFx.send(l, ParticleTypes.f_175828_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.05, 0.05, 0.05, 0);
                // Landing at age 24. Ages 25 and 26 keep the coin at the target because k is
                // capped at 1.
                if (age == 24) {
                    BossFx.send(l, gold, c[1].f_82479_, c[1].f_82480_ + 0.3, c[1].f_82481_, 15, 0.4, 0.2, 0.4, 0.1);
                    b.sound(SoundEvents.f_11794_, 1f, 1.5f);
                    // There is no hit set, so each coin within 1.6 strikes separately.
                    for (ServerPlayer p : b.fighters()) if (near(p, c[1], 1.6)) b.strike(p, 6f);
                }
            }
        }
    }

    // ---- ICE: ice lines + hail ---------------------------------------------------------

    /** Radial lines of ice spikes erupting outward from the boss, nearest first. */
    static final class IceLines extends Attack {
        /**
         * One set for every spike of every line, so a player is hit at most once per attack.
         */
        private final Set<UUID> hit = new HashSet<>();
        private Vec3 center;
        private double base;

        IceLines(int key) { super(key, 4, 70); }

        @Override public void tick(GolemBossEntity b, ServerLevel l, int t, @Nullable ServerPlayer target) {
            if (t == 0) {
                center = b.feet();
                Vec3 d = toward(b, target);
                base = Math.atan2(d.f_82481_, d.f_82479_);
                b.sound(SoundEvents.f_11983_, 2f, 0.5f);
            }
            int lines = b.enraged() ? 12 : 8;
            for (int line = 0; line < lines; line++) {
                // Lines are spread evenly around the boss: 45 degrees apart with 8 lines, 30 with
                // 12.
                double ang = base + line * Math.PI * 2 / lines;
                for (int i = 1; i <= 12; i++) {
                    // Spikes sit 1.5 blocks apart from 3 to 19.5 blocks out.
                    double r = 1.5 + i * 1.5;
                    Vec3 s = new Vec3(
                            center.f_82479_ + Math.cos(ang) * r, center.f_82480_, center.f_82481_ + Math.sin(ang) * r);
                    // Spike i starts warning on tick i and erupts on tick 22 + 2i. The first ring
                    // goes up at 24 and the twelfth at 46, so the eruption ripples outward one
                    // ring every 2 ticks.
                    int warnAt = i, eruptAt = 22 + i * 2;
                    if (t >= warnAt && t < eruptAt && t % 2 == 0) {
                        BossFx.send(l, BossAttacks.WARN, s.f_82479_, s.f_82480_ + 0.1, s.f_82481_, 1, 0.2, 0, 0.2, 0);
                        BossFx.send(l, ParticleTypes.f_175821_, s.f_82479_, s.f_82480_ + 0.2, s.f_82481_, 1, 0.2, 0, 0.2, 0);
                    }
                    if (t == eruptAt) {
                        RandomSource rnd = b.m_217043_();
                        // The client effect gets random size, rotation and tilt values per spike.
                        ModNetwork.fx(l, new ModNetwork.Fx(
                                0, s.f_82479_, s.f_82480_, s.f_82481_, 1.8f + rnd.m_188501_() * 1.2f, rnd.m_188501_() * 6.28f,
                                0.1f + rnd.m_188501_() * 0.3f, 0f, 40, -1));
                        BossFx.send(l, new BlockParticleOption(ParticleTypes.f_123794_,
                                Blocks.f_50354_.m_49966_()), s.f_82479_, s.f_82480_ + 0.3, s.f_82481_, 6, 0.3, 0.2, 0.3, 0.1);
                        for (ServerPlayer p : b.fighters()) {
                            if (near(p, s, 1.1) && hit.add(p.m_20148_())) {
                                b.strike(p, 8f);
                                IceBlockItem.freeze(p, 60);
                                launch(p, Vec3.f_82478_, 0.8);
                            }
                        }
                        if (line == 0 && i % 3 == 0) b.sound(SoundEvents.f_11986_, 1.5f, 0.6f);
                    }
                }
            }
        }
    }

    /**
     * Two waves of hail on marked spots: the first marked at tick 0 and landing at 25, the second
     * marked at tick 30 from fighters' positions then and landing at 55.
     */
    static final class Hail extends Attack {
        private List<Vec3> first, second;

        Hail(int key) { super(key, 1, 70); }

        /**
         * dt is the time since this wave began. Disks show from 0 to 24, the falling effect
         * descends from 11.7 blocks at dt 12 to 0.9 at 24, and the hit lands at dt 25.
         */
        private void wave(GolemBossEntity b, ServerLevel l, List<Vec3> spots, int t, int start) {
            int dt = t - start;
            if (dt >= 0 && dt < 25 && dt % 3 == 0) for (var s : spots) BossFx.disk(l, WARN, s, 1.8);
            if (dt >= 12 && dt < 25) {
                double h = (25 - dt) * 0.9;
                for (var s : spots) BossFx.send(l, ParticleTypes.f_175821_, s.f_82479_, s.f_82480_ + h, s.f_82481_, 5, 0.3, 0.3, 0.3, 0);
            }
            if (dt == 25) {
                for (var s : spots) {
                    BossFx.send(l, new BlockParticleOption(ParticleTypes.f_123794_,
                            Blocks.f_50568_.m_49966_()), s.f_82479_, s.f_82480_ + 0.5, s.f_82481_, 20, 0.6, 0.3, 0.6, 0.1);
                    // Each spot strikes separately, with no hit set, then applies the f_19597_
                    // effect for 60 ticks at amplifier 1.
                    for (ServerPlayer p : b.fighters()) if (near(p, s, 1.9)) {
                        b.strike(p, 7f);
                        p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
                    }
                }
                b.sound(SoundEvents.f_11983_, 2f, 0.7f);
            }
        }

        @Override public void tick(GolemBossEntity b, ServerLevel l, int t, @Nullable ServerPlayer target) {
            if (t == 0) { first = marks(b, 2, b.enraged() ? 6 : 4, 3); b.sound(SoundEvents.f_144200_, 2f, 0.5f); }
            // The second wave is picked at t = 30 rather than at the start, so it follows where
            // players moved after dodging the first.
            if (t == 30) second = marks(b, 2, b.enraged() ? 6 : 4, 3);
            wave(b, l, first, t, 0);
            // second stays null until t = 30, so the guard skips it before then.
            if (second != null) wave(b, l, second, t, 30);
        }
    }

    // ---- REDSTONE: mines + circuit -------------------------------------------------------

    static final class Mines extends Attack {
        /**
         * Three marks per fighter, scattered 3.5 blocks, plus 3 random ones or 6 when enraged, all
         * detonating together on tick 45.
         */
        private List<Vec3> spots;

        Mines(int key) { super(key, 1, 60); }

        @Override public void tick(GolemBossEntity b, ServerLevel l, int t, @Nullable ServerPlayer target) {
            if (t == 0) { spots = marks(b, 3, b.enraged() ? 6 : 3, 3.5); b.sound(SoundEvents.f_11798_, 2f, 0.6f); }
            if (t < 45) {
                // Pulses come at 0, 8, 16, 24, then 28, 32, 36, then 38, 40, 42, 44, each with a
                // rising pitch of 1 + 0.02t.
                int period = t < 25 ? 8 : t < 38 ? 4 : 2;     // they visibly tick faster
                if (t % period == 0) {
                    for (var s : List.copyOf(spots)) {
                        BossFx.disk(l, WARN, s, 2.2);
                        BossFx.send(l, RedstoneBlockItem.RED, s.f_82479_, s.f_82480_ + 0.3, s.f_82481_, 6, 0.1, 0.1, 0.1, 0);
                    }
                    b.sound(SoundEvents.f_12444_, 1f, 1f + t * 0.02f);
                }
            } else if (t == 45) {
                for (var s : List.copyOf(spots)) {
                    BossFx.send(l, ParticleTypes.f_123813_, s.f_82479_, s.f_82480_ + 0.5, s.f_82481_, 1, 0, 0, 0, 0);
                    BossFx.send(l, RedstoneBlockItem.RED, s.f_82479_, s.f_82480_ + 0.5, s.f_82481_, 30, 1.2, 0.4, 1.2, 0);
                    // There is no hit set, so a player within 2.3 of several mines is hit by each,
                    // thrown away from that mine's centre.
                    for (ServerPlayer p : b.fighters()) if (near(p, s, 2.3)) {
                        b.strike(p, 9f);
                        launch(p, flat(p.m_20182_().m_82546_(s)).m_82490_(1.0), 0.5);
                    }
                }
                b.sound(SoundEvents.f_11913_, 2f, 1f);
            }
        }
    }

    /** Parallel energy lanes across the arena, first along X, then along Z. */
    static final class Circuit extends Attack {
        /**
         * One set for the lanes along X and one for those along Z, so a player can be hit once by
         * each set.
         */
        private final Set<UUID> hitA = new HashSet<>();
        private final Set<UUID> hitB = new HashSet<>();
        /**
         * Shifts every lane by the same random amount each run, so the lanes do not always fall in
         * the same places.
         */
        private int offset;

        Circuit(int key) { super(key, 4, 80); }

        /**
         * Five candidate lanes 8 blocks apart, clipped to a circle of radius 19. A lane at offset
         * 8 runs sqrt(361 - 64) = 17.2 blocks each way from the centre line.
         */
        private void lanes(GolemBossEntity b, ServerLevel l, boolean alongX, boolean zap, Set<UUID> hit) {
            Vec3 c = b.arenaCenter();
            double r = 19;
            for (int k = -2; k <= 2; k++) {
                double o = k * 8 + offset;
                // Drops lanes too near the circle's edge. With offset 3, k = 2 gives 19 and is
                // skipped, while k = -2 gives -13 and is kept.
                if (Math.abs(o) > r - 1) continue;
                double half = Math.sqrt(Math.max(0, r * r - o * o));
                Vec3 from = alongX
                        ? new Vec3(c.f_82479_ - half, b.floorY(), c.f_82481_ + o)
                        : new Vec3(c.f_82479_ + o, b.floorY(), c.f_82481_ - half);
                Vec3 to = alongX
                        ? new Vec3(c.f_82479_ + half, b.floorY(), c.f_82481_ + o)
                        : new Vec3(c.f_82479_ + o, b.floorY(), c.f_82481_ + half);
                if (!zap) {
                    BossFx.lane(l, WARN, from, to, 3);
                } else {
                    BossFx.line(l, RedstoneBlockItem.RED, from.m_82520_(0, 0.3, 0), to.m_82520_(0, 0.3, 0), 0.4, 0.6);
                    BossFx.line(l, ParticleTypes.f_175830_, from.m_82520_(0, 0.6, 0), to.m_82520_(0, 0.6, 0), 1.2, 0.8);
                    for (ServerPlayer p : b.fighters()) {
                        // Only the distance across the lane is tested, not the position along it,
                        // so the whole infinite line strikes, not just the drawn chord.
                        double lateral = alongX ? p.m_20189_() - (c.f_82481_ + o) : p.m_20185_() - (c.f_82479_ + o);
                        if (Math.abs(lateral) < 1.6 && Math.abs(p.m_20186_() - b.floorY()) < 2.5
                                && hit.add(p.m_20148_())) {
                            b.strike(p, 8f);
                            p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2));
                        }
                    }
                }
            }
        }

        @Override public void tick(GolemBossEntity b, ServerLevel l, int t, @Nullable ServerPlayer target) {
            // Timeline: lanes along X are warned every 3 ticks until 27 and zap on 28 to 33. Those
            // along Z are warned from 38 to 63 and zap on 64 to 69. Nothing happens on 34 to 37.
            if (t == 0) { offset = b.m_217043_().m_188503_(8) - 4; b.sound(SoundEvents.f_11762_, 2f, 0.5f); }
            if (t < 28 && t % 3 == 0) lanes(b, l, true, false, hitA);
            else if (t >= 28 && t < 34) { lanes(b, l, true, true, hitA); if (t == 28) b.sound(SoundEvents.f_12089_, 2f, 1.2f); }
            else if (t >= 38 && t < 64 && t % 3 == 0) lanes(b, l, false, false, hitB);
            else if (t >= 64 && t < 70) { lanes(b, l, false, true, hitB); if (t == 64) b.sound(SoundEvents.f_12089_, 2f, 1.2f); }
        }
    }

    // ---- TNT ---------------------------------------------------------------------------------

    /** Shared blast: particles grow with the radius, every player inside that radius
     *  takes the hit and is thrown outward from the centre. */
    private static void boom(GolemBossEntity b, ServerLevel l, Vec3 s, double radius, float damage) {
        // Used by CarpetBomb and MegaBomb. Radii over 4 use the other particle type and fewer of
        // them. The push grows with the radius: 0.9 + 0.23 = 1.13 at 2.3, and 1.7 at 8. There is
        // no hit set, so the caller decides how often it runs.
        BossFx.send(l, radius > 4 ? ParticleTypes.f_123812_ : ParticleTypes.f_123813_,
                s.f_82479_, s.f_82480_ + 0.5, s.f_82481_, radius > 4 ? 2 : 3, radius * 0.3, 0.3, radius * 0.3, 0);
        BossFx.send(l, ParticleTypes.f_123755_, s.f_82479_, s.f_82480_ + 0.8, s.f_82481_, (int) (radius * 6), radius * 0.4, 0.4, radius * 0.4, 0.02);
        for (ServerPlayer p : b.fighters()) {
            if (near(p, s, radius)) {
                b.strike(p, damage);
                launch(p, flat(p.m_20182_().m_82546_(s)).m_82490_(0.9 + radius * 0.1), 0.6);
            }
        }
    }

    /** Rows of blasts marching away from the boss toward the target. */
    static final class CarpetBomb extends Attack {
        /**
         * Blast points in the order they were generated: every row's spot at one distance comes
         * before the next distance.
         */
        private final List<Vec3> spots = new ArrayList<>();

        CarpetBomb(int key) { super(key, 3, 75); }

        @Override public void tick(GolemBossEntity b, ServerLevel l, int t, @Nullable ServerPlayer target) {
            if (t == 0) {
                Vec3 dir = toward(b, target);
                Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
                // Rows sit 4 blocks apart across the line: one row at offset 0, or three at -4, 0
                // and 4 when enraged.
                int rows = b.enraged() ? 3 : 1;
                for (int i = 1; i <= 10; i++) for (int r = 0; r < rows; r++) {
                    double off = (r - (rows - 1) / 2.0) * 4;
                    // Ten steps 2.8 blocks apart along the direction, from 2.8 to 28 blocks from
                    // the boss.
                    spots.add(b.feet().m_82549_(dir.m_82490_(i * 2.8)).m_82549_(side.m_82490_(off)));
                }
                b.sound(SoundEvents.f_12512_, 2f, 0.6f);
            }
            // each row detonates in sequence as the volley marches out
            for (int i = 0; i < spots.size(); i++) {
                var s = spots.get(i);
                // spots.size() / 10 equals the row count, so the spots at one distance share a
                // time. With 3 rows, index 7 is 7 / 3 = 2 and blasts at 22 + 8 = 30; the tenth
                // step blasts at 22 + 9 * 4 = 58.
                int at = 22 + (i / (spots.size() / 10)) * 4;
                // Each spot's warning disk shows until its own blast tick.
                if (t < at && t % 3 == 0) BossFx.disk(l, WARN, s, 2.0);
                if (t == at) {
                    boom(b, l, s, 2.3, 9f);
                    b.sound(SoundEvents.f_11913_, 1.2f, 1.2f);
                }
            }
        }
    }

    /** Fused TNT lobbed from the boss onto telegraphed spots. */
    static final class TntBarrage extends Attack {
        /**
         * Landing points of every volley, kept so their warning disks show for the rest of the
         * attack.
         */
        private final List<Vec3> spots = new ArrayList<>();

        TntBarrage(int key) { super(key, 1, 70); }

        @Override public void tick(GolemBossEntity b, ServerLevel l, int t, @Nullable ServerPlayer target) {
            // One volley at tick 14, and a second at 26 only when enraged. tick itself deals no
            // damage; it spawns MagicTntEntity and draws disks.
            if (t == 14 || (t == 26 && b.enraged())) {
                for (var s : marks(b, 2, 2, 3)) {
                    spots.add(s);
                    // Each bomb starts 4 blocks above the boss's position.
                    MagicTntEntity tnt = new MagicTntEntity(l, b.m_20185_(), b.m_20186_() + 4, b.m_20189_(), false);
                    // lob the bomb: time of flight ~20 ticks
                    int flight = 20;
                    Vec3 d = s.m_82546_(tnt.m_20182_());
                    // The vertical term solves dy = v*20 - 0.02*20*20 for v, which is a constant
                    // downward pull of 0.04 per tick squared over the 20-tick flight. Landing 4
                    // blocks below the spawn gives v = (-4 + 8) / 20 = 0.2. The horizontal speed
                    // is the straight-line rate scaled by 1.15.
                    tnt.m_20334_(d.f_82479_ / flight * 1.15, (d.f_82480_ + 0.02 * flight * flight) / flight, d.f_82481_ / flight * 1.15);
                    tnt.m_32085_(40);
                    l.m_7967_(tnt);
                }
                b.sound(SoundEvents.f_12473_, 2f, 0.4f);
            }
            // The spots are never cleared, so every disk shows until the attack ends.
            if (t % 3 == 0) for (var s : spots) BossFx.disk(l, WARN, s, 3.2);
        }
    }

    /** One huge, slow-fused blast centred on the boss. */
    static final class MegaBomb extends Attack {
        /**
         * 70 ticks: 52 of a speeding warning, the blast on 52, then idle. The blast is centred on
         * the boss's feet, read anew each tick.
         */
        MegaBomb(int key) { super(key, 4, 70); }

        @Override public void tick(GolemBossEntity b, ServerLevel l, int t, @Nullable ServerPlayer target) {
            // Radius 8, or 10 when enraged; choose offers this attack only to targets up to 10
            // blocks away.
            double radius = b.enraged() ? 10 : 8;
            if (t < 52) {
                // The pulse rate speeds up: every 10 ticks until 20, every 5 until 38, then every
                // 2 until 51, with pitch rising 0.02 per tick.
                int period = t < 20 ? 10 : t < 38 ? 5 : 2;
                if (t % period == 0) {
                    BossFx.disk(l, WARN_BIG, b.feet(), radius);
                    b.sound(SoundEvents.f_12170_.m_203334_(), 3f, 0.8f + t * 0.02f);
                    BossFx.send(l, ParticleTypes.f_123747_, b.m_20185_(), b.m_20186_() + 2.5, b.m_20189_(), 1, 0, 0, 0, 0);
                }
                BossFx.send(l, ParticleTypes.f_123762_, b.m_20185_(), b.m_20186_() + 3, b.m_20189_(), 4, 1, 1, 1, 0.02);
            } else if (t == 52) {
                // 16 damage within the radius, throwing players out by 0.9 + 0.1 * radius, which
                // is 1.7 normally and 1.9 enraged.
                boom(b, l, b.feet(), radius, 16f);
                BossFx.ring(l, ParticleTypes.f_123744_, b.feet(), radius, 0.5);
                b.sound(SoundEvents.f_11913_, 3f, 0.5f);
            }
        }
    }

    /** Green marking for a safe zone. */
    private static final DustParticleOptions SAFE = new DustParticleOptions(new Vector3f(0.2f, 1f, 0.3f), 1.6f);

    /** Fire arms from the boss along the axes, then along the diagonals. */
    static final class MagmaCross extends Attack {
        /**
         * One set for the axis arms and one for the diagonal arms, so a player can be hit once by
         * each.
         */
        private final Set<UUID> hitA = new HashSet<>(), hitB = new HashSet<>();
        /**
         * Centre fixed at the boss's feet on the first tick.
         */
        private Vec3 c;

        MagmaCross(int key) { super(key, 4, 80); }

        /** Four fire arms from the centre at {@code base} plus multiples of 90°. */
        private void arms(GolemBossEntity b, ServerLevel l, double base, boolean erupt, Set<UUID> hit) {
            // The arms start from world angle 0, not from the target's direction, so their layout
            // is the same every run.
            for (int k = 0; k < 4; k++) {
                double ang = base + k * Math.PI / 2;
                Vec3 d = new Vec3(Math.cos(ang), 0, Math.sin(ang));
                Vec3 end = c.m_82549_(d.m_82490_(20));
                if (!erupt) {
                    BossFx.lane(l, WARN, c, end, 2.6);
                } else {
                    // Flame particles every 1.2 blocks from 1 to 20 along the arm.
                    for (double s = 1; s <= 20; s += 1.2) {
                        Vec3 p = c.m_82549_(d.m_82490_(s));
                        BossFx.send(l, ParticleTypes.f_123744_, p.f_82479_, p.f_82480_ + 0.5, p.f_82481_, 4, 0.4, 1.2, 0.4, 0.03);
                        BossFx.send(l, ParticleTypes.f_123756_, p.f_82479_, p.f_82480_ + 0.3, p.f_82481_, 1, 0.3, 0.3, 0.3, 0);
                    }
                    for (ServerPlayer p : b.fighters()) {
                        Vec3 rel = p.m_20182_().m_82546_(c);
                        double along = rel.f_82479_ * d.f_82479_ + rel.f_82481_ * d.f_82481_;
                        // The cross product of the offset with the unit arm direction, which is
                        // the distance from the arm's line.
                        double lateral = Math.abs(rel.f_82479_ * -d.f_82481_ + rel.f_82481_ * d.f_82479_);
                        // Any positive along value counts, so the arm strikes past its drawn 20
                        // blocks. The 1.4 half-width sits a little inside the 2.6-wide warning
                        // lane.
                        if (along > 0 && lateral < 1.4 && Math.abs(rel.f_82480_) < 3 && hit.add(p.m_20148_())) {
                            b.strike(p, 9f);
                            p.m_20254_(5);
                            launch(p, Vec3.f_82478_, 0.8);
                        }
                    }
                }
            }
        }

        @Override public void tick(GolemBossEntity b, ServerLevel l, int t, @Nullable ServerPlayer target) {
            if (t == 0) { c = b.feet(); b.sound(SoundEvents.f_11701_, 2f, 0.5f); }
            // Timeline: the axis arms warn until 25 and erupt on 26 to 33. The diagonals, offset
            // by pi/4, warn from 40 to 65 and erupt on 66 to 73.
            if (t < 26 && t % 3 == 0) arms(b, l, 0, false, hitA);
            else if (t >= 26 && t < 34) arms(b, l, 0, true, hitA);
            else if (t >= 40 && t < 66 && t % 3 == 0) arms(b, l, Math.PI / 4, false, hitB);
            else if (t >= 66 && t < 74) arms(b, l, Math.PI / 4, true, hitB);
            if (t == 26 || t == 66) b.sound(SoundEvents.f_11913_, 2f, 0.7f);
        }
    }

    /** Players still on a marked spot when it triggers are trapped in a bubble and take
     *  damage over time for the rest of the attack. */
    static final class BubblePrison extends Attack {
        /**
         * One spot per fighter at their start position; trapped holds players caught when the
         * spots trigger.
         */
        private final List<Vec3> spots = new ArrayList<>();
        private final Set<UUID> trapped = new HashSet<>();

        /**
         * 95 ticks: 30 of warning, then 65 of bubble, matching the 65 sent to the client effect.
         */
        BubblePrison(int key) { super(key, 3, 95); }

        @Override public void tick(GolemBossEntity b, ServerLevel l, int t, @Nullable ServerPlayer target) {
            if (t == 0) {
                b.fighters().forEach(fighter -> spots.add(new Vec3(fighter.m_20185_(), b.floorY(), fighter.m_20189_())));
                b.sound(SoundEvents.f_11776_, 2f, 0.6f);
            }
            if (t < 30) {
                if (t % 3 == 0) spots.forEach(s -> BossFx.disk(l, WARN, s, 2.3));
                return;
            }
            if (t == 30) {
                for (ServerPlayer p : b.fighters()) {
                    for (var s : List.copyOf(spots)) {
                        // A player near any spot, including another fighter's, is caught once. The
                        // client effect is sent for that player, with p.m_19879_() as its last
                        // field.
                        if (near(p, s, 2.3) && trapped.add(p.m_20148_()))
                            ModNetwork.fx(l, new ModNetwork.Fx(
                                    3, p.m_20185_(), p.m_20186_(), p.m_20189_(), 1.3f, 0f, 0f, 0f, 65, p.m_19879_()));
                    }
                }
                b.sound(SoundEvents.f_12277_, 2f, 0.5f);
            }
            // Runs every tick from 30 to 94. The two 5-tick effects are renewed each tick, so they
            // run out within 5 ticks after the attack stops.
            for (ServerPlayer p : b.fighters()) {
                if (!trapped.contains(p.m_20148_())) continue;
                p.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 5, 0, false, false));
                p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 4, false, false));
                BossFx.send(l, ParticleTypes.f_123795_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 2, 0.5, 0.6, 0.5, 0);
                // Applied directly through p.m_6469_ with a source from the boss, not through
                // b.strike. It lands at 30, 40 and so on to 90, which is 7 hits and 21 damage in
                // all.
                if (t % 10 == 0) p.m_6469_(b.m_269291_().m_269063_(), 3f);
            }
        }
    }

    /** A beam that sweeps one full turn around the boss, with a preview of its path first. */
    static final class SpinLaser extends Attack {
        /**
         * angle is the beam's horizontal heading; spin is the signed turn per tick.
         */
        private double angle, spin;

        /**
         * 115 ticks: 30 of preview, then one full turn, which ends at 105 normally or 90 enraged,
         * then idle.
         */
        SpinLaser(int key) { super(key, 2, 115); }

        @Override public void tick(GolemBossEntity b, ServerLevel l, int t, @Nullable ServerPlayer target) {
            if (t == 0) {
                Vec3 d = toward(b, target);
                angle = Math.atan2(d.f_82481_, d.f_82479_);
                // One full turn in 75 ticks, or 60 when enraged, in a random direction.
                spin = (b.m_217043_().m_188499_() ? 1 : -1) * Math.PI * 2 / (b.enraged() ? 60.0 : 75.0);
                b.sound(SoundEvents.f_11739_, 2f, 1.4f);
            }
            // The heading is frozen during the preview and turns from t = 30.
            if (t >= 30) angle += spin;
            // tilt the beam down so it reaches the floor
            double drop = (b.eye().f_82480_ - b.floorY() - 1.2) / 12.0;
            Vec3 dir = new Vec3(Math.cos(angle), -drop, Math.sin(angle)).m_82541_();
            b.face(dir);
            Vec3 from = b.eye();
            Vec3 end = BossFx.beamEnd(l, from, dir, 45, b);
            if (t < 30) {
                BossFx.send(l, ParticleTypes.f_175830_, from.f_82479_, from.f_82480_, from.f_82481_, 3, 0.8, 0.8, 0.8, 0.02);
                if (t % 2 == 0) {
                    BossFx.line(l, new DustParticleOptions(new Vector3f(0.85f, 0.75f, 1f), 0.7f), from, end, 0.5, 0);
                    // hint at the spin direction: where the beam will be 8 ticks in
                    Vec3 next = new Vec3(Math.cos(angle + spin * 8), -drop, Math.sin(angle + spin * 8)).m_82541_();
                    BossFx.line(l, new DustParticleOptions(new Vector3f(0.6f, 0.5f, 1f), 0.5f), from,
                            BossFx.beamEnd(l, from, next, 45, b), 0.8, 0);
                }
                return;
            }
            // one full turn
            if (t < 30 + (int) Math.round(Math.PI * 2 / Math.abs(spin))) {
                BossFx.line(l, new DustParticleOptions(new Vector3f(0.75f, 0.55f, 1f), 2.4f), from, end, 0.4, 0.05);
                BossFx.line(l, ParticleTypes.f_175830_, from, end, 1.2, 0.15);
                if (t % 4 == 0) {
                    b.sound(SoundEvents.f_12089_, 1f, 1.7f);
                    for (ServerPlayer p : b.fighters()) {
                        // Checked every 4 ticks with a 1.1 allowance along the whole beam.
                        if (BossFx.inBeam(p, from, end, 1.1)) b.strike(p, 6f);
                    }
                }
            }
        }
    }

    /** Everyone outside a small marked safe zone is hit and slowed when the timer runs out. */
    static final class MidasZone extends Attack {
        /**
         * Centre of the green zone, picked on the first tick.
         */
        private Vec3 safe;

        MidasZone(int key) { super(key, 1, 80); }

        @Override public void tick(GolemBossEntity b, ServerLevel l, int t, @Nullable ServerPlayer target) {
            // A smaller zone when enraged, 3.5 instead of 4.5, read on every tick.
            double radius = b.enraged() ? 3.5 : 4.5;
            if (t == 0) {
                Vec3 c = b.arenaCenter();
                double ang = b.m_217043_().m_188500_() * Math.PI * 2;
                // 11 blocks from the arena centre in a random direction.
                safe = new Vec3(c.f_82479_ + Math.cos(ang) * 11, b.floorY(), c.f_82481_ + Math.sin(ang) * 11);
                b.sound(SoundEvents.f_11671_, 2f, 0.5f);
            }
            if (t < 60) {
                if (t % 3 == 0) {
                    BossFx.disk(l, SAFE, safe, radius);
                    BossFx.send(l, ParticleTypes.f_175828_, safe.f_82479_, safe.f_82480_ + 1.5, safe.f_82481_, 3, radius * 0.5, 1, radius * 0.5, 0);
                }
                // A tick sound every 10 ticks with pitch rising 0.02 per tick as the countdown
                // nears 60.
                if (t % 10 == 0) b.sound(SoundEvents.f_12210_.m_203334_(), 2f, 0.6f + t * 0.02f);
            } else if (t == 60) {
                var gold = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50074_.m_49966_());
                for (ServerPlayer p : b.fighters()) {
                    // Everyone not near the zone takes 11 damage and two 80-tick effects at
                    // amplifier 2. Several players can share the zone.
                    if (!near(p, safe, radius)) {
                        b.strike(p, 11f);
                        p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 2));
                        p.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 80, 2));
                        BossFx.send(l, gold, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 40, 0.4, 0.8, 0.4, 0.1);
                    }
                }
                b.sound(SoundEvents.f_11668_, 2f, 0.6f);
            }
        }
    }

    /** Players still on their marked spot get walled in by temporary ice and frozen. */
    static final class IcePrison extends Attack {
        /**
         * One mark per fighter at their start position.
         */
        private final List<Vec3> spots = new ArrayList<>();

        /**
         * 50 ticks: 28 of warning, the trap on 28, then idle.
         */
        IcePrison(int key) { super(key, 1, 50); }

        @Override public void tick(GolemBossEntity b, ServerLevel l, int t, @Nullable ServerPlayer target) {
            if (t == 0) {
                b.fighters().forEach(fighter -> spots.add(new Vec3(fighter.m_20185_(), b.floorY(), fighter.m_20189_())));
                b.sound(SoundEvents.f_144200_, 2f, 0.5f);
            }
            if (t < 28) {
                if (t % 3 == 0) spots.forEach(s -> {
                    BossFx.disk(l, WARN, s, 1.8);
                    BossFx.send(l, ParticleTypes.f_175821_, s.f_82479_, s.f_82480_ + 1, s.f_82481_, 4, 0.6, 0.8, 0.6, 0);
                });
            } else if (t == 28) {
                for (ServerPlayer p : b.fighters()) {
                    // Standing on any fighter's mark counts, not only on one's own.
                    boolean caught = spots.stream().anyMatch(s -> near(p, s, 1.8));
                    if (!caught) continue;
                    BlockPos base = p.m_20183_();
                    // a 3x3x3 shell of ice, leaving the player's own two blocks free
                    for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) for (int dy = 0; dy <= 2; dy++) {
                        boolean inside = dx == 0 && dz == 0 && dy < 2;
                        if (!inside) b.placeTemp(base.m_7918_(dx, dy, dz), Blocks.f_50354_.m_49966_(), 60);
                    }
                    // The coordinates passed are the centre of base's column at its own height,
                    // which lines up with the hollow left in the shell.
                    p.m_6021_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5);
                    b.strike(p, 6f);
                    IceBlockItem.freeze(p, 120);
                }
                b.sound(SoundEvents.f_11986_, 2f, 0.5f);
            }
        }
    }

    /** Three redstone turrets around the arena; each locks on to the nearest player and fires. */
    static final class Turrets extends Attack {
        /**
         * guns, aims and turrets share indexes: gun point, locked aim point (null when no lock),
         * and the spawned entity.
         */
        private final List<Vec3> guns = new ArrayList<>();
        private final List<Vec3> aims = new ArrayList<>();
        private final List<RedstoneTurretEntity> turrets = new ArrayList<>();

        @Override public void end(GolemBossEntity b, ServerLevel l) {
            // Every turret that passes m_6084_ gets a smoke puff and m_146870_; the list is then
            // cleared, so a second call does nothing more.
            for (RedstoneTurretEntity e : turrets) {
                if (e.m_6084_()) { l.m_8767_(ParticleTypes.f_123762_, e.m_20185_(), e.m_20186_() + 0.6, e.m_20189_(), 15, 0.3, 0.4, 0.3, 0.02); e.m_146870_(); }
            }
            turrets.clear();
        }

        /**
         * 130 ticks: 20 of rising particles at the gun points, then turrets fire on a 28-tick
         * cycle until the attack ends.
         */
        Turrets(int key) { super(key, 1, 130); }

        @Override public void tick(GolemBossEntity b, ServerLevel l, int t, @Nullable ServerPlayer target) {
            if (t == 0) {
                Vec3 c = b.arenaCenter();
                double base = b.m_217043_().m_188500_() * Math.PI * 2;
                for (int i = 0; i < 3; i++) {
                    // Three gun points 120 degrees apart, 14 blocks from the centre, rotated by a
                    // random base angle.
                    double ang = base + i * Math.PI * 2 / 3;
                    Vec3 g = new Vec3(
                            c.f_82479_ + Math.cos(ang) * 14, b.floorY(), c.f_82481_ + Math.sin(ang) * 14);
                    guns.add(g);
                    // Placeholder so aims has one slot per gun from the start.
                    aims.add(null);
                }
                b.sound(SoundEvents.f_12312_, 2f, 0.6f);
            }
            if (t < 20) {
                // Particles climb 0.1 block per tick over the gun points to show where turrets
                // will appear.
                for (var g : List.copyOf(guns)) BossFx.send(l, RedstoneBlockItem.RED, g.f_82479_, g.f_82480_ + t * 0.1, g.f_82481_, 3, 0.3, 0.2, 0.3, 0);
                return;
            }
            if (t == 20) {
                for (var g : List.copyOf(guns)) {
                    RedstoneTurretEntity e = new RedstoneTurretEntity(l, g);
                    l.m_7967_(e);
                    turrets.add(e);
                    l.m_8767_(ParticleTypes.f_123813_, g.f_82479_, g.f_82480_ + 0.5, g.f_82481_, 1, 0, 0, 0, 0);
                }
                b.sound(SoundEvents.f_12312_, 2f, 1f);
            }
            for (int i = 0; i < turrets.size(); i++) {
                RedstoneTurretEntity turret = turrets.get(i);
                if (!turret.m_6084_()) continue;
                Vec3 muzzle = turret.muzzle();
                // Each turret runs a 28-tick cycle, offset 7 ticks per index. Turret 0 locks at
                // 20, 48, 76 and 104 and fires 16 ticks later; turret 2 locks at 34, and turret 1
                // first at 41.
                int phase = (t - 20 + i * 7) % 28;
                if (phase == 0) {
                    ServerPlayer closest = null;
                    double best = Double.MAX_VALUE;
                    // Picks the fighter with the smallest p.m_20238_(muzzle).
                    for (ServerPlayer p : b.fighters()) {
                        double dd = p.m_20238_(muzzle);
                        if (dd < best) { best = dd; closest = p; }
                    }
                    // The aim point is fixed one block above the player at lock time and is not
                    // updated, so moving away before phase 16 dodges the shot. With no fighters it
                    // stays null and the turret skips until its next lock.
                    aims.set(i, closest == null ? null : closest.m_20182_().m_82520_(0, 1, 0));
                    turret.aimAt(closest);      // the turret itself looks at what it's locked on
                }
                Vec3 aim = aims.get(i);
                if (aim == null) continue;
                Vec3 dir = aim.m_82546_(muzzle).m_82541_();
                Vec3 end = BossFx.beamEnd(l, muzzle, dir, 40, b);
                // The aim line shows on even phases 0 to 14, the shot comes at 16, and 17 to 27
                // are quiet.
                if (phase < 16 && phase % 2 == 0) {
                    BossFx.line(l, new DustParticleOptions(new Vector3f(1f, 0.3f, 0.3f), 0.6f), muzzle, end, 0.5, 0);
                } else if (phase == 16) {
                    BossFx.line(l, new DustParticleOptions(new Vector3f(1f, 0.05f, 0.05f), 2f), muzzle, end, 0.3, 0.05);
                    b.sound(SoundEvents.f_11798_, 1.5f, 1.4f);
                    turret.aimAt(null);     // fired — release the lock
                    // The shot is tested along the muzzle-to-end segment with a 0.9 allowance.
                    for (ServerPlayer p : b.fighters()) if (BossFx.inBeam(p, muzzle, end, 0.9)) b.strike(p, 7f);
                }
            }
        }
    }

    /** Three waves of TNT dropped from above onto telegraphed spots, 20 ticks apart. */
    static final class TntRain extends Attack {
        /**
         * spots and born share indexes: each mark and the tick of its wave.
         */
        private final List<Vec3> spots = new ArrayList<>();
        private final List<Integer> born = new ArrayList<>();

        TntRain(int key) { super(key, 1, 90); }

        @Override public void tick(GolemBossEntity b, ServerLevel l, int t, @Nullable ServerPlayer target) {
            // Waves at ticks 0, 20 and 40.
            if (t % 20 == 0 && t < 60) {
                List<Vec3> wave = marks(b, 1, b.enraged() ? 5 : 3, 2);
                for (var s : wave) {
                    // Each bomb starts 14 blocks above its mark and is given a downward speed of
                    // 0.3.
                    MagicTntEntity tnt = new MagicTntEntity(l, s.f_82479_, s.f_82480_ + 14, s.f_82481_, false);
                    tnt.m_20334_(0, -0.3, 0);
                    tnt.m_32085_(38);
                    l.m_7967_(tnt);
                }
                // Recorded after spawning, with the wave's tick, so the disks and their removal
                // follow each bomb's mark.
                for (var s : wave) { spots.add(s); born.add(t); }
                b.sound(SoundEvents.f_12512_, 2f, 0.7f);
            }
            if (t % 3 == 0) for (var s : spots) BossFx.disk(l, WARN, s, 3.2);
            // A mark is dropped once more than 38 ticks old, the same 38 passed to m_32085_.
            // Walking backwards keeps the indexes still to visit valid after a removal, and
            // born.remove(i) with an int removes by index rather than by value.
            for (int i = spots.size() - 1; i >= 0; i--) if (t - born.get(i) > 38) { spots.remove(i); born.remove(i); }
        }
    }
}
