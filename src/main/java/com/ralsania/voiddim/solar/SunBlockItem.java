/*
 * Runs a magic item whose swing and held-use inputs, together with sneaking, pick one of four
 * server-side attacks. A swing fires an instant laser along a ray that stops at the first block,
 * and a sneaking swing triggers a flare whose cooldown is a game-time stamp kept in the player's
 * persistent data. Starting a use writes a boolean under CHARGE_KEY that each use tick reads to
 * choose between the beam and the charge; releasing clears it and, after a full charge, spawns a
 * SunBlastEntity. Damage is scaled by dayBonus, ranges pass through Mastery.range, and visuals go
 * out through ModNetwork.fx and server particles.
 */
package com.ralsania.voiddim.solar;

import com.ralsania.client.FireBlockRenderer;
import com.ralsania.client.PlayerPoses;
import com.ralsania.item.FloatingBlock;
import com.ralsania.mana.ManaManager;
import com.ralsania.mastery.Mastery;
import com.ralsania.network.ModNetwork;

import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * The Sun Block — day magic.  It hits harder while it is day. Moves:
 *
 * - SWING: a solar laser from the hand that burns everything along its line.
 * - SNEAK + SWING: FLARE — a ring around you that burns, blinds, slows and knocks back.
 * - HOLD USE: a steady sun BEAM whose power and width build up over time; it drains mana
 *   while held.
 * - SNEAK + HOLD USE: gather sunlight overhead; once fully charged, releasing fires the
 *   SUN BLAST.
 */
public class SunBlockItem extends Item implements FloatingBlock {

    /**
     * Player persistent-data flag: true means the current held use is a charge, false means a
     * beam; it is written when use starts and cleared on release.
     */
    public static final String CHARGE_KEY = "MagicSunCharge";
    /**
     * Held ticks a charge needs; chargeTick plays its completion burst at exactly this tick, and a
     * release before it fires nothing.
     */
    public static final int FULL_CHARGE_TICKS = 60;

    public SunBlockItem(Properties props) { super(props); }

    @Override
    /** The block shown for this item as a floating cube. */
    public BlockState displayState(ItemStack stack) {
        return ModSolarGear.SUN_ORB.get().m_49966_();
    }
    /** 16764992 — warm gold. */
    public static final int GOLD = 0xFFD040;
    /** 16773808 — white-gold (the hot core). */
    public static final int WHITE_GOLD = 0xFFF2B0;

    /**
     * Ranges are base values that Mastery.range adjusts per player; cooldowns and intervals are in
     * ticks.
     */
    private static final double LASER_RANGE = 96;
    private static final float LASER_DAMAGE = 14f;
    private static final int LASER_COOLDOWN = 10;
    private static final double BEAM_RANGE = 64;
    private static final float BEAM_DAMAGE = 4f;
    private static final float BEAM_RAMP = 1.25f;
    private static final double FLARE_RADIUS = 9;
    private static final float FLARE_DAMAGE = 12f;
    private static final int FLARE_MANA = 3;
    /**
     * The flare cooldown is kept as a game-time stamp under FLARE_KEY, not as an item cooldown, so
     * the laser and the blast never block the flare.
     */
    private static final int FLARE_COOLDOWN = 60;
    private static final String FLARE_KEY = "MagicSunFlare";
    /**
     * The beam pays BEAM_MANA once when use starts and again at every 40th held tick.
     */
    private static final int BEAM_MANA = 2;
    private static final int BEAM_MANA_TICKS = 40;
    /**
     * Use start only checks that the blast is affordable; the mana is taken on release.
     */
    private static final int BLAST_MANA = 4;
    private static final int BLAST_COOLDOWN = 100;

    /** Daytime multiplier — the Sun is stronger while it is day. */
    public static float dayBonus(Level level) {
        // Multiplies laser, beam and flare damage and is handed to the blast entity; for example
        // the laser's 14 becomes 16.1 when the check is true.
        return level.m_46461_() ? 1.15f : 1.0f;
    }

