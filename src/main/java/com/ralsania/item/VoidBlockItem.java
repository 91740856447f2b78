package com.ralsania.item;

import com.ralsania.client.FireBlockRenderer;
import com.ralsania.entity.VoidHoleEntity;
import com.ralsania.entity.VoidProjectile;
import com.ralsania.mastery.Mastery;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModBlocks;
import com.ralsania.registry.ModDataComponents;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Void Block -- a gravity weapon.
 *
 * Hold right-click: charge a vortex above you that DRAWS nearby entities
 * into itself. Release (after a short minimum charge) to detonate a gravity
 * blast that damages and flings entities away; sneak when starting the
 * charge to launch a travelling void hole instead.
 * Left-click: fire a void projectile, or fling the entity you are holding.
 * Sneak + left-click an entity: grab it and hold it in front of you.
 *
 * See FloatingBlock for the shared held-block handling.
 */
public class VoidBlockItem extends Item implements FloatingBlock {
    public static final String LAUNCH_KEY = "VoidLaunch";
    public static final String GRAB_KEY = "VoidGrab";
    public static final String GRAB_TICKS_KEY = "VoidGrabTicks";
    public static final int FULL_CHARGE_TICKS = 30;
    private static final int MIN_CHARGE_TICKS = 10;
    private static final double PULL_RADIUS = 12.0;
    private static final double BLAST_RADIUS = 9.0;
    private static final float BLAST_DAMAGE = 5.0f;
    private static final double GRAB_RANGE = 20.0;
    private static final int GRAB_MAX_TICKS = 200; // 10s, then forced release

    private static final int SHOT_COOLDOWN_TICKS = 15;  // click-to-shoot cadence
    private static final int HOLE_COOLDOWN_TICKS = 60;  // shared by hole + blast

    public VoidBlockItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public BlockState displayState(ItemStack stack) {
        return isSolar(stack)
                ? ModBlocks.SOLAR_VOID_CORE.get().m_49966_()
                : ModBlocks.VOID_CORE.get().m_49966_();
    }

    /** True when this stack is the Solar Void Block. */
    public static boolean isSolar(ItemStack stack) {
        return Boolean.TRUE.equals(ModDataComponents.VOID_SOLAR.get(stack));
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        Component base = isSolar(stack)
                ? Component.m_237115_("item.ralsania.void_block_solar")
                : super.m_7626_(stack);
        return TrueBlocks.name(stack, base);
    }

    public static boolean isHolding(Player player) {
        // Checks both hands, looking through any FloatingBlock wrapper.
        return FloatingBlock.innerItem(player.m_21205_()) instanceof VoidBlockItem
                || FloatingBlock.innerItem(player.m_21206_()) instanceof VoidBlockItem;
    }

    /** Where the vortex center sits above the player, rising with charge. */
    public static Vec3 holeCenter(Entity player, float charge) {
        // Example: a 1.8-high player gets the center 3.0 above the feet at no charge and 3.4 at
        // full charge.
        return player.m_20182_().m_82520_(0.0, player.m_20206_() + 1.2 + 0.4 * charge, 0.0);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // While on cooldown, the use is refused and no charge begins.
        if (player.m_36335_().m_41519_(this)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        // Sneaking at the start of the charge decides what release does:
        // launch a travelling hole instead of detonating a blast.
        player.getPersistentData().m_128379_(LAUNCH_KEY, player.m_6144_());
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // This is long enough that the charge ends on release rather than by timing out.
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        // NONE: the charge pose comes from getArmPose.
        return UseAnim.NONE;
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
        // Charging effects run only on the server, and only for players.
        if (!(level instanceof ServerLevel server) || !(entity instanceof Player player)) return;
        // The use duration counts down from 72000, so ticks charged = 72000 - remaining. For
        // example, remaining 71985 gives used 15 and charge 0.5.
        int used = m_8105_(stack) - remainingUseDuration;
        // Charge reaches 1.0 at FULL_CHARGE_TICKS (30) and is clamped there however long the
        // button is held.
        float charge = Math.min(1.0f, used / (float) FULL_CHARGE_TICKS);
        boolean solar = isSolar(stack);
        // CHARGE: the hole grows and rises above the player while the
        // spacetime pull ramps; release fires it.
        Vec3 center = holeCenter(player, charge);
        // The visual radius grows from 1 to 2 with charge.
        vortexParticles(server, center, used, 1.0 + charge, solar);
        // Pull radius runs from 0.4 to 1.0 of the range and strength from 0.06 to 0.14 as charge
        // goes from 0 to 1.
        pull(server, center, Mastery.range(player, PULL_RADIUS)
                * (0.4 + 0.6 * charge),
                (0.06 + 0.08 * charge), player);
        // Sound on every tenth tick, getting louder and higher as charge rises.
        if (used % 10 == 0) {
            server.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                    SoundEvents.f_12286_, SoundSource.PLAYERS, 0.6f + charge * 0.6f,
                    0.5f + charge * 0.3f);
        }
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!(level instanceof ServerLevel server) || !(entity instanceof Player player)) return;
        int used = m_8105_(stack) - timeLeft;
        // A release under MIN_CHARGE_TICKS (10) does nothing and returns before the cooldown is
        // set, so a tap costs nothing and can be retried at once.
        if (used < MIN_CHARGE_TICKS) return;
        float charge = Math.min(1.0f, used / (float) FULL_CHARGE_TICKS);
        boolean solar = isSolar(stack);
        Vec3 center = holeCenter(player, charge);

