package com.ralsania.whip;

import com.ralsania.mana.ManaManager;
import com.ralsania.mastery.WhipTree;
import com.ralsania.network.ModNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Server-side whip logic. Whips strike at about {@link #REACH} blocks; KRAKEN whips can also grab
 * (reel a held mob) and HANG from a block within {@link #GRAPPLE} blocks. State lives in server
 * maps and each change is echoed to tracking clients. Grips are cleared on logout.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class Whips {
    // Held-whip actions a client may request.
    public static final int STRIKE = 0, GRAB_START = 1, GRAB_END = 2, RIGHT = 3, DETACH = 4;
    // REACH is the base strike/grab/lasso reach; mastery adds bonus blocks.
    // GRAPPLE is fixed.
    public static final float REACH = 7.0f, GRAPPLE = 20.0f;
    /**
     * Modes sent in WhipState. GRAB carries the held entity's id, HANG carries the anchor point,
     * and -1 means no entity.
     */
    public static final int NONE = 0, GRAB = 1, HANG = 2;

    /**
     * Player id to the network id of the grabbed entity.
     */
    private static final Map<UUID, Integer> GRABBED = new HashMap<>();
    /**
     * Player id to the rope anchor point.
     */
    private static final Map<UUID, Vec3> HANGING = new HashMap<>();
    /**
     * Player id to the game tick from which the next whip action is allowed.
     */
    private static final Map<UUID, Long> NEXT = new HashMap<>();
    /**
     * Player id to the game tick until which fall damage is cancelled.
     */
    private static final Map<UUID, Long> SAFE_FALL = new HashMap<>();
    // Ticks between a strike's swing and its hit.
    public static final int CRACK_DELAY = 3;

    private Whips() {}

    /**
     * Returns null when the main hand does not hold a WhipItem. Every caller checks for that.
     */
    public static WhipItem held(Player player) {
        return player.m_21205_().m_41720_() instanceof WhipItem whip ? whip : null;
    }

    /**
     * target and block are never both set. block is only set when no entity was found and the ray
     * hit a block.
     */
    private record Aim(LivingEntity target, Vec3 end, BlockHitResult block) {}

    // The nearest visible live LivingEntity along the ray, if any.
    public static LivingEntity target(Player player, Vec3 from, Vec3 end, double reach) {
        // The ray end is capped at reach+0.5 and at the distance to end+0.5. Example: reach 7 with
        // a block hit 3 blocks away gives far 3.5 blocks from the eye, so a mob within half a
        // block past the hit point is still a candidate. visible() then rejects it if blocks are
        // in the way.
        Vec3 far = from.m_82549_(end.m_82546_(from).m_82541_().m_82490_(Math.min(reach + 0.5, from.m_82554_(end) + 0.5)));
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity candidate : player.m_9236_().m_6443_(LivingEntity.class,
                new AABB(from, far).m_82400_(1.0),
                entity -> entity != player && entity.m_6084_() && !entity.m_5833_()
                        && entity.m_6087_())) {
            Optional<Vec3> hit = candidate.m_20191_().m_82400_(0.4).m_82371_(from, far);
            // A candidate whose inflated box already contains the eye has no clip point. It counts
            // as distance 0, so it beats every other candidate.
            if (hit.isPresent() || candidate.m_20191_().m_82400_(0.4).m_82390_(from)) {
                double distance = hit.map(from::m_82557_).orElse(0.0);
                if (distance < bestDist && visible(player, from, candidate)) {
                    bestDist = distance;
                    best = candidate;
                }
            }
        }
        return best;
    }

    /** Not behind solid blocks – tested at mid-body, head and feet height. */
    public static boolean visible(Player player, Vec3 from, Entity candidate) {
        // Checked in the order middle, head, feet. The first clear line wins. Fluids are ignored,
        // so water never blocks the check.
        for (double fraction : new double[]{0.5, 0.9, 0.15}) {
            Vec3 at = candidate.m_20182_().m_82520_(0.0, candidate.m_20206_() * fraction, 0.0);
            if (player.m_9236_().m_45547_(new ClipContext(from, at, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                    player)).m_6662_() == HitResult.Type.MISS) {
                return true;
            }
        }
        return false;
    }

    // Strikes land a few ticks after the swing. Maps the player id to [targetEntityId, landTick].
    private static final Map<UUID, long[]> PENDING = new HashMap<>();
    public static final double TIP = 0.5;

    // Actions at or above SPECIAL are a skin's special; action - SPECIAL is the charge in ticks.
    //   SOLAR — a charged damaging beam.
    //   VOID  — a black hole that pulls and damages everything around the aimed point.
    public static final int SPECIAL = 100;
    // UNSTABLE: every 5th hit discharges (via hit()); a special with charge built spends it as
    // an area blast.
    public static final int UNSTABLE_MAX = 5;
    private static final float DISCHARGE = 9.0f;
    private static final String CHARGE = "MagicWhipCharge";

    /**
     * The block ray runs first and cuts the end short. The entity search then stops at that
     * shortened end, so a mob behind a wall is not chosen. If a mob is found, the end moves onto
     * the mob instead.
     */
    private static Aim aim(ServerPlayer player, double reach) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        // The extra 0.5 matches the +0.5 allowance in inReach.
        Vec3 end = eye.m_82549_(look.m_82490_(reach + 0.5));
        BlockHitResult bh = player.m_284548_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        if (bh.m_6662_() != HitResult.Type.MISS) {
            end = bh.m_82450_();
        }
        LivingEntity t = target(player, eye, end, reach);
        if (t != null) {
            // Whip towards the mob (its inflated hitbox beats the block ray).
            Vec3 far = eye.m_82549_(look.m_82490_(reach + 0.5));
            // The fallback order is the exact hitbox, then the box inflated by 0.4, then a point
            // at 60% of the mob's height.
            Vec3 at = t.m_20191_().m_82371_(eye, far)
                    .orElse(t.m_20191_().m_82400_(0.4).m_82371_(eye, far)
                            .orElse(t.m_20182_().m_82520_(0.0, t.m_20206_() * 0.6, 0.0)));
            return new Aim(t, at, null);
        }
        // block is null both on a miss and when the ray hits something other than a block.
        return new Aim(null, end, bh.m_6662_() == HitResult.Type.BLOCK ? bh : null);
    }

    /** Whether a whipper may hit {@code target}: the distance from the eye to the target's slightly
     * inflated hitbox must be within the reach plus {@code slack}. */
    public static boolean inReach(Player player, LivingEntity target, double base, double slack) {
        Vec3 eye = player.m_146892_();
        AABB box = target.m_20191_().m_82400_(0.4);
        double dx = Math.max(0.0,
                Math.max(box.f_82288_ - eye.f_82479_, eye.f_82479_ - box.f_82291_));
        double dy = Math.max(0.0, Math.max(box.f_82289_ - eye.f_82480_, eye.f_82480_ - box.f_82292_));
        double dz = Math.max(0.0, Math.max(box.f_82290_ - eye.f_82481_, eye.f_82481_ - box.f_82293_));
        return Math.sqrt(dx * dx + dy * dy + dz * dz) <= base + 0.5 + slack;
    }

    private static void fx(ServerPlayer player, boolean kraken, Vec3 end) {
        ModNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new ModNetwork.WhipFx(player.m_19879_(), kraken,
                        (float) end.f_82479_, (float) end.f_82480_, (float) end.f_82481_));
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12317_,
                SoundSource.PLAYERS, 0.7f, 1.8f);
    }

    /**
     * Sent to the player and everyone tracking them, so all viewers see the same rope mode.
     */
    private static void state(ServerPlayer player, int mode, int target, Vec3 at) {
        ModNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new ModNetwork.WhipState(player.m_19879_(), mode, target,
                        (float) at.f_82479_, (float) at.f_82480_, (float) at.f_82481_));
    }

    // ---- UNSTABLE skin ---------------------------------------------------------------------

    private static final DustParticleOptions UNSTABLE_DUST =
            new DustParticleOptions(new Vector3f(0.7f, 0.36f, 1.0f), 1.3f);

    /**
     * A stack with no tag counts as charge 0.
     */
    public static int unstableCharge(ItemStack stack) {
        return stack.m_41783_() == null ? 0 : stack.m_41783_().m_128451_(CHARGE);
    }

    /**
     * Stored clamped to the range 0 to UNSTABLE_MAX.
     */
    private static void setCharge(ItemStack stack, int c) {
        stack.m_41784_().m_128405_(CHARGE, Math.max(0, Math.min(UNSTABLE_MAX, c)));
    }

    /**
     * An UNSTABLE hit builds one charge. On the 5th it DISCHARGES as chain lightning: arcs to up
     * to four other mobs within 5 blocks of the target, dealing DISCHARGE to each of them and to
     * the target.
     */
    private static void unstableHit(ServerPlayer player, LivingEntity target) {
        ItemStack stack = player.m_21205_();
        // Example: a stored charge of 4 becomes 5, which discharges and resets to 0. Stored values
        // 0 to 3 become 1 to 4 and are kept.
        int charge = unstableCharge(stack) + 1;
        ServerLevel level = player.m_284548_();
        Vec3 at = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.6, 0.0);
        if (charge < UNSTABLE_MAX) {
            setCharge(stack, charge);
            level.m_8767_(UNSTABLE_DUST, at.f_82479_, at.f_82480_, at.f_82481_, 6 + charge * 2, 0.3, 0.3, 0.3, 0.0);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_144243_,
                    SoundSource.PLAYERS, 0.8f, 0.8f + charge * 0.15f);
            return;
        }
        setCharge(stack, 0);
        int jumps = 0;
        Vec3 from = at;
        // The search box is a cube of 5 around the target's box. The player, the target, dead
        // entities and those excluded by the test against the player are skipped.
        for (LivingEntity e : level.m_6443_(LivingEntity.class, target.m_20191_().m_82400_(5.0),
                o -> o != player && o != target && o.m_6084_() && !o.m_7307_(player))) {
            // At most four arcs. The target is damaged separately after the loop, so one discharge
            // hits at most five entities. Arcs follow the level query's order, each one starting
            // from the previous victim.
            if (jumps >= 4) {
                break;
            }
            Vec3 to = e.m_20182_().m_82520_(0.0, e.m_20206_() * 0.6, 0.0);
            // Nine dust points, i/8 for i = 0..8, covering both ends of the arc.
            for (int i = 0; i <= 8; i++) {
                Vec3 q = from.m_165921_(to, i / 8.0);
                level.m_8767_(UNSTABLE_DUST, q.f_82479_, q.f_82480_, q.f_82481_, 2, 0.05, 0.05, 0.05, 0.0);
            }
            e.f_19802_ = 0;
            e.m_6469_(player.m_269291_().m_269104_(player, player), DISCHARGE);
            level.m_8767_(ParticleTypes.f_175830_, to.f_82479_, to.f_82480_, to.f_82481_, 10, 0.2, 0.3, 0.2, 0.2);
            from = to;
            jumps++;
        }
        target.f_19802_ = 0;
        target.m_6469_(player.m_269291_().m_269104_(player, player), DISCHARGE);
        level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_, 20, 0.3, 0.4, 0.3, 0.3);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12089_,
                SoundSource.PLAYERS, 0.6f, 1.6f);
    }

    /** SPECIAL, by skin. VOID = black hole, SOLAR = charged beam, UNSTABLE = plasma wave (an
     * area blast with knockback at the reticle). */
    private static void special(ServerPlayer player, WhipItem whip, int chargeTicks, long tick) {
        if (whip.skin() == WhipItem.Skin.SOLAR) {
            solarStrike(player, whip, chargeTicks, tick);
        } else if (whip.skin() == WhipItem.Skin.VOID) {
            voidVortex(player, whip, chargeTicks, tick);
        } else if (whip.skin() == WhipItem.Skin.UNSTABLE && unstableCharge(player.m_21205_()) > 0) {
            // PLASMA OVERLOAD: spends the WHOLE charge; bigger radius and damage the deeper
            // the build (empty charge falls through to a normal strike below).
            int c = unstableCharge(player.m_21205_());
            setCharge(player.m_21205_(), 0);
            NEXT.put(player.m_20148_(), tick + 14L);
            Aim a = aim(player, WhipTree.reach(player, REACH));
            player.m_21011_(InteractionHand.MAIN_HAND, true);
            fx(player, false, a.end());
            ServerLevel level = player.m_284548_();
            Vec3 at = a.end();
            // Example: c=1 gives radius 2.8 and damage 9. c=5 gives radius 4.0 and damage 21.
            double r = 2.5 + c * 0.3;
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    new AABB(at, at).m_82400_(r), o -> o != player && o.m_6084_()
                            && !o.m_7307_(player) && o.m_20182_().m_82554_(at) <= r + o.m_20205_())) {
                e.f_19802_ = 0;
                e.m_6469_(player.m_269291_().m_269104_(player, player), 6.0f + c * 3.0f);
                Vec3 away = e.m_20182_().m_82546_(at).m_82542_(1.0, 0.0, 1.0);
                // An entity exactly at the centre has no horizontal direction, so it is pushed
                // along +x to avoid normalising a zero vector.
                away = away.m_82556_() < 1e-3 ? new Vec3(1, 0, 0) : away.m_82541_();
                e.m_5997_(away.f_82479_ * 0.6, 0.35, away.f_82481_ * 0.6);
                e.f_19864_ = true;
            }
            level.m_8767_(UNSTABLE_DUST, at.f_82479_, at.f_82480_, at.f_82481_, 60, r * 0.4, 0.4, r * 0.4, 0.0);
            level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_, 40, r * 0.3, 0.3, r * 0.3, 0.4);
            level.m_8767_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0, 0);
            level.m_5594_(null, BlockPos.m_274446_(at), SoundEvents.f_11913_,
                    SoundSource.PLAYERS, 0.8f, 1.5f);
        } else {
            // Action 0 is below SPECIAL, so input() handles it as STRIKE and cannot loop back into
            // special().
            input(player, 0); // no special on this skin: falls back to a normal strike
        }
    }

    private static final DustParticleOptions SOLAR_DUST =
            new DustParticleOptions(new Vector3f(1.0f, 0.78f, 0.25f), 1.4f);
    private static final DustParticleOptions VOID_DUST =
            new DustParticleOptions(new Vector3f(0.54f, 0.18f, 0.88f), 1.4f);

    /** Charge ticks at which a solar special is full. */
    public static final int SOLAR_FULL = 60;

    /** SUN: a damaging beam out to reach. Damage grows with charge up to triple at full; from
     * half charge on it sets the target on fire. */
    private static void solarStrike(ServerPlayer player, WhipItem whip, int chargeTicks, long tick) {
        // The cooldown is set before aiming, so it applies even when nothing is hit.
        NEXT.put(player.m_20148_(), tick + 10L);
        // k is the charge fraction, capped at 1. Example: 30 ticks gives k 0.5, so double damage
        // and fire. 60 or more gives triple damage.
        float k = Math.min(1.0f, chargeTicks / (float) SOLAR_FULL);
        Aim a = aim(player, WhipTree.reach(player, REACH));
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        fx(player, false, a.end());
        ServerLevel level = player.m_284548_();
        Vec3 eye = player.m_146892_();
        // Ten dust points from 1/10 of the way out to the end. None is placed at the eye.
        for (int i = 1; i <= 10; i++) {
            Vec3 q = eye.m_165921_(a.end(), i / 10.0);
            level.m_8767_(SOLAR_DUST, q.f_82479_, q.f_82480_, q.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
        }
        if (a.target() != null) {
            LivingEntity t = a.target();
            t.f_19802_ = 0;
            // Fire, durability loss and the last-hurt record only happen if the damage is
            // accepted.
            if (t.m_6469_(player.m_269291_().m_269075_(player), whip.damage() * (1.0f + 2.0f * k))) {
                player.m_21335_(t);
                player.m_21205_().m_41622_(1, player, p -> p.m_21166_(EquipmentSlot.MAINHAND));
                if (k >= 0.5f) {
                    t.m_20254_(3);
                }
            }
            Vec3 c = t.m_20182_().m_82520_(0.0, t.m_20206_() * 0.6, 0.0);
            level.m_8767_(SOLAR_DUST, c.f_82479_, c.f_82480_, c.f_82481_, 20 + (int) (k * 40), 0.4, 0.4, 0.4, 0.0);
            level.m_8767_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_, c.f_82481_, 6 + (int) (k * 20), 0.3, 0.3, 0.3, 0.12);
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS,
                0.7f, 1.4f - k * 0.5f);
        if (k >= 1.0f) {
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11874_, SoundSource.PLAYERS, 1.0f, 0.8f);
        }
    }

    /** BLACK HOLE: pull entities in the area towards the targeted point and damage them. */
    private static void voidVortex(ServerPlayer player, WhipItem whip, int chargeTicks, long tick) {
        NEXT.put(player.m_20148_(), tick + 30L);
        Aim a = aim(player, WhipTree.reach(player, REACH));
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        fx(player, false, a.end());
        ServerLevel level = player.m_284548_();
        Vec3 at = a.end();
        double r = 5.0;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(at, at).m_82400_(r),
                o -> o != player && o.m_6084_() && !o.m_7307_(player))) {
            Vec3 d = at.m_82546_(e.m_20182_());
            double len = d.m_82553_();
            // The query box is a cube, so entities in its corners beyond radius 5 are skipped
            // here.
            if (len > r) {
                continue;
            }
            // Example: at 1 block the pull is 0.37, at 5 blocks 0.85. It is capped at 1.0.
            double pull = Math.min(1.0, 0.25 + len * 0.12); // stronger from farther out
            // The direction is scaled to the pull strength. Dividing by at least 0.3 keeps
            // entities near the centre from being flung. The vertical part is replaced by a fixed
            // 0.15 lift.
            Vec3 v = d.m_82490_(pull / Math.max(0.3, len));
            // Keeps 30% of the entity's existing motion before adding the pull.
            e.m_20256_(e.m_20184_().m_82490_(0.3).m_82520_(v.f_82479_, 0.15, v.f_82481_));
            e.f_19864_ = true;
            e.f_19802_ = 0;
            e.m_6469_(player.m_269291_().m_269104_(player, player), 6.0f);
        }
        level.m_8767_(VOID_DUST, at.f_82479_, at.f_82480_, at.f_82481_, 50, 1.6, 0.6, 1.6, 0.0);
        level.m_8767_(ParticleTypes.f_123789_, at.f_82479_, at.f_82480_, at.f_82481_, 40, 0.5, 0.5, 0.5, 0.3);
        level.m_5594_(null, BlockPos.m_274446_(at), SoundEvents.f_11852_,
                SoundSource.PLAYERS, 0.8f, 0.5f);
    }

    /**
     * The UNSTABLE charge or discharge runs before the strike's own damage and does not depend on
     * whether that damage lands. It only needs the target to be alive at the time of the call.
     */
    private static void hit(ServerPlayer player, WhipItem w, LivingEntity t) {
        t.f_19802_ = 0; // iframes don't eat whip hits
        // UNSTABLE: build a charge (the 5th hit discharges).
        if (w.skin() == WhipItem.Skin.UNSTABLE && t.m_6084_()) {
            unstableHit(player, t);
        }
        if (t.m_6469_(player.m_269291_().m_269075_(player), w.damage())) {
            // d points from the target to the player, so the pull draws the target in. Example: at
            // 5 blocks the pull is 0.85. It reaches the 1.1 cap at about 7.1 blocks.
            Vec3 d = player.m_20182_().m_82546_(t.m_20182_());
            Vec3 pull = d.m_82542_(1.0, 0.0, 1.0).m_82541_()
                    .m_82490_(Math.min(1.1, 0.25 + d.m_82553_() * 0.12));
            // Keeps 20% of the target's existing motion and adds a fixed 0.28 lift.
            t.m_20256_(t.m_20184_().m_82490_(0.2)
                    .m_82520_(pull.f_82479_, 0.28, pull.f_82481_));
            t.f_19864_ = true;
            player.m_284548_().m_5594_(null, t.m_20183_(), SoundEvents.f_12313_,
                    SoundSource.PLAYERS, 0.8f, 1.6f);
            player.m_21205_().m_41622_(1, player, p -> p.m_21166_(EquipmentSlot.MAINHAND));
            player.m_21335_(t);
            // MANA: heals the wielder 3 health on a landed hit, visibly.
            if (w.skin() == WhipItem.Skin.MANA) {
                player.m_5634_(3.0f);
                Vec3 c = t.m_20182_().m_82520_(0.0, t.m_20206_() * 0.6, 0.0);
                player.m_284548_().m_8767_(ParticleTypes.f_175827_, c.f_82479_, c.f_82480_, c.f_82481_, 10, 0.3, 0.3, 0.3, 0.05);
                player.m_284548_().m_8767_(ParticleTypes.f_123750_, player.m_20185_(),
                        player.m_20186_() + 2.0, player.m_20189_(), 1, 0.2, 0.1, 0.2, 0.0);
            }
        }
    }

    /**
     * GRAB_END and DETACH are handled before the held-whip and alive checks, so a player who has
     * swapped items or died can still drop a grip or a rope.
     */
    public static void input(ServerPlayer player, int action) {
        WhipItem w = held(player);
        if (action == GRAB_END) {
            release(player);
            return;
        }
        if (action == DETACH) {
            detach(player, false);
            return;
        }
        if (w == null || !player.m_6084_()) {
            return;
        }
        long now = player.m_284548_().m_46467_();
        // A player with no NEXT entry counts as ready.
        boolean ready = now >= NEXT.getOrDefault(player.m_20148_(), 0L);
        // Any action at or above SPECIAL is a special, with charge = action − SPECIAL. It is
        // silently dropped while on cooldown.
        if (action >= SPECIAL) {
            if (ready) {
                special(player, w, action - SPECIAL, now);
            }
            return;
        }
        switch (action) {
            case STRIKE -> {
                if (!ready) {
                    return;
                }
                // MANA: one mana per strike, free in creative.
                if (w.skin() == WhipItem.Skin.MANA && !player.m_150110_().f_35937_
                        && !ManaManager.tryConsume(player, 1)) {
                    ManaManager.notifyEmpty(player);
                    return;
                }
                // The 7-tick cooldown is set before aiming and applies even on a miss.
                NEXT.put(player.m_20148_(), now + 7L);
                Aim a = aim(player, WhipTree.reach(player, REACH));
                player.m_21011_(InteractionHand.MAIN_HAND, true);
                // The hit lands a few ticks later, when the tip arrives.
                if (a.target() != null) {
                    // Only one pending strike is kept per player, and a newer one replaces it. The
                    // 7-tick cooldown is longer than the 3-tick delay, so a pending hit normally
                    // lands before the next strike can overwrite it.
                    PENDING.put(player.m_20148_(), new long[]{a.target().m_19879_(), now + CRACK_DELAY});
                }
                fx(player, w.kraken(), a.end());
            }
            // Non-KRAKEN whips use RIGHT for the lasso, which has its own cooldown and ignores
            // NEXT.
            case RIGHT -> {
                if (!w.kraken()) {
                    lasso(player, w, now);
                    return;
                }
                // A player who is already hanging skips the cooldown check. detach(true) runs
                // first and starts the safe-fall window before the rope is re-hooked.
                boolean wasHanging = HANGING.containsKey(player.m_20148_());
                if (wasHanging) {
                    detach(player, true); // right-click while dangling = let go
                } else if (!ready) {
                    return;
                }
                NEXT.put(player.m_20148_(), now + 6L);
                player.m_21011_(InteractionHand.MAIN_HAND, true);
                // While hanging, the aim uses the fixed GRAPPLE reach. Otherwise it uses the
                // mastery reach, like the strike and the grab.
                Aim a = aim(player, wasHanging ? GRAPPLE : WhipTree.reach(player, REACH));
                // Looking at a creature strikes it unless already hanging; otherwise a block starts/moves the rope.
                if (a.target() != null && !wasHanging) {
                    hit(player, w, a.target());
                    fx(player, true, a.end());
                    return;
                }
                // If the first aim found no block (a miss, or any reach without a block), aim
                // again at GRAPPLE reach so a farther block can still be hooked.
                Aim far = a.block() != null ? a : aim(player, GRAPPLE);
                // The anchor is the exact point where the ray hit, not the block's centre.
                if (far.block() != null && far.target() == null) {
                    HANGING.put(player.m_20148_(), far.end());
                    state(player, HANG, -1, far.end());
                    player.m_284548_().m_5594_(null, BlockPos.m_274446_(far.end()), SoundEvents.f_12392_,
                            SoundSource.PLAYERS, 1.0f, 0.7f);
                } else {
                    fx(player, true, far.end());
                }
            }
            case GRAB_START -> {
                if (!w.kraken() || !ready) {
                    return;
                }
                NEXT.put(player.m_20148_(), now + 7L);
                Aim a = aim(player, WhipTree.reach(player, REACH));
                player.m_21011_(InteractionHand.MAIN_HAND, true);
                if (a.target() == null) {
                    fx(player, true, a.end());
                    return;
                }
                hit(player, w, a.target());
                GRABBED.put(player.m_20148_(), a.target().m_19879_());
                // GRAB carries an entity id, so the position is just zero.
                state(player, GRAB, a.target().m_19879_(), Vec3.f_82478_);
                player.m_284548_().m_5594_(null, a.target().m_20183_(), SoundEvents.f_12388_,
                        SoundSource.PLAYERS, 1.0f, 0.6f);
            }
            default -> {
            }
        }
    }

    // ----- Whip Lasso: a resource-free pull, server-authoritative. ---

    /** Entry point for the lasso skill. */
    public static void skillLasso(ServerPlayer player) {
        WhipItem w = held(player);
        if (w != null) {
            // With the entry removed, the lasso runs now and then sets a fresh 50-tick cooldown of
            // its own.
            LASSO_READY.remove(player.m_20148_()); // a skill press bypasses the lasso cooldown
            lasso(player, w, player.m_284548_().m_46467_());
        }
    }

    // WHIP SKILLS: per-player, per-skill readiness; cooldowns scaled by WhipTree.cooldownFor.
    private static final Map<UUID, Long> SKILL_READY = new HashMap<>();

    /** The whip's elemental burst at an impact point: dust in the skin's colour plus one
     * skin-specific accent particle. */
    private static void elementBurst(ServerLevel level, WhipItem w, Vec3 at, int count, double spread) {
        // The colour is packed as 0xRRGGBB. Example: 0xFFB040 gives (1.0, 0.69, 0.25).
        int c = w.skin().color;
        level.m_8767_(new DustParticleOptions(new Vector3f(
                ((c >> 16) & 0xFF) / 255.0f, ((c >> 8) & 0xFF) / 255.0f, (c & 0xFF) / 255.0f), 1.4f),
                at.f_82479_, at.f_82480_, at.f_82481_, count, spread, spread * 0.5, spread, 0.0);
        ParticleOptions accent = switch (w.skin()) {
            case VOID -> ParticleTypes.f_123789_;
            case SOLAR -> ParticleTypes.f_123810_;
            case MANA -> ParticleTypes.f_175827_;
            case UNSTABLE -> ParticleTypes.f_123771_;
            case KRAKEN -> ParticleTypes.f_123765_;
            default -> ParticleTypes.f_123797_;
        };
        level.m_8767_(accent, at.f_82479_, at.f_82480_, at.f_82481_, Math.max(2, count / 2), spread, spread * 0.5, spread, 0.05);
    }

    /** Dotted rope of the skin's colour between two points. */
    private static void ropeTrail(ServerLevel level, WhipItem w, Vec3 a, Vec3 b) {
        int c = w.skin().color;
        DustParticleOptions dust = new DustParticleOptions(new Vector3f(
                ((c >> 16) & 0xFF) / 255.0f, ((c >> 8) & 0xFF) / 255.0f, (c & 0xFF) / 255.0f), 1.0f);
        // Example: 5 blocks gives n 10, so 11 dots. Zero distance gives n 0, and Math.max(1, n)
        // then avoids dividing by zero, leaving a single dot at a.
        int n = (int) Math.min(24.0, a.m_82554_(b) * 2.0); // two dots per block, at most 24
        for (int i = 0; i <= n; i++) {
            Vec3 p = a.m_165921_(b, (double) i / Math.max(1, n));
            level.m_8767_(dust, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
        }
    }

    /**
     * One meteor per player. A new cast replaces one that has not landed yet. The land tick is
     * stored as a double and cast back to long when checked.
     */
    private static final Map<UUID, double[]> METEOR = new HashMap<>(); // x,y,z,landTime,dmg

    private static boolean skillReady(ServerPlayer p, String last, int cd) {
        long now = p.m_284548_().m_46467_();
        // The key is a name-based UUID built from the player id plus the skill name, so each skill
        // has its own cooldown per player. The cooldown is spent as soon as this returns true,
        // even if the skill then hits nothing.
        UUID key = UUID.nameUUIDFromBytes((p.m_20148_() + last).getBytes());
        if (now < SKILL_READY.getOrDefault(key, 0L)) {
            return false;
        }
        // Base cooldowns are 50 ticks for air pull and 80 for meteor, scaled by mastery.
        SKILL_READY.put(key, now + WhipTree.cooldownFor(p, cd));
        return true;
    }

    /** AIR PULL: hook a mob at the reticle and yank yourself towards it, with fall damage
     * suppressed for a few seconds. */
    public static void airPull(ServerPlayer p) {
        WhipItem w = held(p);
        if (w == null || !skillReady(p, "air_pull", 50)) {
            return;
        }
        Aim a = aim(p, WhipTree.reach(p, REACH) + 4.0f); // mastery reach plus four blocks
        p.m_21011_(InteractionHand.MAIN_HAND, true);
        fx(p, w.kraken(), a.end());
        if (a.target() == null) {
            return;
        }
        Vec3 to = a.target().m_20182_().m_82520_(0.0, a.target().m_20206_() * 0.5, 0.0);
        // The pull starts from a point 1 block above the player's feet.
        Vec3 d = to.m_82546_(p.m_20182_().m_82520_(0.0, 1.0, 0.0));
        double len = d.m_82553_();
        // Example: 5 blocks gives speed 0.6+1.1 = 1.7. The 2.4 cap is reached at about 8.2 blocks.
        // The 0.35 lift is added after scaling.
        p.m_20256_(d.m_82541_().m_82490_(Math.min(2.4, 0.6 + len * 0.22)).m_82520_(0.0, 0.35, 0.0));
        p.f_19864_ = true;
        p.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(p)); // the client owns its own motion, so push it
        // 60 ticks is three seconds of cancelled fall damage.
        SAFE_FALL.put(p.m_20148_(), p.m_284548_().m_46467_() + 60L);
        ServerLevel level = p.m_284548_();
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11939_,
                SoundSource.PLAYERS, 1.2f, 0.8f);
        level.m_8767_(ParticleTypes.f_123796_, p.m_20185_(), p.m_20186_() + 0.3, p.m_20189_(),
                10, 0.3, 0.1, 0.3, 0.05);
        // the rope from the player's chest to the caught point, and an elemental burst there
        ropeTrail(level, w, p.m_20182_().m_82520_(0.0, 1.3, 0.0), to);
        elementBurst(level, w, to, 10, 0.4);
    }

    /** METEOR: a star falls onto the mob at the reticle, or onto the ground 5 blocks ahead,
     * landing a few ticks later with area damage. */
    public static void meteor(ServerPlayer p) {
        WhipItem w = held(p);
        if (w == null || !skillReady(p, "meteor", 80)) {
            return;
        }
        ServerLevel level = p.m_284548_();
        // Only the horizontal look is used, so pitch does not move the fallback spot 5 blocks
        // ahead.
        Vec3 look = p.m_20154_().m_82542_(1.0, 0.0, 1.0).m_82541_();
        Vec3 aimAt = p.m_20182_().m_82549_(look.m_82490_(5.0)).m_82520_(0.0, 1.0, 0.0);
        LivingEntity t = aim(p, WhipTree.reach(p, REACH)).target();
        if (t != null) {
            aimAt = t.m_20182_().m_82520_(0.0, 1.0, 0.0);
        }
        // Probes 8 blocks down. If nothing is found, the meteor lands one block below aimAt, which
        // is the feet level it started from.
        BlockHitResult down = level.m_45547_(new ClipContext(aimAt,
                aimAt.m_82520_(0.0, -8.0, 0.0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        Vec3 ground = down.m_6662_() == HitResult.Type.MISS
                ? aimAt.m_82520_(0.0, -1.0, 0.0) : down.m_82450_();
        p.m_21011_(InteractionHand.MAIN_HAND, true);
        fx(p, w.kraken(), ground);
        long now = level.m_46467_();
        // The meteor lands 6 ticks later and deals 1.5× the whip's damage.
        METEOR.put(p.m_20148_(), new double[]{ground.f_82479_, ground.f_82480_, ground.f_82481_, now + 6L, w.damage() * 1.5});
        // the falling-star effect at the landing point; damage is applied by the server on impact
        ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p), new ModNetwork.Fx(
                5, ground.f_82479_, ground.f_82480_ + 0.05, ground.f_82481_,
                3.5f, w.skin().color, 0.0f, 0.0f, 8, -1));
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS,
                1.0f, 0.6f);
    }

    /** The star lands: area damage with an upward knock, plus impact effects and a screen shake. */
    private static void meteorImpact(ServerPlayer p, double[] data) {
        ServerLevel level = p.m_284548_();
        Vec3 at = new Vec3(data[0], data[1], data[2]);
        double r = 3.5;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(at, at).m_82377_(r, 2.5, r),
                o -> o != p && o.m_6084_() && !o.m_7307_(p))) {
            // The vertical reach comes only from the box's 2.5 half-height.
            if (e.m_20182_().m_82546_(at).m_165924_() > r + e.m_20205_() * 0.5) {
                continue; // the impact area is flat: horizontal distance only
            }
            e.f_19802_ = 0;
            // The upward knock only applies if the damage was accepted.
            if (e.m_6469_(p.m_269291_().m_269075_(p), (float) data[4])) {
                e.m_20256_(e.m_20184_().m_82520_(0.0, 0.6, 0.0));
                e.f_19864_ = true;
            }
        }
        level.m_8767_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 2, 0.6, 0.1, 0.6, 0);
        level.m_8767_(new BlockParticleOption(
                ParticleTypes.f_123794_, level.m_8055_(BlockPos.m_274446_(at).m_7495_())),
                at.f_82479_, at.f_82480_ + 0.1, at.f_82481_, 60, r * 0.4, 0.1, r * 0.4, 0.15);
        WhipItem held = held(p);
        // The impact still happens if the whip was put away. Only the colour and the element burst
        // fall back.
        int color = held != null ? held.skin().color : 0xFFB040; // the impact glow = the whip's colour
        if (held != null) {
            elementBurst(level, held, at.m_82520_(0.0, 0.3, 0.0), 24, 1.2); // the whip's element, at the blast
        }
        ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p), new ModNetwork.Fx(
                12, at.f_82479_, at.f_82480_ + 0.05, at.f_82481_,
                (float) r, 1.6f, 0.0f, 0.0f, 12, color));
        ModNetwork.shake(level, at, 16.0, 0.6f, 10);
        level.m_5594_(null, BlockPos.m_274446_(at), SoundEvents.f_11913_,
                SoundSource.PLAYERS, 1.0f, 1.2f);
    }

    private static final Map<UUID, Long> LASSO_READY = new HashMap<>();

    private static void lasso(ServerPlayer player, WhipItem w, long now) {
        if (now < LASSO_READY.getOrDefault(player.m_20148_(), 0L)) {
            return;
        }
        LASSO_READY.put(player.m_20148_(), now + 50L); // 2.5s, resource-free
        Aim a = aim(player, WhipTree.reach(player, REACH));
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        fx(player, false, a.end());
        if (a.target() == null) {
            return;
        }
        LivingEntity t = a.target();
        t.f_19802_ = 0;
        // The damage result is ignored. The pull and the effect apply even if the hit was
        // rejected.
        t.m_6469_(player.m_269291_().m_269075_(player), 2.0f); // real touch, little damage
        Vec3 d = player.m_20182_().m_82546_(t.m_20182_());
        // Example: 4 blocks gives 0.35+0.8 = 1.15. The 1.6 cap is reached at 6.25 blocks.
        double k = Math.min(1.6, 0.35 + d.m_82553_() * 0.2);
        Vec3 pull = d.m_82542_(1.0, 0.0, 1.0).m_82541_().m_82490_(k);
        // This replaces the target's motion outright, unlike hit(), which keeps part of it.
        t.m_20334_(pull.f_82479_, 0.35, pull.f_82481_);
        t.f_19864_ = true;
        // 40 ticks at amplifier 1.
        t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1));
        player.m_284548_().m_5594_(null, t.m_20183_(),
                SoundEvents.f_12087_, SoundSource.PLAYERS, 1.0f, 0.9f);
        elementBurst(player.m_284548_(), w, t.m_20182_().m_82520_(0.0, t.m_20206_() * 0.6, 0.0), 8, 0.3);
        player.m_21205_().m_41622_(1, player, p -> p.m_21166_(EquipmentSlot.MAINHAND));
    }

    private static void release(ServerPlayer player) {
        // A state packet is sent only if a grip actually existed.
        if (GRABBED.remove(player.m_20148_()) != null) {
            state(player, NONE, -1, Vec3.f_82478_);
        }
    }

    private static void detach(ServerPlayer player, boolean boost) {
        // Does nothing unless the player is hanging. boost only adds the sound.
        if (HANGING.remove(player.m_20148_()) == null) {
            return;
        }
        SAFE_FALL.put(player.m_20148_(), player.m_284548_().m_46467_() + 60L);
        state(player, NONE, -1, Vec3.f_82478_);
        if (boost) {
            player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12387_,
                    SoundSource.PLAYERS, 0.8f, 1.2f);
        }
    }

    /** Whether the player is currently hanging from a whip rope. */
    public static boolean hanging(Player p) {
        return HANGING.containsKey(p.m_20148_());
    }

    @SubscribeEvent
    public static void onWhipPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, at END, on the server only.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        UUID id = player.m_20148_();
        WhipItem w = held(player);
        boolean kraken = w != null && w.kraken();
        // METEOR: lands once its timer is due.
        double[] met = METEOR.get(id);
        // The timer is checked with >=, and the entry is removed before impact, so each meteor
        // lands once.
        if (met != null && player.m_284548_().m_46467_() >= (long) met[3]) {
            METEOR.remove(id);
            meteorImpact(player, met);
        }
        // Strike lands shortly after the swing.
        long[] pend = PENDING.get(id);
        // The strike is checked again when it lands: some whip must still be held, both sides must
        // be alive, and the target must be within mastery reach plus 0.6 slack and not behind
        // blocks. A mob that moved away during the delay is not hit.
        if (pend != null && player.m_284548_().m_46467_() >= pend[1]) {
            PENDING.remove(id);
            if (w != null && player.m_6084_()) {
                if (player.m_284548_().m_6815_((int) pend[0]) instanceof LivingEntity t && t.m_6084_()
                        && inReach(player, t, WhipTree.reach(player, REACH), 0.6) // still within reach, with 0.6 slack
                        && visible(player, player.m_146892_(), t)) { // can't whip through a wall
                    hit(player, w, t);
                }
            }
        }
        Integer grabbed = GRABBED.get(id);
        if (grabbed != null) {
            Entity target = player.m_284548_().m_6815_(grabbed);
            // The grip is released if the whip is no longer a KRAKEN whip, the target is gone or
            // dead, the target is more than REACH*2 = 14 blocks away (no mastery bonus), or the
            // player is dead.
            if (!kraken || target == null || !target.m_6084_()
                    || target.m_20270_(player) > REACH * 2.0f || !player.m_6084_()) {
                release(player);
            } else {
                // The hold point is 2.5 blocks ahead of the eye, lowered by half the target's
                // height so the mob's middle sits on the look line.
                Vec3 hold = player.m_146892_().m_82549_(player.m_20154_().m_82490_(2.5))
                        .m_82492_(0.0, target.m_20206_() * 0.5, 0.0);
                Vec3 d = hold.m_82546_(target.m_20182_());
                // Each tick the target's velocity is set to 35% of the remaining gap, so it closes
                // in fast and then settles. Fall distance is reset so being carried never builds
                // up fall damage.
                target.m_20256_(d.m_82490_(0.35));
                target.f_19789_ = 0.0f;
                target.f_19864_ = true;
            }
        }
        if (HANGING.containsKey(id)) {
            // Fall distance is cleared every tick while hanging.
            player.f_19789_ = 0.0f;
            if (!kraken || !player.m_6084_()) {
                detach(player, false);
            }
        }
    }

    @SubscribeEvent
    public static void onWhipFall(LivingFallEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Long until = SAFE_FALL.get(player.m_20148_());
            if (HANGING.containsKey(player.m_20148_())
                    || (until != null && player.m_284548_().m_46467_() < until)) {
                event.setDamageMultiplier(0.0f); // no fall damage while hanging or shortly after a release or air pull
            }
        }
    }

    @SubscribeEvent
    public static void onWhipLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only these per-player maps are cleared at logout.
        UUID id = event.getEntity().m_20148_();
        GRABBED.remove(id);
        PENDING.remove(id);
        HANGING.remove(id);
        NEXT.remove(id);
        SAFE_FALL.remove(id);
        METEOR.remove(id);
    }
}