    public static boolean isCharging(Player p) {
        // Needs both an item use in progress and the flag, so a flag left set outside a use reads
        // as false.
        return p.m_6117_() && p.getPersistentData().m_128471_(CHARGE_KEY);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Sneaking when use starts picks the charge; otherwise the beam.
        boolean blast = player.m_6144_();
        if (blast && player.m_36335_().m_41519_(this))
            return InteractionResultHolder.m_19100_(stack);
        // The blast only checks affordability, while the beam pays its first BEAM_MANA here;
        // either failure notifies the player and starts no use.
        if (blast ? !ManaManager.canAfford(player, BLAST_MANA) : !ManaManager.tryConsume(player, BEAM_MANA)) {
            ManaManager.notifyEmpty(player);
            return InteractionResultHolder.m_19100_(stack);
        }
        // Written before use starts because the first use tick reads this flag to choose its mode.
        player.getPersistentData().m_128379_(CHARGE_KEY, blast);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // Very long duration so the use lasts until released; held ticks are worked out as this
        // value minus the remaining count.
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        // No built-in use animation; the arm pose comes from getArmPose in initializeClient.
        return UseAnim.NONE;
    }

    /** Held use — either charges the sun blast or runs the sun beam, paying mana every 40 ticks. */
    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        // Only server levels and players run the beam or the charge.
        if (!(level instanceof ServerLevel slevel) || !(entity instanceof Player p)) return;
        int ticks = m_8105_(stack) - remaining;
        if (p.getPersistentData().m_128471_(CHARGE_KEY)) { chargeTick(slevel, p, ticks); return; }
        // Tick 0 is skipped because use start already paid; at ticks 40, 80 and so on, an unpaid
        // cost ends the use and skips this tick's beam.
        if (ticks > 0 && ticks % BEAM_MANA_TICKS == 0 && !ManaManager.tryConsume(p, BEAM_MANA)) {
            p.m_5810_();
            return;
        }
        beamTick(slevel, p, ticks);
    }

    private static void beamTick(ServerLevel level, Player p, int ticks) {
        double range = Mastery.range(p, BEAM_RANGE);
        // Example: 30 held ticks give ramp 0.5; 60 or more give 1.
        float ramp = Math.min(1f, ticks / 60f); // builds to full power over 3s
        Vec3 eye = p.m_146892_();
        Vec3 dir = p.m_20154_();
        // The ray is cast from the eyes so it stops where the player looks, but the beam is drawn
        // and hit-tested from the hand point to that end.
        Vec3 end = blockEnd(level, p, eye, dir, range);
        Vec3 start = handPoint(p, eye, dir);
        // Steady layered beam from the hand.
        if (ticks % 2 == 0) {
            Vec3 delta = end.m_82546_(start);
            ModNetwork.fx(level, new ModNetwork.Fx(8, start.f_82479_, start.f_82480_, start.f_82481_,
                    (float) delta.f_82479_, (float) delta.f_82480_, (float) delta.f_82481_, 0.3f + 0.3f * ramp, 3, GOLD));
            ModNetwork.fx(level, new ModNetwork.Fx(8, start.f_82479_, start.f_82480_, start.f_82481_,
                    (float) delta.f_82479_, (float) delta.f_82480_, (float) delta.f_82481_, 0.1f + 0.08f * ramp, 3, 0xFFFFFF));
            level.m_8767_(ParticleTypes.f_123810_, end.f_82479_, end.f_82480_, end.f_82481_,
                    3, 0.2, 0.2, 0.2, 0.08);
            level.m_8767_(ParticleTypes.f_175828_, end.f_82479_, end.f_82480_, end.f_82481_,
                    2, 0.3, 0.3, 0.3, 0.0);
        }
        // The glow where it lands.
        if (ticks % 10 == 0)
            ModNetwork.fx(level, new ModNetwork.Fx(12, end.f_82479_, end.f_82480_, end.f_82481_,
                    1.2f + ramp, 1.2f, 0, 0, 8, GOLD));
        // Pitch rises from 1.6 to 2.0 as the beam heats up.
        if (ticks % 8 == 0)
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_11737_, SoundSource.PLAYERS,
                    0.6f, 1.6f + 0.4f * ramp);
        // Damage lands every fourth tick; at full ramp by day it is 4 × 2.25 × 1.15 = 10.35, and
        // at ramp 0 by night it is 4.
        if (ticks % 4 == 0) { // hit pulse
            float dmg = BEAM_DAMAGE * (1f + BEAM_RAMP * ramp) * dayBonus(level);
            double hitRadius = 0.7 + 0.5 * ramp; // generous, and it widens as it heats up
            // The grown box is only a coarse query; the segment-distance test below picks the
            // actual hits, using a hit radius that widens from 0.7 to 1.2 plus half the target's
            // width.
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    new AABB(start, end).m_82400_(1.5),
                    e -> e != p && e.m_6084_() && !p.m_7307_(e))) {
                if (distToSegment(e.m_20191_().m_82399_(), start, end) <= hitRadius + e.m_20205_() * 0.5) {
                    e.f_19802_ = 0;
                    e.m_6469_(p.m_269291_().m_269104_(p, p), dmg);
                    SolarGear.burn(e);
                }
            }
        }
    }

    /** A world point at the hand in use, so the beam leaves your actual hand rather than
     *  your eyes. Offset sideways toward that hand and just below the eye line. */
    private static Vec3 handPoint(Player p, Vec3 eye, Vec3 dir) {
        // Falls back to the x axis when the look is nearly straight up or down and the cross
        // product has almost no length.
        var side = dir.m_82537_(new Vec3(0, 1, 0)); // horizontal axis pointing to your right
        side = side.m_82556_() < 1e-4 ? new Vec3(1, 0, 0) : side.m_82541_();
        // True when the hand is OFF_HAND and the arm is RIGHT, or when the hand is not OFF_HAND
        // and the arm is not RIGHT.
        boolean left = (p.m_7655_() == InteractionHand.OFF_HAND) == (p.m_5737_() == HumanoidArm.RIGHT);
        double sideOffset = left ? -0.42 : 0.42; // the left hand sits on the negative side
        // The point sits 1.3 ahead along the look, 0.42 sideways and 0.38 down.
        return eye.m_82549_(dir.m_82490_(1.3)).m_82549_(side.m_82490_(sideOffset)).m_82520_(0, -0.38, 0); // just under the eye line
    }

    private static double distToSegment(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = b.m_82546_(a);
        // Projects p onto the segment and clamps t to [0, 1]; a zero-length segment uses a.
        // Example: a=(0,0,0), b=(10,0,0), p=(12,1,0) gives t=1.2, clamped to 1, so the distance is
        // √2² + 1² ≈ 2.24.
        double t = ab.m_82556_() < 1e-6 ? 0 : Math.max(0, Math.min(1, p.m_82546_(a).m_82526_(ab) / ab.m_82556_()));
        return p.m_82554_(a.m_82549_(ab.m_82490_(t)));
    }

    /** Where a beam/ray from eye stops — the first solid block, clipped at max range. */
    private static Vec3 blockEnd(Level level, Entity source, Vec3 eye, Vec3 dir, double range) {
        HitResult hit = level.m_45547_(new ClipContext(
                eye, eye.m_82549_(dir.m_82490_(range)), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, source));
        // A ray that hits no block returns the full-range point.
        return hit.m_6662_() == HitResult.Type.MISS ? eye.m_82549_(dir.m_82490_(range)) : hit.m_82450_();
    }

    /** Sneak-held use: gather sunlight — motes spiral inward above you and a sun forms
     *  overhead. The sun blast fires on release once fully charged. */
    private void chargeTick(ServerLevel level, Player p, int ticks) {
        // Charge fraction from 0 to 1 over 60 ticks; the centre rises from 1.0 to 1.5 above the
        // player's height.
        float f = Math.min(1f, ticks / (float) FULL_CHARGE_TICKS);
        Vec3 c = p.m_20182_().m_82520_(0, p.m_20206_() + 1.0 + 0.5 * f, 0);
        // Three motes 120° apart turn 0.3 rad per tick on a radius shrinking from 1.4 to 0.6; with
        // count 0 the offsets act as a direction, here pointing at the centre.
        for (int k = 0; k < 3; k++) {
            double a = ticks * 0.3 + k * 2 * Math.PI / 3;
            double r = 1.4 - f * 0.8;
            level.m_8767_(ParticleTypes.f_123810_,
                    c.f_82479_ + Math.cos(a) * r, c.f_82480_ + Math.sin(ticks * 0.2 + k) * 0.3, c.f_82481_ + Math.sin(a) * r,
                    0, -Math.cos(a), 0, -Math.sin(a), 0.08);
        }
        // Glow count grows from 2 to 6 as the charge fills, for example 4 at half charge.
        if (ticks % 2 == 0)
            level.m_8767_(ParticleTypes.f_175828_, c.f_82479_, c.f_82480_, c.f_82481_,
                    2 + (int) (f * 4), 0.4, 0.4, 0.4, 0.0);
        // A chime every 10 ticks until full, with pitch 0.6 + f.
        if (ticks % 10 == 0 && ticks < FULL_CHARGE_TICKS)
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 0.5f, 0.6f + f);
        // An equality test, so the completion burst plays once per charge.
        if (ticks == FULL_CHARGE_TICKS) {
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_276532_, SoundSource.PLAYERS, 1.2f, 1.4f);
            ModNetwork.fx(level, new ModNetwork.Fx(12, c.f_82479_, c.f_82480_ - 0.5, c.f_82481_,
                    2.0f, 1.5f, 0, 0, 10, GOLD));
        }
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (level.f_46443_ || !(entity instanceof Player p)) return;
        // A release in beam mode has nothing to fire.
        if (!p.getPersistentData().m_128471_(CHARGE_KEY)) return; // beam mode: nothing to fire
        // Cleared before the checks so that no early return leaves the charge flag set.
        p.getPersistentData().m_128379_(CHARGE_KEY, false);
        // Short-circuit order means mana is spent only when the charge is full and the cooldown
        // has ended.
        if (m_8105_(stack) - timeLeft < FULL_CHARGE_TICKS || p.m_36335_().m_41519_(this)
                || !ManaManager.tryConsume(p, BLAST_MANA)) return;
        Vec3 dir = p.m_20154_();
        var blast = new SunBlastEntity(level, p, dir, dayBonus(level));
        // Spawned 2.4 blocks ahead of the eyes and 0.7 lower.
        Vec3 muzzle = p.m_146892_().m_82549_(dir.m_82490_(2.4));
        blast.m_6034_(muzzle.f_82479_, muzzle.f_82480_ - 0.7, muzzle.f_82481_);
        level.m_7967_(blast);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.6f, 0.8f);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.2f, 1.6f);
        // This item cooldown also blocks starting a new blast and the plain laser swing.
        p.m_36335_().m_41524_(this, BLAST_COOLDOWN);
    }

    @Override
    public boolean onEntitySwing(ItemStack stack, LivingEntity swinger) {
        // Every path returns false.
        if (!Mastery.swingAllowed(swinger, stack)) return false;
        if (!(swinger.m_9236_() instanceof ServerLevel level) || !(swinger instanceof Player p)) return false;
        // Swings are ignored while a beam or charge is held.
        if (p.m_6117_()) return false; // held use owns the swing
        // Checked before the item cooldown, so the flare follows only its own timer.
        if (p.m_6144_()) { flare(level, p); return false; }
        if (p.m_36335_().m_41519_(this)) return false;
        // The laser costs 1 mana; an unpaid swing still sets LASER_COOLDOWN to throttle retries.
        if (!ManaManager.tryConsume(p, 1)) {
            p.m_36335_().m_41524_(this, LASER_COOLDOWN); // no mana → short lockout
            return false;
        }
        // Solar laser.
        double range = Mastery.range(p, LASER_RANGE);
        Vec3 eye = p.m_146892_();
        Vec3 dir = p.m_20154_();
        Vec3 end = blockEnd(level, p, eye, dir, range);
        Vec3 start = handPoint(p, eye, dir);
        float dmg = LASER_DAMAGE * dayBonus(level);
        // Hits are tested along the eye ray with a fixed 0.6 radius plus half the target's width,
        // while the drawn beam starts at the hand.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(eye, end).m_82400_(1.5), e -> e != p && e.m_6084_() && !p.m_7307_(e))) {
            if (distToSegment(e.m_20191_().m_82399_(), eye, end) <= 0.6 + e.m_20205_() * 0.5) {
                e.f_19802_ = 0;
                e.m_6469_(p.m_269291_().m_269104_(p, p), dmg);
                SolarGear.burn(e);
                level.m_8767_(ParticleTypes.f_123747_,
                        e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(), 1, 0, 0, 0, 0);
            }
        }
        // Vector from the hand point to the end, sent as the beam's length and direction.
        Vec3 ld = end.m_82546_(start);
        ModNetwork.fx(level, new ModNetwork.Fx(8, start.f_82479_, start.f_82480_, start.f_82481_,
                (float) ld.f_82479_, (float) ld.f_82480_, (float) ld.f_82481_, 0.32f, 6, GOLD));
        ModNetwork.fx(level, new ModNetwork.Fx(8, start.f_82479_, start.f_82480_, start.f_82481_,
                (float) ld.f_82479_, (float) ld.f_82480_, (float) ld.f_82481_, 0.12f, 6, 0xFFFFFF));
        ModNetwork.fx(level, new ModNetwork.Fx(12, end.f_82479_, end.f_82480_, end.f_82481_, 1.8f, 1.6f, 0, 0, 10, WHITE_GOLD));
        level.m_8767_(ParticleTypes.f_123810_, end.f_82479_, end.f_82480_, end.f_82481_, 10, 0.2, 0.2, 0.2, 0.15);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.2f, 1.8f);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11738_, SoundSource.PLAYERS, 0.5f, 2.0f);
        p.m_36335_().m_41524_(this, LASER_COOLDOWN);
        return false;
    }

    /** Flare — a ring around you that burns, blinds and slows mobs, and knocks everything back. */
    private static void flare(ServerLevel level, Player p) {
        long now = level.m_46467_();
        // Returns while game time is still before the stored next-allowed tick.
        if (now < p.getPersistentData().m_128454_(FLARE_KEY)) return;
        if (!ManaManager.tryConsume(p, FLARE_MANA)) { ManaManager.notifyEmpty(p); return; }
        // The stamp is written only after mana is paid, so a failed cast never starts the
        // cooldown.
        p.getPersistentData().m_128356_(FLARE_KEY, now + FLARE_COOLDOWN);
        double radius = Mastery.range(p, FLARE_RADIUS);
        Vec3 c = p.m_20182_();
        float dmg = FLARE_DAMAGE * dayBonus(level);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, p.m_20191_().m_82400_(radius),
                e -> e != p && e.m_6084_() && !p.m_7307_(e))) {
            double dist = e.m_20182_().m_82554_(c);
            // The query box is square, so this trims hits to a sphere measured between positions.
            if (dist > radius) continue;
            e.f_19802_ = 0;
            // Falloff is linear down to 60% at the edge; with radius 9 and distance 4.5 the damage
            // is 12 × 0.8 = 9.6, or 11.04 by day.
            e.m_6469_(p.m_269291_().m_269104_(p, p), dmg * (float) (1 - 0.4 * dist / radius));
            SolarGear.burn(e);
            // Both effects, 60 and 100 ticks at amplifier 0, reach non-players only.
            if (!(e instanceof Player)) {
                e.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0));
                e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 0));
            }
            // Horizontal push only; an entity standing almost exactly at the centre gets none.
            Vec3 kb = e.m_20182_().m_82546_(c).m_82542_(1, 0, 1);
            if (kb.m_82556_() > 1e-4) {
                // Push strength is 1.4 × resist, halving toward the edge, with a fixed lift of
                // 0.45 × resist; for an attribute value of 0 at distance 0 the push is 1.4.
                double resist = 1 - e.m_21133_(Attributes.f_22278_);
                kb = kb.m_82541_().m_82490_(1.4 * resist * (1 - dist / radius * 0.5));
                e.m_5997_(kb.f_82479_, 0.45 * resist, kb.f_82481_);
                e.f_19864_ = true;
            }
        }
        ModNetwork.fx(level, new ModNetwork.Fx(12, c.f_82479_, c.f_82480_ + 0.1, c.f_82481_, (float) radius, 3.5f, 0, 0, 18, GOLD));
        ModNetwork.fx(level, new ModNetwork.Fx(12, c.f_82479_, c.f_82480_ + 0.1, c.f_82481_, (float) radius * 0.55f, 5.0f, 0, 0, 14, 0xFFFFFF));
        ModNetwork.fx(level, new ModNetwork.Fx(8, c.f_82479_, c.f_82480_ + 14, c.f_82481_, 0, -14, 0, 1.0f, 10, WHITE_GOLD));
        level.m_8767_(ParticleTypes.f_123747_, c.f_82479_, c.f_82480_ + 1.2, c.f_82481_, 2, 0.4, 0.4, 0.4, 0.0);
        // 48 particles at 7.5° steps; with count 0 each moves outward along (cos, 0.15, sin) at
        // speed 0.6.
        for (int i = 0; i < 48; i++) {
            double a = i * 2 * Math.PI / 48;
            level.m_8767_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_ + 1, c.f_82481_,
                    0, Math.cos(a), 0.15, Math.sin(a), 0.6);
        }
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.5f, 1.6f);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11874_, SoundSource.PLAYERS, 1.2f, 0.7f);
        ModNetwork.shake(level, c, 16, 0.6f, 6);
    }

    /** While held: give off sunlight around the holder. */
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Runs only on the server, and only while FloatingBlock.isHeld accepts this stack.
        if (level instanceof ServerLevel server && entity instanceof Player p
                && FloatingBlock.isHeld(p, stack))
            SunLight.held(server, p);
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private FireBlockRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // One renderer per extensions instance, reused after the first call.
                if (renderer == null) renderer = new FireBlockRenderer(); // created lazily on first use
                return renderer;
            }

            @Override
            public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack itemStack) {
                // Arm pose is decided by PlayerPoses for every hand and stack.
                return PlayerPoses.pose(entity, hand, itemStack);
            }
        });
    }
}
