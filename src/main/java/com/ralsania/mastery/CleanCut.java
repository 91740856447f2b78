package com.ralsania.mastery;

import com.ralsania.network.ModNetwork;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * <b>Clean Cut</b>: a charged sword skill. Hold to load a charge bar; release for the payoff, then
 * a shared weapon cooldown. The release tier picks the payoff:
 * <ul>
 *   <li><b>Red — quick slash</b> — one hit on the first enemy found in a narrow arc within 3.2
 *       blocks at full attack damage, with a light knockback. Durability cost ~2%.</li>
 *   <li><b>Yellow</b> — slashes everything in a 3.2-block cone at 1.5× damage; durability cost
 *       ~1%.</li>
 *   <li><b>Green — full charge</b> — slashes every enemy in a 4.5-block radius at 2× damage with
 *       hard knockback. No durability cost.</li>
 * </ul>
 * Every hit resets the target's hurt timer.
 */
public final class CleanCut {
    /** Full charge, in ticks (≈ 1.7 s). */
    public static final int BAR_TICKS = 34;
    /** Rides the charge-tick ledger: {@code ZONE + tierIndex} = a zoned release. */
    public static final int ZONE = 10_000;
    /**
     * Tier indices; release clamps anything above GREEN to 2.
     */
    public static final int RED = 0, YELLOW = 1, GREEN = 2;

    private CleanCut() {}

    /** Server side of a release. {@code ticks} is the ServerPlayer's charge ledger: ≥ {@link #ZONE}
     *  for a zoned release (tier = ticks − ZONE), else a plain tap (red). */
    public static void release(ServerPlayer p, int ticks) {
        ItemStack wpn = p.m_21205_();
        if (!SwordTree.isSword(wpn) || !SwordTree.has(p, "clean_cut")
                || p.m_36335_().m_41519_(wpn.m_41720_())) return;
        // Example: 10001 gives yellow and 10007 is clamped to green. Anything under ZONE is red,
        // however long it was held.
        int tier = ticks >= ZONE ? Math.min(2, ticks - ZONE) : RED;
        ServerLevel level = p.m_284548_();
        float base = (float) p.m_21133_(Attributes.f_22281_);
        // The look is flattened to horizontal. Looking straight up or down leaves a near-zero
        // vector, so +Z is used instead of normalising it.
        Vec3 look = p.m_20154_().m_82542_(1, 0, 1);
        look = look.m_82556_() < 1.0e-4 ? new Vec3(0, 0, 1) : look.m_82541_();

        // Durability cost up front: 2% on red, 1% on yellow; green is free.
        if (tier != GREEN && wpn.m_41763_()) {
            // Charged before any hit, even on a miss. Example: with 250 durability, red costs 5
            // and yellow costs round(2.5) = 3. The cost is never below 1.
            int cost = Math.max(1, Math.round(wpn.m_41776_() * (tier == RED ? 0.02F : 0.01F)));
            wpn.m_41622_(cost, p, pp -> pp.m_21190_(InteractionHand.MAIN_HAND));
        }

        double reach = tier == GREEN ? 4.5 : 3.2;
        // Dot bars: 0.6 is about 53° either side, 0.35 about 70°, and -0.2 about 101°.
        double cone = tier == GREEN ? -0.2 : tier == YELLOW ? 0.35 : 0.6; // green slashes nearly all around
        float mult = tier == GREEN ? 2.0F : tier == YELLOW ? 1.5F : 1.0F;
        Vec3 c = p.m_20182_();
        boolean any = false;
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                p.m_20191_().m_82377_(reach, 1, reach), o -> o != p && o.m_6084_()
                        && !o.m_7307_(p) && !(o instanceof ArmorStand))) {
            Vec3 d = e.m_20182_().m_82546_(c).m_82542_(1, 0, 1);
            double dist = d.m_82553_();
            // Half the target's width is added, so a wide mob touching the edge still counts.
            if (dist > reach + e.m_20205_() * 0.5) continue;
            // A target almost on the player's position has no direction, so it skips both the cone
            // test and the knockback.
            if (dist > 1.0e-3 && d.m_82541_().m_82526_(look) < cone) continue;
            e.f_19802_ = 0; // reset hurt flicker — free chaining
            e.m_6469_(p.m_269291_().m_269075_(p), base * mult);
            if (dist > 1.0e-3) e.m_147240_(tier == GREEN ? 0.8 : 0.4, -d.f_82479_ / dist,
                    -d.f_82481_ / dist);
            any = true;
            if (tier == RED) break; // quick slash = the first enemy found only
        }
        p.m_21011_(InteractionHand.MAIN_HAND, true);
        Vec3 at = p.m_146892_().m_82549_(look.m_82490_(1.5)).m_82520_(0, -0.4, 0);
        if (tier == GREEN) {
            ModNetwork.fx(level, new ModNetwork.Fx(
                    12, c.f_82479_,
                    c.f_82480_ + 0.1, c.f_82481_, (float) reach + 0.5F,
                    3.0F, 0, 0, 14, 0x9CFF6A)); // green slash flash
            for (int i = 0; i < 8; i++) { // outward sweep trail
                double a = i * Math.PI / 4;
                level.m_8767_(ParticleTypes.f_123766_, c.f_82479_ + Math.cos(a) * 2,
                        c.f_82480_ + 1, c.f_82481_ + Math.sin(a) * 2, 1, 0, 0, 0, 0);
            }
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.4F, 1.4F);
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.2F, 1.6F);
        } else if (tier == YELLOW) {
            level.m_8767_(ParticleTypes.f_123766_, at.f_82479_, at.f_82480_, at.f_82481_, 2, 0.4, 0.1, 0.4, 0);
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.1F, 1.0F);
        } else {
            level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.2, 0.2, 0.2, 0.2);
            level.m_5594_(null, p.m_20183_(), any ? SoundEvents.f_12318_ : SoundEvents.f_12315_,
                    SoundSource.PLAYERS, 1.0F, 0.8F);
        }
        // The cooldown applies whether or not anything was hit.
        p.m_36335_().m_41524_(wpn.m_41720_(), SwordTree.cooldown(p, 40));
        // Tier / 2 maps red, yellow and green to 0, 0.5 and 1.
        ActiveSkills.fx(p, "clean_cut", tier / 2.0f, 8);
    }
}
