/*
 * Runs four charged weapon skills: a forward wind blade for swords, a hop-and-slam fissure for
 * axes, and a leap-dive strike and a dash for spears. Each public entry method takes the player
 * and a use count, checks the held weapon, the unlocked skill, the minimum charge and the item
 * cooldown, then records state and plays launch effects. Wind blades and fissures are stored in
 * static lists and advanced by the server tick handler. Leaps, slams and dashes are stored in
 * UUID-keyed maps and advanced by the player tick handler. The maps also drive fall cancelling and
 * are cleared at logout, and every skill uses the shared target filter and per-effect hit sets so
 * a target is damaged once per effect.
 */
package com.ralsania.mastery;

import com.ralsania.network.ModNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * More charged active skills for the sword, axe and spear trees.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class ExtraSkills {
    /**
     * The initial value is false on every thread, because withInitial supplies it on the first
     * get.
     */
    static final ThreadLocal<Boolean> CLEAVING = ThreadLocal.withInitial(() -> false);

    /**
     * Holds only static members and event handlers, so no instance is ever made.
     */
    private ExtraSkills() {}

    // === Sword: Wind Blade ====================================================================
    // A slash that travels forward as a widening wall of wind, hitting each target once.

    private static float charge(ServerPlayer p, String id, int use) {
        // Maps the use count linearly from the skill's minimum to its full-charge threshold. For
        // example, with min 10 and full 30, use 20 gives 0.5 and use 40 clamps to 1.
        int min = ActiveSkills.min(p, id);
        int full = ActiveSkills.full(p, id);
        // Math.max(1, full - min) keeps the divisor at least 1 when full is not above min. The
        // outer min/max clamps the result to the range 0 to 1.
        return Math.min(1f, Math.max(0f, (use - min) / (float) Math.max(1, full - min)));
    }

    /**
     * Thin wrapper that builds one Fx packet. The meaning of a, b, c and d depends on the effect
     * type.
     */
    private static void fx(ServerLevel l, int type, double x, double y, double z, float a, float b, float c, float d, int life, int color) {
        ModNetwork.fx(l, new ModNetwork.Fx(type, x, y, z, a, b, c, d, life, color));
    }

    /**
     * Flat ring on the ground around a point.
     */
    static void ring(ServerLevel l, Vec3 p, float size, int life, int color) {
        // Lifted 0.05 above the point, with size as the first shape value and a fixed 1.2 as the
        // second.
        fx(l, 12, p.f_82479_, p.f_82480_ + 0.05, p.f_82481_, size, 1.2f, 0.0f, 0, life, color);
    }

    /**
     * Records are immutable, so steps is a one-element array used as a mutable step counter. The
     * hit set holds entity ids already damaged by this blade.
     */
    private record Blade(ServerPlayer p, Vec3 dir, float dmg, Set<Integer> hit, int[] steps) {}
    /**
     * Added to by windBlade and drained by tickBlades, which removes each blade through its
     * iterator.
     */
    private static final List<Blade> BLADES = new ArrayList<>();

    /**
     * Target filter shared by all four skills. It rejects the caster, the entity the caster rides,
     * armor stands, and entities that fail the two status checks made against the caster.
     */
    private static boolean valid(LivingEntity e, ServerPlayer p) {
        return e != p && e != p.m_20202_() && e.m_6084_() && !e.m_7307_(p) && !(e instanceof ArmorStand);
    }

    /**
     * The guards below return silently in order: wrong weapon or locked skill, too little charge,
     * or the held item still cooling down.
     */
    public static void windBlade(ServerPlayer p, int use) {
        ItemStack stack = p.m_21205_();
        if (!SwordTree.isSword(stack) || !SwordTree.has(p, "wind_blade")) return;
        if (use < ActiveSkills.min(p, "wind_blade")) return;
        if (p.m_36335_().m_41519_(stack.m_41720_())) return;

        float c = charge(p, "wind_blade", use);
        // The look vector has its vertical part zeroed before normalizing, so the blade always
        // travels horizontally.
        Vec3 dir = p.m_20154_().m_82542_(1, 0, 1).m_82541_();
        // Damage scales the attack attribute by 1 + 0.8 × charge. For example, attack 7 at charge
        // 0.5 gives 7 × 1.4 = 9.8.
        float dmg = (float) p.m_21133_(Attributes.f_22281_) * (1f + 0.8f * c);
        // No start position is stored, so each step is measured from the player's position at that
        // tick and the blade moves along with the caster.
        BLADES.add(new Blade(p, dir, dmg, new HashSet<>(), new int[]{0}));
        // Crescent slash arcs at the swordsman.
        float yaw = (float) Math.atan2(dir.f_82481_, dir.f_82479_);
        fx(p.m_284548_(), 14, p.m_20185_(), p.m_20186_() + 1.1, p.m_20189_(), yaw, 14f, 2.2f + 0.6f * c, 2.0f, 9, 0xBFE8FF);
        fx(p.m_284548_(), 14, p.m_20185_(), p.m_20186_() + 1.9, p.m_20189_(), yaw, 12f, 1.6f, 1.6f, 11, 0xFFFFFF);
        fx(p.m_284548_(), 14, p.m_20185_(), p.m_20186_() + 0.4, p.m_20189_(), yaw, 12f, 1.6f, 1.6f, 11, 0x7FC8FF);
        ModNetwork.shake(p.m_284548_(), p.m_20182_(), 10.0, 0.25f, 5);
        // The cooldown is set on the held item type, so every stack of that item waits out the
        // same cooldown.
        p.m_36335_().m_41524_(stack.m_41720_(), SwordTree.cooldown(p, 60));
        p.m_21011_(InteractionHand.MAIN_HAND, true);
        ServerLevel l = p.m_284548_();
        // Charged swing sounds.
        l.m_5594_(null, p.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.2f, 0.6f);
        l.m_5594_(null, p.m_20183_(), SoundEvents.f_11886_, SoundSource.PLAYERS, 0.5f, 2.0f);
        l.m_5594_(null, p.m_20183_(), SoundEvents.f_12517_, SoundSource.PLAYERS, 0.9f, 1.4f);
        l.m_8767_(ParticleTypes.f_123796_, p.m_20185_(), p.m_20186_() + 0.1, p.m_20189_(), 16, 0.6, 0.05, 0.6, 0.08);
        ActiveSkills.fx(p, "wind_blade", c, 14);
    }

    /**
     * Each server tick advances every blade two steps of one block each. A blade ends at step 14
     * (seven ticks) or when its head enters a block with a non-empty collision shape.
     */
    private static void tickBlades() {
        Iterator<Blade> it = BLADES.iterator();
        while (it.hasNext()) {
            Blade b = it.next();
            ServerPlayer p = b.p();
            // A blade whose caster has been removed is dropped without acting.
            if (p.m_213877_()) { it.remove(); continue; }
            ServerLevel l = p.m_284548_();
            for (int rep = 0; rep < 2; rep++) {
                int n = ++b.steps()[0];
                // The head sits 1.1 above the caster's current position plus n blocks along the
                // stored direction.
                Vec3 head = p.m_20182_().m_82520_(0, 1.1, 0).m_82549_(b.dir().m_82490_(n));
                // The advancing wall of wind — width grows with travel.
                double w = 0.4 + n * 0.08;
                l.m_8767_(ParticleTypes.f_123766_, head.f_82479_, head.f_82480_, head.f_82481_, 1, w * 0.5, 0.1, w * 0.5, 0.0);
                l.m_8767_(ParticleTypes.f_123796_, head.f_82479_, head.f_82480_, head.f_82481_, 3, w, 0.25, w, 0.02);
                l.m_8767_(ParticleTypes.f_123810_, head.f_82479_, head.f_82480_, head.f_82481_, 2, w, 0.4, w, 0.01);
                // The horizontal half-width grows as 1.5 + 0.08 n, reaching 2.62 at step 14, while
                // the vertical half-height stays 1.2.
                AABB box = new AABB(head, head).m_82377_(1.5 + n * 0.08, 1.2, 1.5 + n * 0.08);
                for (LivingEntity e : l.m_6443_(LivingEntity.class, box, e2 -> valid(e2, p))) {
                    // add returns false for an id already in the set, so a target caught again in
                    // a later step takes no more damage.
                    if (b.hit().add(e.m_19879_())) {
                        e.m_6469_(p.m_269291_().m_269075_(p), b.dmg());
                        // Negating the direction pushes the target along the blade's travel.
                        e.m_147240_(0.5, -b.dir().f_82479_, -b.dir().f_82481_);
                    }
                }
                // The break leaves the two-step loop right after removal, because a second
                // iterator.remove for the same element would throw IllegalStateException.
                if (n >= 14 || !l.m_8055_(BlockPos.m_274446_(head)).m_60812_(l, BlockPos.m_274446_(head)).m_83281_()) {
                    it.remove();
                    break;
                }
            }
        }
    }

    // === Axe: Seismic Slam ====================================================================
    // Charge up, hop forward and crash down; on landing a fissure rolls forward, hitting each
    // target once. Tremor lengthens it, aftershock adds a second shockwave when it ends.

    private record Quake(ServerPlayer p, Vec3 from, Vec3 dir, int len, float dmg, Set<Integer> hit, int[] steps) {}
    /**
     * Fissures that are still rolling. Each one is added when a slam lands and removed by
     * tickQuakes once its length is reached.
     */
    private static final List<Quake> QUAKES = new ArrayList<>();
    /** Slammer → [ticks, charge, start height]. */
    private static final Map<UUID, float[]> SLAMMING = new HashMap<>();

    /**
     * Besides the usual weapon, skill, charge and cooldown guards, this refuses in water and in
     * the second movement state checked.
     */
    public static void seismic(ServerPlayer p, int use) {
        ItemStack stack = p.m_21205_();
        if (!AxeTree.isAxe(stack) || !AxeTree.has(p, "seismic")) return;
        if (use < ActiveSkills.min(p, "seismic")) return;
        if (p.m_36335_().m_41519_(stack.m_41720_())) return;
        if (p.m_20069_() || p.m_21255_()) return;

        float c = charge(p, "seismic", use);
        // Only one slam per player at a time, so a repeated call during a slam does nothing.
        if (SLAMMING.containsKey(p.m_20148_())) return;
        // On the ground the slam starts with a hop, and its tick counter starts at 0.
        if (p.m_20096_()) {
            Vec3 fwd = p.m_20154_().m_82542_(1, 0, 1);
            // A near-vertical look leaves an almost zero horizontal vector, so no forward push is
            // given. Otherwise the push is 0.42 forward.
            fwd = fwd.m_82556_() < 1.0E-4 ? Vec3.f_82478_ : fwd.m_82541_().m_82490_(0.42);
            // Upward speed is 0.75 + 0.15 × charge, so 0.9 at full charge.
            p.m_20334_(fwd.f_82479_, 0.75 + 0.15 * c, fwd.f_82481_);
            SLAMMING.put(p.m_20148_(), new float[]{0f, c, (float) p.m_20186_()});
        } else {
            // Already airborne: skip the hop and drive straight down.
            p.m_20334_(p.m_20184_().f_82479_ * 0.3, -1.2, p.m_20184_().f_82481_ * 0.3);
            // Starting the counter at 6 means the forced fall in tickSlam takes over from the very
            // first tick.
            SLAMMING.put(p.m_20148_(), new float[]{6f, c, (float) p.m_20186_()});
        }
        // Sets the flag that the leap code describes as syncing new motion to the client.
        p.f_19864_ = true;
        p.m_36335_().m_41524_(stack.m_41720_(), AxeTree.cooldown(p, 80));
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0f, 0.5f);
        ActiveSkills.fx(p, "seismic", c, 16);
    }

    /**
     * Each player tick adds one to the counter and zeroes the same field that tickLeap and
     * tickLance zero.
     */
    private static void tickSlam(ServerPlayer p) {
        float[] s = SLAMMING.get(p.m_20148_());
        if (s == null) return;
        s[0] += 1;
        p.f_19789_ = 0;
        // After tick 6, while the player is falling, horizontal motion is cancelled and the player
        // falls at least 1.1 per tick.
        if (s[0] > 6 && p.m_20184_().f_82480_ < 0) {
            p.m_20334_(0, Math.min(p.m_20184_().f_82480_, -1.1), 0);
            p.f_19864_ = true;
        }
        // Lands on ground or water, or gives up after 60 ticks.
        if ((s[0] > 3 && (p.m_20096_() || p.m_20069_())) || !(s[0] < 60)) {
            // The entry is removed first, so the fall-cancel handler stops covering this player
            // once the landing is processed.
            SLAMMING.remove(p.m_20148_());
            // Harder drops land stronger.
            float c = Math.min(1.5f, s[1] + Math.max(0f, (s[2] - (float) p.m_20186_() - 3f) * 0.06f));
            p.m_21011_(InteractionHand.MAIN_HAND, true);
            // The fissure rolls along where the player is looking.
            Vec3 dir = p.m_20154_().m_82542_(1, 0, 1).m_82541_();
            // At c = 1.42, round(5.68) = 6, so the fissure is 16 blocks long with tremor and 12
            // without.
            int len = (AxeTree.has(p, "tremor") ? 14 : 10) + Math.round(4f * c);
            // Because c may reach 1.5 here, the damage factor 1.2 + 0.8c can go up to 2.4 times
            // attack.
            float dmg = (float) p.m_21133_(Attributes.f_22281_) * (1.2f + 0.8f * c);
            // The origin is fixed at the landing point, unlike the wind blade, which follows its
            // caster.
            QUAKES.add(new Quake(p, p.m_20182_(), dir, len, dmg, new HashSet<>(), new int[]{0}));
            ServerLevel l = p.m_284548_();
            // The effect gets the heading, the length, a random float scaled by 100, and a
            // lifetime of length + 24 ticks.
            fx(l, 15, p.m_20185_(), p.m_20186_(), p.m_20189_(), (float) Math.atan2(dir.f_82481_, dir.f_82479_), len, p.m_217043_().m_188501_() * 100f, 0f, len + 24, 0xFF7A1E);
            ring(l, p.m_20182_(), 2.6f, 12, 0xFF9A3A);
            l.m_5594_(null, p.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.8f, 0.6f);
            l.m_5594_(null, p.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 0.8f, 0.5f);
            ModNetwork.shake(l, p.m_20182_(), 14.0, 0.6f + 0.5f * c, 12);
        }
    }

    /**
     * Each tick advances each fissure one block from its landing point, so a fissure lasts as many
     * ticks as its length.
     */
    private static void tickQuakes() {
        Iterator<Quake> it = QUAKES.iterator();
        while (it.hasNext()) {
            Quake q = it.next();
            ServerPlayer p = q.p();
            if (p.m_213877_()) { it.remove(); continue; }
            ServerLevel l = p.m_284548_();
            int n = ++q.steps()[0];
            Vec3 st = q.from().m_82549_(q.dir().m_82490_(n));
            // Follow the terrain: take the topmost solid block with air above, up to two blocks up or down.
            BlockPos gp = BlockPos.m_274561_(st.f_82479_, q.from().f_82480_ - 0.5, st.f_82481_);
            for (int d = 2; d >= -2; d--) {
                BlockPos bp = gp.m_7918_(0, d, 0);
                // gp is used only to place the rumble sound. Hits are tested around the step point
                // at landing height.
                if (!l.m_8055_(bp).m_60795_() && l.m_8055_(bp.m_7494_()).m_60795_()) { gp = bp; break; }
            }
            // Rumble every other step.
            if (n % 2 == 0) l.m_5594_(null, gp, SoundEvents.f_12442_, SoundSource.PLAYERS, 1.0f, 0.6f);
            // Half-extents are 1.6 horizontally and 2.0 vertically around the step point.
            AABB box = new AABB(st, st).m_82377_(1.6, 2.0, 1.6);
            for (LivingEntity e : l.m_6443_(LivingEntity.class, box, e2 -> valid(e2, p))) {
                if (q.hit().add(e.m_19879_())) {
                    e.m_6469_(p.m_269291_().m_269075_(p), q.dmg());
                    // Adds 0.75 upward to the target's current velocity instead of replacing it,
                    // then marks the target for syncing.
                    e.m_20256_(e.m_20184_().m_82520_(0, 0.75, 0));
                    e.f_19864_ = true;
                }
            }
            // The fissure is removed on the step that reaches its length, so that step still hits
            // targets first.
            if (n >= q.len()) {
                // Aftershock: a second shockwave around the caster once the fissure ends.
                it.remove();
                // The aftershock is centred on the caster's current position and deals 60% of the
                // fissure damage. It ignores the hit set, so targets already struck by the fissure
                // can be hit again.
                if (AxeTree.has(p, "aftershock")) {
                    ModNetwork.fx(l, new ModNetwork.Fx(12, p.m_20185_(), p.m_20186_(), p.m_20189_(), 5f, 2.0f, 0, 0, 14, 0x8A6A3A));
                    for (LivingEntity e : l.m_6443_(LivingEntity.class, p.m_20191_().m_82377_(5, 1.5, 5), e2 -> valid(e2, p))) {
                        e.m_6469_(p.m_269291_().m_269075_(p), q.dmg() * 0.6f);
                        Vec3 out = e.m_20182_().m_82546_(p.m_20182_()).m_82542_(1, 0, 1);
                        // The length check skips knockback for a target standing right at the
                        // caster, where normalizing would have no direction.
                        if (out.m_82556_() > 1.0E-4) { out = out.m_82541_(); e.m_147240_(0.8, -out.f_82479_, -out.f_82481_); }
                    }
                    l.m_5594_(null, p.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.6f, 0.8f);
                    ModNetwork.shake(l, p.m_20182_(), 10.0, 0.5f, 8);
                }
            }
        }
    }

    // === Spear: Dragon Leap ===================================================================
    // A leap along the look direction, then a dive that strikes around the landing spot;
    // dragon_dive widens the strike and slows the targets.

    /** Caster → [ticks, charge]. */
    private static final Map<UUID, float[]> LEAPING = new HashMap<>();

    /**
     * A second leap is refused while the player still has a leap entry.
     */
    public static void dragonLeap(ServerPlayer p, int use) {
        ItemStack stack = p.m_21205_();
        if (!SpearTree.isSpear(stack) || !SpearTree.has(p, "dragon_leap")) return;
        if (use < ActiveSkills.min(p, "dragon_leap")) return;
        if (p.m_36335_().m_41519_(stack.m_41720_())) return;
        if (LEAPING.containsKey(p.m_20148_()) || p.m_20159_()) return;

        float c = charge(p, "dragon_leap", use);
        Vec3 dir = p.m_20154_().m_82542_(1, 0, 1).m_82541_();
        // Charge 0 gives 0.6 horizontal and 1.15 upward speed, and charge 1 gives 1.1 and 1.6.
        p.m_20334_(dir.f_82479_ * (0.6 + 0.5 * c), 1.15 + 0.45 * c, dir.f_82481_ * (0.6 + 0.5 * c));
        p.f_19864_ = true;  // sync the new motion to the client
        // The map value holds the tick counter and the charge.
        LEAPING.put(p.m_20148_(), new float[]{0f, c});
        p.m_36335_().m_41524_(stack.m_41720_(), SpearTree.cooldown(p, 100));
        ServerLevel l = p.m_284548_();
        l.m_5594_(null, p.m_20183_(), SoundEvents.f_11893_, SoundSource.PLAYERS, 1.0f, 1.3f);
        ring(l, p.m_20182_(), 1.8f, 10, 0xE8D8FF);
        ActiveSkills.fx(p, "dragon_leap", c, 20);
    }

    /**
     * Runs every player tick while an entry exists. Each tick adds one to the counter and zeroes
     * the same field that tickSlam zeroes.
     */
    private static void tickLeap(ServerPlayer p) {
        float[] s = LEAPING.get(p.m_20148_());
        if (s == null) return;
        s[0] += 1;
        ServerLevel l = p.m_284548_();
        p.f_19789_ = 0;
        // Past the apex, dive down fast with a trail.
        if (s[0] > 8 && p.m_20184_().f_82480_ < 0) {
            p.m_20334_(p.m_20184_().f_82479_ * 0.9,
                Math.min(p.m_20184_().f_82480_, -1.4),
                p.m_20184_().f_82481_ * 0.9);
            p.f_19864_ = true;
            // The trail points opposite the motion and is sent only on even ticks, halving the
            // packet count.
            if ((int) s[0] % 2 == 0) {
                Vec3 v = p.m_20184_();
                fx(l, 8, p.m_20185_(), p.m_20186_() + 0.8, p.m_20189_(),
                    (float) -v.f_82479_ * 1.5f, (float) -v.f_82480_ * 1.5f, (float) -v.f_82481_ * 1.5f, 0.12f, 6, 0xB070FF);
            }
        }
        // Lands on ground or water, or ends after 80 ticks.
        if ((s[0] > 4 && (p.m_20096_() || p.m_20069_())) || s[0] > 80) {
            LEAPING.remove(p.m_20148_());
            // The strike: damage + knockback (+ slowness with dragon dive).
            boolean dive = SpearTree.has(p, "dragon_dive");
            double reach = dive ? 5.0 : 3.5;
            // Damage is attack × (1.5 + charge). Charge here stays between 0 and 1, so the factor
            // runs from 1.5 to 2.5.
            float dmg = (float) p.m_21133_(Attributes.f_22281_) * (1.5f + s[1]);
            for (LivingEntity e : l.m_6443_(LivingEntity.class, p.m_20191_().m_82377_(reach, 1.5, reach), e2 -> valid(e2, p))) {
                // The search box reaches its corners beyond reach, so this distance check trims
                // hits to reach + 0.5.
                if (e.m_20270_(p) > reach + 0.5) continue;
                e.m_6469_(p.m_269291_().m_269075_(p), dmg);
                Vec3 out = e.m_20182_().m_82546_(p.m_20182_()).m_82542_(1, 0, 1);
                if (out.m_82556_() > 1.0E-4) { out = out.m_82541_(); e.m_147240_(0.9, -out.f_82479_, -out.f_82481_); }
                // Applied for 60 ticks at amplifier 2, which is effect level three.
                if (dive) e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 2));
            }
            // Shockwave slam + dust.
            ModNetwork.fx(l, new ModNetwork.Fx(12, p.m_20185_(), p.m_20186_(), p.m_20189_(), (float) reach, 2.0f, 0, 0, 14, 0xA040FF));
            ring(l, p.m_20182_(), (float) reach * 0.5f, 8, 0xF0D8FF);
            fx(l, 8, p.m_20185_(), p.m_20186_(), p.m_20189_(), 0f, 5f, 0f, 0.35f, 8, 0xC080FF);
            l.m_5594_(null, p.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.8f, 1.2f);
            l.m_5594_(null, p.m_20183_(), SoundEvents.f_12515_, SoundSource.PLAYERS, 1.2f, 0.8f);
            ModNetwork.shake(l, p.m_20182_(), 14.0, 0.8f, 10);
        }
    }

    // No fall damage while leaping or slamming.
    @SubscribeEvent
    public static void onLeapFall(LivingFallEvent e) {
        // Entries leave both maps in the tick handlers, once a landing or timeout is seen, or on
        // logout. Until then every fall of that player is cancelled.
        if (e.getEntity() instanceof ServerPlayer p && (LEAPING.containsKey(p.m_20148_()) || SLAMMING.containsKey(p.m_20148_()))) {
            // Cancelling stops the fall from being processed, so the fall deals no damage.
            e.setCanceled(true);
        }
    }

    // A leap or slam does not outlive the player's session.
    @SubscribeEvent
    public static void onExtraSkillsLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // Only the map entries are removed here. Blades and fissures stay in their lists until
        // their tick sees the caster removed.
        LEAPING.remove(e.getEntity().m_20148_());
        SLAMMING.remove(e.getEntity().m_20148_());
        LANCING.remove(e.getEntity().m_20148_());
        LANCE_HIT.remove(e.getEntity().m_20148_());
    }

    // === Spear: Lance =========================================================================
    // A charged dash along the look direction that hits each target in the path once. When
    // mounted, the vehicle dashes instead, further and harder.

    private static final Map<UUID, float[]> LANCING = new HashMap<>();
    /**
     * LANCING holds the ticks left and the charge, and LANCE_HIT holds the ids already struck by
     * the current dash. Both are created and removed together.
     */
    private static final Map<UUID, Set<Integer>> LANCE_HIT = new HashMap<>();
    /**
     * Number of player ticks the dash runs, and the divisor for its easing.
     */
    private static final int LANCE_TICKS = 10;

    public static void lance(ServerPlayer p, int use) {
        ItemStack stack = p.m_21205_();
        if (!SpearTree.isSpear(stack) || !SpearTree.has(p, "lance")) return;
        if (use < ActiveSkills.min(p, "lance")) return;
        if (p.m_36335_().m_41519_(stack.m_41720_())) return;
        // Only one dash per player at a time, so a repeated call during a dash does nothing.
        if (LANCING.containsKey(p.m_20148_())) return;

        float c = charge(p, "lance", use);
        // The counter starts at 10 and tickLance counts it down to zero.
        LANCING.put(p.m_20148_(), new float[]{LANCE_TICKS, c});
        LANCE_HIT.put(p.m_20148_(), new HashSet<>());
        p.m_36335_().m_41524_(stack.m_41720_(), SpearTree.cooldown(p, 60));
        ServerLevel l = p.m_284548_();
        // Launch sound, higher with more charge; mounted adds a second one.
        l.m_5594_(null, p.m_20183_(), SoundEvents.f_12518_, SoundSource.PLAYERS, 1.0f, 1.3f + 0.3f * c);
        boolean mounted = p.m_20202_() != null;
        if (mounted) l.m_5594_(null, p.m_20183_(), SoundEvents.f_11977_, SoundSource.PLAYERS, 1.2f, 0.9f);
        // Streak along the dash path.
        Vec3 ll = p.m_20154_().m_82542_(1, 0, 1).m_82541_();
        // Estimates the path length as speed × 10 ticks × 0.75, roughly the average easing factor.
        // Unmounted at full charge this is (1.3 + 1.1) × 7.5 = 18 blocks.
        double len = ((mounted ? 1.6 : 1.3) + (mounted ? 1.4 : 1.1) * c) * 10.0 * 0.75;
        fx(l, 13, p.m_20185_(), p.m_20186_(), p.m_20189_(),
            (float) (ll.f_82479_ * len), 0f, (float) (ll.f_82481_ * len), mounted ? 0.5f : 0.35f,
            14, mounted ? 0xFFD27A : 0xCFE6FF);
        // Sends the thrust effect to the player and to every client tracking them.
        ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p),
            new ModNetwork.SwordThrustFx(p.m_19879_(), c));
    }

    /**
     * While riding, the vehicle is moved instead of the player, using the player's current look
     * each tick, so the dash can be steered.
     */
    private static void tickLance(ServerPlayer p) {
        float[] s = LANCING.get(p.m_20148_());
        if (s == null) return;
        ServerLevel l = p.m_284548_();
        float c = s[1];
        Entity v = p.m_20202_() != null ? p.m_20202_() : p;
        boolean mounted = v != p;
        Vec3 dir = p.m_20154_().m_82542_(1, 0, 1).m_82541_();
        // Dash speed grows with charge; mounted is faster.
        double speed = (mounted ? 1.6 : 1.3) + (mounted ? 1.4 : 1.1) * c;
        // Eased travel: fast launch, slowing toward the end.
        float prog = s[0] / LANCE_TICKS;
        // Vertical motion is kept as it is, so gravity and slopes still act on the dashing entity.
        v.m_20334_(dir.f_82479_ * speed * (0.4 + 0.6 * prog), v.m_20184_().f_82480_, dir.f_82481_ * speed * (0.4 + 0.6 * prog));
        v.f_19864_ = true;
        v.f_19812_ = true;
        v.f_19789_ = 0;
        // computeIfAbsent makes a new set if none is stored, so hit tracking keeps working without
        // the lance entry point having run.
        Set<Integer> skewered = LANCE_HIT.computeIfAbsent(p.m_20148_(), x -> new HashSet<>());
        float ad = (float) p.m_21133_(Attributes.f_22281_);
        // For example, attack 8 at charge 0.5 while mounted gives 8 × 2.25 × 1.5 = 27.
        float dmg = ad * (1.5f + 1.5f * c) * (mounted ? 1.5f : 1.0f);
        // Hitbox spans rider and vehicle, stretched two blocks ahead.
        AABB box = v.m_20191_().m_82367_(p.m_20191_()).m_82377_(1.0, 0.5, 1.0)
            .m_82369_(dir.m_82490_(2.0));
        for (LivingEntity e : l.m_6443_(LivingEntity.class, box, e2 -> valid(e2, p))) {
            // Each id is struck at most once per dash, even though the hitbox overlaps it on
            // several ticks.
            if (!skewered.add(e.m_19879_())) continue;
            e.m_6469_(p.m_269291_().m_269075_(p), dmg);
            e.m_147240_(1.0 + 0.8 * c + (mounted ? 0.6 : 0.0), -dir.f_82479_, -dir.f_82481_);
            ring(l, e.m_20182_(), 1.4f, 8, 0xFFFFFF);
            l.m_5594_(null, e.m_20183_(), SoundEvents.f_12514_, SoundSource.PLAYERS, 1.0f, 0.9f);
            // The shake runs once for each new target struck this tick.
            ModNetwork.shake(l, p.m_20182_(), 6.0, 0.35f + 0.3f * c, 6);
        }
        // The counter drops after the move, so the dash applies movement on exactly 10 ticks
        // before both entries are removed.
        if (--s[0] <= 0) {
            LANCING.remove(p.m_20148_());
            LANCE_HIT.remove(p.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onExtraSkillsTick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;  // the event fires at both start and end of a tick
        // Lists are walked only when not empty. Both are shared across all players and advanced
        // once per server tick.
        if (!BLADES.isEmpty()) tickBlades();
        if (!QUAKES.isEmpty()) tickQuakes();
    }

    @SubscribeEvent
    public static void onExtraSkillsPlayerTick(TickEvent.PlayerTickEvent e) {
        // Only server-side players are handled, and only at the end phase, so each state advances
        // once per player tick.
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        // Each handler returns at once when the player has no entry in its own map.
        tickLeap(p);
        tickLance(p);
        tickSlam(p);
    }
}