        if (player.getPersistentData().m_128471_(LAUNCH_KEY)) {
            // Release: spawn the travelling dimensional hole in the look dir.
            VoidHoleEntity hole = new VoidHoleEntity(server, player, center, player.m_20154_())
                    .solar(solar);
            server.m_7967_(hole);
            server.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                    SoundEvents.f_11896_, SoundSource.PLAYERS, 1.5f, 0.6f);
        } else {
            // Radius grows from half to full range, and damage scales linearly. At the minimum
            // charge of 10 ticks, charge is 1/3, so damage is about 1.67 and the radius is about
            // 0.67 of range.
            blast(server, center, Mastery.range(player, BLAST_RADIUS)
                    * (0.5 + 0.5 * charge), BLAST_DAMAGE * charge, player, solar);
        }
        // Applied after either the hole or the blast.
        player.m_36335_().m_41524_(this, HOLE_COOLDOWN_TICKS);
    }

    // ---------------------------------------------------------------
    // FX.


    /** Particle vortex: three spiral arms spinning around the center. */
    public static void vortexParticles(ServerLevel level, Vec3 c, int age, double radius) {
        vortexParticles(level, c, age, radius, false);
    }

    public static void vortexParticles(ServerLevel level, Vec3 c, int age, double radius, boolean solar) {
        for (int arm = 0; arm < 3; arm++) {
            for (int i = 0; i < 4; i++) {
                double r = radius * (1.0 - i * 0.2);
                // The arms are spaced 120 degrees apart and spin 0.35 rad per tick. The i * 0.6
                // term twists each arm into a spiral as r shrinks from 1.0 to 0.4 of the radius.
                double ang = age * 0.35 + arm * (Math.PI * 2 / 3) + i * 0.6;
                double x = c.f_82479_ + Math.cos(ang) * r;
                double z = c.f_82481_ + Math.sin(ang) * r;
                double y = c.f_82480_ + Math.sin(ang * 0.5) * 0.2;
                level.m_8767_(solar ? ParticleTypes.f_123810_ : ParticleTypes.f_123789_, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
        level.m_8767_(solar ? ParticleTypes.f_123744_ : ParticleTypes.f_123765_, c.f_82479_, c.f_82480_, c.f_82481_, 1, 0.15, 0.15, 0.15, 0.0);
        // Every third tick, a sparse burst spread over the whole vortex.
        if (age % 3 == 0) {
            level.m_8767_(solar ? ParticleTypes.f_175828_ : ParticleTypes.f_123760_,
                    c.f_82479_, c.f_82480_, c.f_82481_,
                    6, radius, radius * 0.5, radius, 0.5);
        }
    }

    /**
     * Whether e rides owner, or owner rides e. Void effects skip these.
     */
    private static boolean rides(Entity e, @Nullable Entity owner) {
        return owner != null && (e.m_20202_() == owner || owner.m_20202_() == e);
    }

    /** Pull living entities and dropped items within radius toward center. */
    public static void pull(ServerLevel level, Vec3 center, double radius, double strength, @Nullable Entity owner) {
        // Passing owner to the query leaves the owner out; riders are filtered separately.
        List<Entity> nearby = level.m_6249_(owner, new AABB(center, center).m_82400_(radius),
                e -> !e.m_5833_() && (e instanceof LivingEntity || e instanceof ItemEntity)
                        && !(e instanceof Player p && p.m_150110_().f_35935_)
                        && !rides(e, owner));
        for (Entity e : nearby) {
            Vec3 to = center.m_82546_(e.m_20182_().m_82520_(0.0, e.m_20206_() * 0.5, 0.0));
            double dist = to.m_82553_();
            // The query box reaches past the sphere at its corners, hence the radius check. Bodies
            // within 0.3 of the center are left alone, so the direction never comes from a
            // near-zero vector.
            if (dist > radius || dist < 0.3) continue;
            // Knockback resistance weakens the pull.
            double resist = e instanceof LivingEntity le
                    ? 1.0 - le.m_21133_(Attributes.f_22278_) : 1.0;
            // The falloff factor is 1.4 at the center and 0.4 at the edge. With strength 0.14,
            // dist 6 and radius 12, the push is 0.14 * 0.9 = 0.126 per tick. A knockback
            // resistance of 1 cancels it.
            Vec3 push = to.m_82541_().m_82490_(strength * (1.4 - dist / radius) * resist);
            // Damp the current motion, add the pull and clear fall distance.
            e.m_20256_(e.m_20184_().m_82490_(0.9).m_82549_(push));
            e.f_19789_ = 0.0F;
            e.f_19864_ = true;
            // Streaks from each pulled body toward the center.
            if (e instanceof LivingEntity && level.m_46467_() % 2 == 0) {
                Vec3 from = e.m_20182_().m_82520_(0.0, e.m_20206_() * 0.5, 0.0);
                Vec3 dir = to.m_82541_();
                // With a count of 0, the offset arguments act as a direction and the last argument
                // as a speed. The speed caps at 1.2, reached at a distance of 10.
                level.m_8767_(ParticleTypes.f_123789_, from.f_82479_, from.f_82480_, from.f_82481_, 0,
                        dir.f_82479_, dir.f_82480_, dir.f_82481_, Math.min(1.2, dist * 0.12));
                level.m_8767_(ParticleTypes.f_123765_, from.f_82479_, from.f_82480_, from.f_82481_, 0,
                        dir.f_82479_, dir.f_82480_, dir.f_82481_, Math.min(0.6, dist * 0.06));
            }
        }
    }

    /** Gravity blast: damages and flings entities away from center. */
    public static void blast(ServerLevel level, Vec3 center, double radius, float damage, @Nullable Entity owner) {
        blast(level, center, radius, damage, owner, false);
    }

    public static void blast(ServerLevel level, Vec3 center, double radius, float damage, @Nullable Entity owner, boolean solar) {
        List<Entity> nearby = level.m_6249_(owner, new AABB(center, center).m_82400_(radius),
                e -> !e.m_5833_() && (e instanceof LivingEntity || e instanceof ItemEntity)
                        && !rides(e, owner));
        for (Entity e : nearby) {
            Vec3 away = e.m_20182_().m_82520_(0.0, e.m_20206_() * 0.5, 0.0).m_82546_(center);
            double dist = away.m_82553_();
            if (dist > radius) continue;
            // A zero-length vector cannot be normalised, so an entity exactly at the center gets a
            // mostly upward direction instead.
            if (away.m_82556_() < 1.0E-4) {
                // Entity sits at the center: fling straight up with jitter.
                away = new Vec3(level.f_46441_.m_188500_() - 0.5, 1.0,
                        level.f_46441_.m_188500_() - 0.5);
            }
            double resist = e instanceof LivingEntity le2
                    ? 1.0 - le2.m_21133_(Attributes.f_22278_) : 1.0;
            // Force is 2.6 at the center and falls to 1.0 at the edge. For example, dist 4.5 in
            // radius 9 gives 1.8 before resistance.
            double force = (2.6 - 1.6 * dist / radius) * resist;
            Vec3 fling = away.m_82541_().m_82490_(force);
            // Absolute velocity, always with some upward lift.
            e.m_20334_(fling.f_82479_, Math.max(0.5, fling.f_82480_ + 0.6) * resist,
                    fling.f_82481_);
            e.f_19864_ = true;
            if (e instanceof LivingEntity le && damage > 0) {
                // With no owner, the damage has no attacker; otherwise the owner is credited as
                // both attacker and direct source.
                le.m_6469_(owner == null
                        ? level.m_269111_().m_269425_()
                        : level.m_269111_().m_269104_(owner, owner), damage);
                if (solar) le.m_20254_(5); // a solar blast also sets targets alight
            }
        }
        // The Impact: stacked explosion flash + particle shockwave.
        level.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        level.m_8767_(ParticleTypes.f_235902_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        level.m_8767_(solar ? ParticleTypes.f_123810_ : ParticleTypes.f_123789_, center.f_82479_, center.f_82480_, center.f_82481_, 150, 0.5, 0.5, 0.5, 1.2);
        level.m_8767_(solar ? ParticleTypes.f_123744_ : ParticleTypes.f_123765_, center.f_82479_, center.f_82480_, center.f_82481_, 40, 0.6, 0.6, 0.6, 0.4);
        shockwave(level, center, radius, solar);
        // Camera shake for nearby players.
        ModNetwork.shake(level, center, radius * 3.0, 1.4f, 12);
        // Layered impact sounds.
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                SoundEvents.f_11913_, SoundSource.PLAYERS, 2.0f, 0.5f);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                SoundEvents.f_11860_, SoundSource.PLAYERS, 0.7f, 1.6f);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                SoundEvents.f_215771_, SoundSource.PLAYERS, 1.2f, 0.7f);
    }

    /** Expanding ring of particles -- the visible shockwave. */
    public static void shockwave(ServerLevel level, Vec3 center, double radius) {
        shockwave(level, center, radius, false);
    }

    public static void shockwave(ServerLevel level, Vec3 center, double radius, boolean solar) {
        int points = 48;
        // Expand outward AND up: ring particles then a bloom.
        double speed = 0.25 + radius * 0.06;
        for (int i = 0; i < points; i++) {
            double ang = i * 2 * Math.PI / points;
            double cx = Math.cos(ang);
            double cz = Math.sin(ang);
            // Main front (outward = their delta fields).
            level.m_8767_(solar ? ParticleTypes.f_123810_ : ParticleTypes.f_123789_, center.f_82479_, center.f_82480_, center.f_82481_, 0,
                    cx, 0.0, cz, speed * 3.0);
            // Trailing ring slightly below the center.
            level.m_8767_(solar ? ParticleTypes.f_123744_ : ParticleTypes.f_123799_, center.f_82479_, center.f_82480_ - 0.3, center.f_82481_, 0,
                    cx, 0.02, cz, speed * 1.4);
            level.m_8767_(solar ? ParticleTypes.f_175830_ : ParticleTypes.f_123771_, center.f_82479_, center.f_82480_, center.f_82481_, 0,
                    cx * 0.7, 0.0, cz * 0.7, speed * 1.2);
        }
        // A central bloom.
        level.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_, center.f_82481_, 40, 0.3, 0.3, 0.3,
                0.45);
    }

    // ---------------------------------------------------------------
    // Click = instant void projectile. Sneak+click = grab.

    @Override
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) {
        if (!Mastery.swingAllowed(entity, stack)) return false;
        if (!(entity instanceof Player player) || !(player.m_9236_() instanceof ServerLevel level)) return false;
        // A raised charge takes priority over all click actions.
        if (player.m_6117_()) return false; // no clicks while charging

        // Click flings whatever is held.
        Entity held = grabbed(level, player);
        if (held != null) {
            Vec3 look = player.m_20154_();
            held.m_20256_(look.m_82490_(2.2).m_82520_(0.0, 0.2, 0.0));
            held.f_19864_ = true;
            // The velocity is set before the mark is cleared; the sound uses the entity's position
            // after release.
            release(player);
            level.m_6263_(null, held.m_20185_(), held.m_20186_(), held.m_20189_(),
                    SoundEvents.f_11893_, SoundSource.PLAYERS, 1.0f, 1.4f);
            player.m_36335_().m_41524_(this, SHOT_COOLDOWN_TICKS);
            return false;
        }

        if (player.m_36335_().m_41519_(this)) return false;

        // Sneak + click a mob = grab it.
        if (player.m_6144_()) {
            LivingEntity target = lookedAt(level, player);
            if (target != null) {
                // The target is stored by UUID, and the hold timer restarts with each new grab.
                player.getPersistentData().m_128362_(GRAB_KEY, target.m_20148_());
                player.getPersistentData().m_128405_(GRAB_TICKS_KEY, 0);
                level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                        SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 0.6f);
            }
            // The short cooldown applies even when the sneak-click hits nothing.
            player.m_36335_().m_41524_(this, 10);
            return false;
        }

        // Click shoots instantly -- no hold required, no weapon stance.
        VoidProjectile shot = new VoidProjectile(level, player);
        if (isSolar(stack)) shot.markSolar();
        Vec3 look = player.m_20154_();
        shot.m_6034_(player.m_20185_(), player.m_20188_() - 0.1, player.m_20189_());
        shot.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, 2.0f, 0.3f);
        level.m_7967_(shot);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12417_, SoundSource.PLAYERS, 1.0f, 0.5f);
        player.m_36335_().m_41524_(this, SHOT_COOLDOWN_TICKS);
        return false;
    }

    /** Resolve the player's grabbed entity, clearing mark if stale/too far. */
    @Nullable
    private static Entity grabbed(ServerLevel level, Player player) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128403_(GRAB_KEY)) return null;
        Entity e = level.m_8791_(data.m_128342_(GRAB_KEY));
        // A grab is dropped when the entity cannot be found in this level, is dead, or is more
        // than 40 blocks away (twice GRAB_RANGE).
        if (e == null || !e.m_6084_() || e.m_20270_(player) > GRAB_RANGE * 2) {
            release(player);
            return null;
        }
        return e;
    }

    public static void release(Player player) {
        player.getPersistentData().m_128473_(GRAB_KEY);
        player.getPersistentData().m_128473_(GRAB_TICKS_KEY);
    }

    @Nullable
    private static LivingEntity lookedAt(ServerLevel level, Player player) {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(Mastery.range(player, GRAB_RANGE)));
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        // The search box is padded by 1, and each hitbox by 0.4, so thin or edge-on targets still
        // register. The nearest hit along the ray wins.
        for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(eye, end).m_82400_(1.0),
                e -> e != player && e.m_6084_() && !e.m_5833_())) {
            Optional<Vec3> hit = e.m_20191_().m_82400_(0.4).m_82371_(eye, end);
            if (hit.isPresent() && eye.m_82557_(hit.get()) < bestDist) {
                bestDist = eye.m_82557_(hit.get());
                best = e;
            }
        }
        return best;
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        if (!(level instanceof ServerLevel server) || !(entity instanceof Player player)
                || !FloatingBlock.isHeld(player, stack)) return;
        // Runs on every held tick, whether or not something is grabbed.
        VoidFlight.serverTick(player);
        Entity held = grabbed(server, player);
        if (held == null) return;

        // The timer only advances on ticks where the item is held, so the limit counts held ticks.
        // On tick 201 the grab is dropped.
        int t = player.getPersistentData().m_128451_(GRAB_TICKS_KEY) + 1;
        player.getPersistentData().m_128405_(GRAB_TICKS_KEY, t);
        if (t > GRAB_MAX_TICKS) { release(player); return; }

        // Drag the grabbed entity toward a point ~5 blocks in front of the eyes.
        Vec3 look = player.m_146892_().m_82549_(player.m_20154_().m_82490_(5.0))
                .m_82492_(0.0, held.m_20206_() * 0.5, 0.0);
        Vec3 to = look.m_82546_(held.m_20182_());
        // Velocity is replaced, not added, so each tick the body covers 35% of the remaining gap
        // and settles without overshooting.
        held.m_20256_(to.m_82490_(0.35));
        held.f_19789_ = 0.0F; // no fall distance builds up while held
        held.f_19864_ = true;
        if (t % 2 == 0) {
            server.m_8767_(ParticleTypes.f_123789_, held.m_20185_(), held.m_20186_() + held.m_20206_() * 0.5, held.m_20189_(), 3,
                    held.m_20205_() * 0.5, held.m_20206_() * 0.4, held.m_20205_() * 0.5, 0.02);
            // A wavy particle tether from your hand to the held entity.
            Vec3 hand = player.m_146892_().m_82549_(player.m_20154_().m_82490_(0.8)).m_82492_(0.0, 0.4, 0.0);
            Vec3 end = held.m_20182_().m_82520_(0.0, held.m_20206_() * 0.5, 0.0);
            Vec3 seg = end.m_82546_(hand);
            // About 3 points per block, with at least 4; the loop includes both ends, so it draws
            // steps + 1 particles.
            int steps = Math.max(4, (int) (seg.m_82553_() * 3));
            for (int i = 0; i <= steps; i++) {
                double f = i / (double) steps;
                // The sin(f * PI) envelope is zero at both ends, so the tether stays pinned to the
                // hand and the entity while the middle waves.
                double wobble = Math.sin(f * Math.PI * 3 + t * 0.6) * 0.15 * Math.sin(f * Math.PI);
                Vec3 p = hand.m_82549_(seg.m_82490_(f)).m_82520_(0.0, wobble, 0.0);
                server.m_8767_(i % 3 == 0 ? ParticleTypes.f_123771_ : ParticleTypes.f_123760_,
                        p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
    }

    // ---------------------------------------------------------------
    // Custom item renderer and arm poses.

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private FireBlockRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Created lazily on first request, then reused by this extension instance.
                if (renderer == null) renderer = new FireBlockRenderer();
                return renderer;
            }

            @Override
            public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack itemStack) {
                // Raised-arm pose while charging.
                if (entity.m_6117_() && entity.m_7655_() == hand) {
                    return HumanoidModel.ArmPose.THROW_SPEAR;
                }
                // Cradled pose while holding.
                return HumanoidModel.ArmPose.BLOCK;
            }
        });
    }
}
