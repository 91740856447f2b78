/*
 * Gives a held fire item four server-side abilities and a passive effect. Right-click writes a
 * per-player persistent flag that decides what each use tick does. Without shift, the item
 * channels a flamethrower cone every tick and pays mana as it goes. With shift, the ticks only
 * build charge effects, and the magma blast is spawned on release after the flag is cleared.
 * Swinging spends mana and casts a flame burst, a meteor or a fireball; each sets an item cooldown
 * that also blocks shifted charges and releases. The static beam and burst helpers take any living
 * caster, and the red variant and true-block status switch particles and strength throughout.
 */
package com.ralsania.item;

import com.ralsania.client.FireBlockRenderer;
import com.ralsania.client.PlayerPoses;
import com.ralsania.entity.MagmaBlastEntity;
import com.ralsania.entity.NoGriefFireball;
import com.ralsania.mana.ManaManager;
import com.ralsania.mastery.Mastery;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModBlocks;
import com.ralsania.registry.ModDataComponents;
import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModParticles;

import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** Fire Block item: hold right-click to channel a flamethrower, or shift to charge a magma blast. */
public class FireBlockItem extends Item implements FloatingBlock {
    /** Persistent-NBT flag: a magma-blast charge is being held. */
    public static final String CHARGE_KEY = "RalsaNiaCharge";
    /** Ticks of holding the charge to reach a fully loaded magma blast (2s). */
    public static final int FULL_CHARGE_TICKS = 40;
    /**
     * Base flamethrower reach in blocks, always passed through Mastery.range before use; strong
     * beams use 16 instead.
     */
    private static final double RANGE = 12.0;
    /**
     * Damage per hit for the normal beam; strong beams deal 5.
     */
    private static final float DAMAGE = 2.5F;
    /**
     * Damage lands only on ticks whose age is a multiple of this, so a target in the cone is hurt
     * at most four times a second at 20 ticks per second, while its burning is renewed every tick.
     */
    private static final int DAMAGE_INTERVAL_TICKS = 5;
    /**
     * Releases shorter than one second launch nothing; the flag is still cleared and no mana is
     * spent.
     */
    private static final int MIN_CHARGE_TICKS = 20;

    public FireBlockItem(Properties props) {
        super(props);
    }

    @Override
    public BlockState displayState(ItemStack stack) {
        // Red stacks show the mod's red magma core, others a vanilla block, each in its default
        // state.
        return isRed(stack) ? ModBlocks.RED_MAGMA_CORE.get().m_49966_()
                : Blocks.f_50450_.m_49966_();
    }

    public static boolean isRed(ItemStack stack) {
        // Boolean.TRUE.equals makes a null component read as not red.
        return Boolean.TRUE.equals(ModDataComponents.FIRE_RED.get(stack));
    }

    /* Red-variant particle selectors. */
    public static ParticleOptions flame(boolean red) {
        // Each selector maps the red flag to a red particle or the default one; the beam, the
        // charge and the burst all draw through these three.
        return red ? ModParticles.RED_FLAME.get() : ParticleTypes.f_123744_;
    }

    public static ParticleOptions wisp(boolean red) {
        return red ? ModParticles.RED_FIRE_WISP.get() : ModParticles.FIRE_WISP.get();
    }

    public static ParticleOptions ember(boolean red) {
        return red ? ModParticles.RED_EMBER.get() : ModParticles.EMBER.get();
    }

    /** Gate for the heavier shader effects: a true block in the main hand with mastery effects unlocked. */
    public static boolean shaderFx(LivingEntity e) {
        // Only the main hand is checked, so a true block in the off hand never enables these
        // effects, and a non-player caster always gets false.
        return e instanceof Player p && TrueBlocks.isTrue(p.m_21205_())
                && Mastery.effects(p, p.m_21205_());
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // Red stacks swap in a translatable red name before TrueBlocks.name receives it; other
        // stacks pass the default name.
        return TrueBlocks.name(stack, isRed(stack)
                ? Component.m_237115_("item.ralsania.fire_block_red") : super.m_7626_(stack));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // True blocks always show the enchantment glint; other stacks defer to the default rule.
        return TrueBlocks.isTrue(stack) || super.m_5812_(stack);
    }

    /** True while the player is holding a magma-blast charge. */
    public static boolean isCharging(Player player) {
        // Both checks are needed because the flag is written at each use start and cleared on
        // release, while only the using state tells whether a hold is in progress now.
        return player.m_6117_() && player.getPersistentData().m_128471_(CHARGE_KEY);
    }

    /** Cone half-width at distance d (shared by particles, damage and scorching). */
    public static double coneHalfWidth(double d) {
        // Grows 0.21 per block from 0.25 at the mouth and caps at 1.5 from about 5.95 blocks on;
        // for example d = 5 gives 1.3 and d = 8 gives 1.5.
        return Math.min(1.5, 0.25 + d * 0.21);
    }

    @Override
    /** Right-click: start channeling the flamethrower, or with shift the magma-blast charge. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Shift → magma-blast charge: needs 3 mana available up front (paid on release);
        // plain hold → the flamethrower, 1 mana to start.
        boolean excavator = player.m_6144_();
        // A shifted use on cooldown fails before any mana check, so a new charge cannot start
        // during the blast cooldown.
        if (excavator && player.m_36335_().m_41519_(this)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        // The charge only checks that 3 mana is affordable, while the plain beam pays 1 mana here;
        // a failed check fails the use with nothing started.
        if (excavator ? !ManaManager.canAfford(player, BLAST_MANA)
                      : !ManaManager.tryConsume(player, 1)) {
            // Only the charge path reports empty mana to the player; the beam path fails silently.
            if (excavator) ManaManager.notifyEmpty(player);
            return InteractionResultHolder.m_19100_(stack);
        }
        // Writing the shift state on every start clears a flag left true by an earlier charge, so
        // the next plain hold runs the beam.
        player.getPersistentData().m_128379_(CHARGE_KEY, excavator);
        // From here the game calls the per-tick and release methods below with the remaining-use
        // count.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public int m_8105_(ItemStack stack) { return 72000; }

    @Override
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.NONE; }

    @Override
    public void m_5929_(Level level, LivingEntity living, ItemStack stack, int count) {
        // Effects, damage and fire run on the server only, and non-player users are ignored.
        if (level.f_46443_ || !(living instanceof Player player) || !(level instanceof ServerLevel sl))
            return;
        // used counts ticks held: with 72000 remaining it is 0, and it rises by one each tick.
        int used = m_8105_(stack) - count;
        // The flag written at use start fixes the charge path or the beam for the whole hold.
        if (player.getPersistentData().m_128471_(CHARGE_KEY)) {
            chargeTick(sl, player, used, isRed(stack));
        } else {
            // One more mana every 100 ticks of channeling so a held beam can't run
            // for free. On empty, stop the use.
            if (used > 0 && used % 100 == 0 && !ManaManager.tryConsume(player, 1)) {
                player.m_5810_();
                return;
            }
            // The beam follows the player's current look each tick, and true blocks select the
            // strong variant.
            flamethrowerTick(sl, player, player.m_20154_(), used, isRed(stack), TrueBlocks.isTrue(stack));
        }
    }

    public static void flamethrowerTick(ServerLevel level, LivingEntity player, Vec3 look, int age) {
        // These overloads default to the plain colour and normal strength, so other callers can
        // drive the beam with any living caster and direction.
        flamethrowerTick(level, player, look, age, false);
    }

    /** One tick of the flamethrower cone: particles, damage and block fires. */
    public static void flamethrowerTick(ServerLevel level, LivingEntity player, Vec3 look, int age, boolean red) {
        flamethrowerTick(level, player, look, age, red, false);
    }

    /** `strong` (true blocks): 16 base reach and 5 damage instead of 12 and 2.5. */
    public static void flamethrowerTick(ServerLevel level, LivingEntity player, Vec3 look, int age,
                                         boolean red, boolean strong) {
        // The locals shadow the constants; the scaled range also bounds particle distance, hit
        // testing and fire placement.
        double RANGE = Mastery.range(player, strong ? 16.0 : FireBlockItem.RANGE);
        float DAMAGE = strong ? 5.0F : FireBlockItem.DAMAGE;
        var rnd = level.f_46441_;
        Vec3 eye = player.m_146892_();

        // right and up form a frame across the look direction so cone offsets can be applied
        // sideways and vertically.
        Vec3 right = look.m_82537_(new Vec3(0, 1, 0));
        // Looking straight up or down makes the cross product with world up nearly zero, so a
        // fixed x axis replaces it rather than normalizing a zero vector.
        if (right.m_82556_() < 1.0E-4) right = new Vec3(1, 0, 0); else right = right.m_82541_();
        Vec3 up = right.m_82537_(look).m_82541_();
        // Particles start 0.8 ahead of the eyes and 0.25 lower, while hit and fire tests still
        // measure from the eyes.
        Vec3 mouth = eye.m_82549_(look.m_82490_(0.8)).m_82520_(0, -0.25, 0);

        // Dense randomized stream: 12 particles per tick.
        for (int i = 0; i < 12; i++) {
            // Distance is uniform from 0.3 to 0.3 + RANGE, and each particle is scattered within a
            // square of half-width coneHalfWidth(d) at that distance.
            double d = 0.3 + rnd.m_188500_() * RANGE;
            double cone = coneHalfWidth(d);
            Vec3 p = mouth.m_82549_(look.m_82490_(d))
                    .m_82549_(right.m_82490_((rnd.m_188500_() * 2 - 1) * cone))
                    .m_82549_(up.m_82490_((rnd.m_188500_() * 2 - 1) * cone));
            // With count 0, each call sends one particle moving along the look vector at the given
            // speed; every third is a flame, the rest wisps.
            level.m_8767_(i % 3 == 0 ? flame(red) : wisp(red),
                    p.f_82479_, p.f_82480_, p.f_82481_, 0, look.f_82479_, look.f_82480_, look.f_82481_,
                    i % 3 == 0 ? 0.3 : 0.25);
        }
        // Flying embers along the cone
        for (int i = 0; i < 5; i++) {
            // Embers stay on the beam axis between 1 and 1 + 0.7 × RANGE blocks and get an extra
            // 0.3 upward in their direction.
            double d = 1.0 + rnd.m_188500_() * RANGE * 0.7;
            Vec3 p = mouth.m_82549_(look.m_82490_(d));
            level.m_8767_(ember(red), p.f_82479_, p.f_82480_, p.f_82481_, 0,
                    look.f_82479_, look.f_82480_ + 0.3, look.f_82481_, 0.18);
        }
        // A puff near the beam's far end
        if (age % 3 == 0) {
            // The puff sits between 70% and 100% of the range, raised half a block.
            Vec3 top = mouth.m_82549_(look.m_82490_(RANGE * (0.7 + rnd.m_188500_() * 0.3)));
            level.m_8767_(ParticleTypes.f_123755_,
                    top.f_82479_, top.f_82480_ + 0.5, top.f_82481_, 1, 0.5, 0.3, 0.5, 0.01);
        }

        // Strong beam with shader effects: a streak sent along the beam every other tick
        if (strong && age % 2 == 0 && shaderFx(player)) {
            // sp is the streak speed, and the lifetime (RANGE - 2.5) / sp carries it from 2.5
            // blocks out to about the beam end; for example, a range of 16 gives 13.5 / 0.85, cast
            // to 15 ticks.
            double sp = 0.85;
            Vec3 from = mouth.m_82549_(look.m_82490_(2.5))
                    .m_82549_(right.m_82490_((rnd.m_188500_() - 0.5) * 0.8));
            // The start point is dropped half a block, and the last argument carries the red flag
            // as 1 or 0.
            ModNetwork.fx(level, new ModNetwork.Fx(9,
                    from.f_82479_, from.f_82480_ - 0.5, from.f_82481_, 1.6F,
                    (float) (look.f_82479_ * sp), (float) (look.f_82480_ * sp), (float) (look.f_82481_ * sp),
                    (int) ((RANGE - 2.5) / sp), red ? 1 : 0));
        }

        // Crackle every 6 ticks
        if (age % 6 == 0) {
            // Volume is fixed at 0.4, and pitch is randomised between 0.6 and 0.9.
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11874_,
                    SoundSource.PLAYERS, 0.4F, 0.6F + level.f_46441_.m_188501_() * 0.3F);
        }

        // Entities inside the cone catch fire and take periodic damage; allies are spared.
        AABB box = new AABB(eye, eye.m_82549_(look.m_82490_(RANGE))).m_82400_(2.0);
        // The box from the eyes to the beam end, grown by 2 blocks, is only a coarse prefilter;
        // the caster, dead entities and the caster's allies are excluded.
        for (LivingEntity t : level.m_6443_(LivingEntity.class, box,
                e -> e != player && e.m_6084_() && !player.m_7307_(e))) {
            // Each target's box centre is projected onto the look frame: along is the distance
            // down the beam, and the other two are its sideways and vertical offsets.
            Vec3 tc = t.m_20191_().m_82399_().m_82546_(eye);
            double along = tc.m_82526_(look);
            // Targets behind the eyes or more than half a block past the range are skipped.
            if (along < 0 || along > RANGE + 0.5) continue;
            double cone = coneHalfWidth(along);
            double rightOff = Math.abs(tc.m_82526_(right));
            double upOff = Math.abs(tc.m_82526_(up));
            // Adding half the target's width or height catches large mobs whose centre lies just
            // outside the cone; for example, at along 5 the cone is 1.3, so a 0.6-wide mob counts
            // up to 1.6 sideways.
            if (rightOff > cone + t.m_20205_() * 0.5) continue;
            if (upOff > cone + t.m_20206_() * 0.5) continue;
            // Six seconds of fire are set on every tick the target stays in the cone; damage
            // follows its own interval.
            t.m_20254_(6);
            if (age % DAMAGE_INTERVAL_TICKS == 0) {
                // The damage source is built with the caster in both source positions.
                t.m_6469_(player.m_269291_().m_269104_(player, player), DAMAGE);
            }
        }

        // Blocks: every 6 ticks, trace to one random point in the cone and light
        // fire where it lands (gamerule-gated).
        if (age % 6 == 0
                && level.m_46469_().m_46207_(GameRules.f_46131_)
                && level.m_46469_().m_46207_(GameRules.f_46132_)) {
            // Fire points are never closer than 3 blocks along the beam.
            double d = 3.0 + rnd.m_188500_() * (RANGE - 3.0);
            double cone = coneHalfWidth(d);
            Vec3 target = eye.m_82549_(look.m_82490_(d))
                    .m_82549_(right.m_82490_((rnd.m_188500_() * 2 - 1) * cone))
                    .m_82549_(up.m_82490_((rnd.m_188500_() * 2 - 1) * cone));
            // The trace runs from the eyes, stops at collision shapes and ignores fluids.
            BlockHitResult hit = level.m_45547_(new ClipContext(eye, target,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, player));
            // On a block hit, fire goes in the cell in front of the hit face; on a miss, it goes
            // in the cell holding the sampled point.
            BlockPos firePos = hit.m_6662_() == HitResult.Type.BLOCK
                    ? hit.m_82425_().m_121945_(hit.m_82434_())
                    : BlockPos.m_274446_(target);
            // Fire is placed only into air and only where the fire block's placement rule allows
            // it for that cell and face; its state comes from the matching fire helper.
            if (level.m_8055_(firePos).m_60795_()
                    && BaseFireBlock.m_49255_(
                            level, firePos, hit.m_82434_())) {
                level.m_46597_(firePos,
                        BaseFireBlock.m_49245_(level, firePos));
            }
        }
    }

    /** Magma-blast charging: particles and sounds build up while held. */
    private void chargeTick(ServerLevel level, Player player, int age, boolean red) {
        // t is charge progress from 0 to 1: age 20 gives 0.5, and from age 40 on it stays at 1.
        float t = Math.min(1f, age / (float) FULL_CHARGE_TICKS);
        // The effects centre 0.7 above the top of the player's box and ignore the look direction.
        Vec3 head = player.m_20182_().m_82520_(0, player.m_20206_() + 0.7, 0);
        // Heat core builds and flutters as the charge loads
        level.m_8767_(flame(red), head.f_82479_, head.f_82480_, head.f_82481_,
                1 + (int) (t * 3), 0.3 + t * 0.3, 0.3, 0.3 + t * 0.3, 0.02);
        // Converging wisps spiralling into a collapsing halo
        for (int i = 0; i < 4; i++) {
            // Four wisps sit a quarter turn apart, and their angular speed rises from 0.35 to 0.65
            // radians per tick as t grows.
            double a = age * (0.35 + t * 0.3) + i * Math.PI / 2;
            // The halo shrinks from radius 1.0 to 0.55 at full charge, passing 0.775 at t = 0.5.
            double r = 1.0 - t * 0.45;
            level.m_8767_(wisp(red),
                    head.f_82479_ + Math.cos(a) * r, head.f_82480_ - 0.2 + Math.sin(age * 0.2 + i) * 0.2,
                    head.f_82481_ + Math.sin(a) * r,
                    0, -Math.sin(a), 0.4, Math.cos(a), 0.06);
        }
        // Inner embers within the halo, every other tick
        if (age % 2 == 0) {
            // Ember count grows from 2 to 6 as t reaches 1.
            level.m_8767_(ember(red),
                    head.f_82479_, head.f_82480_, head.f_82481_, 2 + (int) (t * 4), 0.4, 0.3, 0.4, 0.03);
        }
        // Volume and pitch both rise with t, from 0.6 and 0.5 to 1.2 and 1.1.
        if (age % 8 == 0) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11936_,
                    SoundSource.PLAYERS, 0.6F + t * 0.6F, 0.5F + t * 0.6F);
        }
        // Plays once, on the exact tick the charge becomes full.
        if (age == FULL_CHARGE_TICKS) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11705_,
                    SoundSource.PLAYERS, 1.0F, 0.5F);
        }
    }

    @Override
    /** Release: a long enough charge launches a magma blast. */
    public void m_5551_(ItemStack stack, Level level, LivingEntity living, int timeLeft) {
        if (level.f_46443_ || !(living instanceof Player player)) return;
        // Without the flag the hold was a beam, so release does nothing.
        if (!player.getPersistentData().m_128471_(CHARGE_KEY)) return;
        // The flag is cleared before the checks, so even a failed release leaves the player out of
        // charge mode.
        player.getPersistentData().m_128379_(CHARGE_KEY, false);
        // charge is ticks held; for example, a release with 71970 remaining gives 30, which passes
        // the minimum.
        int charge = m_8105_(stack) - timeLeft;
        // Mana is paid only after the length and cooldown checks pass, so a short or cooled-down
        // release costs nothing; a longer hold passes nothing extra to the blast.
        if (charge < MIN_CHARGE_TICKS || player.m_36335_().m_41519_(this) || !ManaManager.tryConsume(player, BLAST_MANA))
            return;
        Vec3 look = player.m_20154_();
        var blast = new MagmaBlastEntity(level, player, look);
        blast.setRed(isRed(stack));
        // The spawn point is 2.2 blocks ahead of the eyes along the look.
        Vec3 spawn = player.m_146892_().m_82549_(look.m_82490_(2.2));
        // Spawn ahead of the player, one block below eye height
        blast.m_6034_(spawn.f_82479_, spawn.f_82480_ - 1.0, spawn.f_82481_);
        level.m_7967_(blast);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11705_,
                SoundSource.PLAYERS, 1.5F, 0.6F);
        // This cooldown also blocks swings, shifted charge starts and further releases.
        player.m_36335_().m_41524_(this, BLAST_COOLDOWN_TICKS);
    }

    /**
     * Four seconds at 20 ticks per second.
     */
    private static final int BLAST_COOLDOWN_TICKS = 80;

    // ===== Swing-to-fire ability =====
    private static final int FIREBALL_COOLDOWN_TICKS = 20;
    /**
     * Passed to the fireball as its power.
     */
    private static final int FIREBALL_POWER = 2;

    /**
     * Checked without payment at charge start and paid only on a successful release.
     */
    private static final int BLAST_MANA = 3;

    /**
     * Base burst radius, scaled by Mastery.range; strong bursts use 7.
     */
    private static final double BURST_RADIUS = 4.0;
    private static final float BURST_DAMAGE = 6.0F;
    /**
     * Three seconds before the next swing or charge.
     */
    private static final int BURST_COOLDOWN_TICKS = 60;

    @Override
    /** Swing: shift for a flame burst, a meteor for true blocks, otherwise a fireball. */
    public boolean onEntitySwing(ItemStack stack, LivingEntity attacker) {
        // Every check before the mana payment returns without spending mana or setting a cooldown.
        if (!Mastery.swingAllowed(attacker, stack)) return false;
        if (attacker.m_9236_().f_46443_ || !(attacker instanceof Player player)) return false;
        // Swinging during any hold does nothing, so a swing cannot fire mid-beam or mid-charge.
        if (player.m_6117_()) return false;
        if (player.m_36335_().m_41519_(this)) return false;

        Level level = player.m_9236_();
        if (!(level instanceof ServerLevel)) return false;

        // Mana is paid before the action is chosen; on empty mana, a 10-tick cooldown throttles
        // repeated attempts.
        if (!ManaManager.tryConsume(player, 1)) {
            player.m_36335_().m_41524_(this, 10);
            return false;
        }
        // Shift+swing → a flame burst around you that burns and hurls mobs outward.
        if (player.m_6144_()) {
            // Shift is tested before true-block status, so a shifted true block casts the strong
            // burst rather than a meteor.
            flameBurst((ServerLevel) level, player, isRed(stack), TrueBlocks.isTrue(stack));
            player.m_36335_().m_41524_(this, BURST_COOLDOWN_TICKS);
            return false;
        }
        // True blocks: swing calls a meteor instead.
        if (TrueBlocks.isTrue(stack)) {
            TrueAbilities.meteor((ServerLevel) level, player);
            // The meteor cooldown of 40 ticks sits between the fireball's 20 and the burst's 60.
            player.m_36335_().m_41524_(this, 40);
            return false;
        }
        Vec3 look = player.m_20154_();
        // The initial motion is the look vector scaled to 0.1.
        var fireball = new NoGriefFireball(level, player, look.m_82490_(0.1), TrueBlocks.isTrue(stack) ? 4 : FIREBALL_POWER);
        Vec3 spawn = player.m_146892_().m_82549_(look.m_82490_(1.5));
        // The fireball starts 1.5 blocks ahead of the eyes and 0.2 lower.
        fireball.m_6034_(spawn.f_82479_, spawn.f_82480_ - 0.2, spawn.f_82481_);
        if (isRed(stack)) {
            // Red stacks give the projectile the red fire charge as its item and mark it red.
            fireball.m_37010_(new ItemStack(ModItems.RED_FIRE_CHARGE.get()));
            fireball.setRed(true);
        }
        level.m_7967_(fireball);

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11923_, SoundSource.PLAYERS, 1.0F, 1.0F);
        player.m_36335_().m_41524_(this, FIREBALL_COOLDOWN_TICKS);
        // Every path returns false, so the normal swing handling still runs.
        return false;
    }

    /** Radial flame burst centered on the player: nearby mobs are burned, hurt
     *  and launched away from the caster. */
    public static void flameBurst(ServerLevel level, LivingEntity player) {
        // These overloads fill in plain colour and normal strength.
        flameBurst(level, player, false);
    }

    public static void flameBurst(ServerLevel level, LivingEntity player, boolean red) {
        flameBurst(level, player, red, false);
    }

    /** `strong`: true-block burst, wider (7 base radius) and harder (11 damage). */
    public static void flameBurst(ServerLevel level, LivingEntity player, boolean red, boolean strong) {
        // The locals shadow the constants: the base radius is 7 or 4 before Mastery.range scales
        // it, and damage is 11 or 6.
        double BURST = Mastery.range(player, strong ? 7.0 : BURST_RADIUS);
        float BURST_DAMAGE = strong ? 11.0F : FireBlockItem.BURST_DAMAGE;
        var rnd = level.f_46441_;
        Vec3 c = player.m_20182_().m_82520_(0, 0.9, 0); // chest height
        // The caster's own box grown by the radius is a square prefilter with the same exclusions
        // as the beam.
        for (LivingEntity t : level.m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(BURST),
                e -> e != player && e.m_6084_() && !player.m_7307_(e))) {
            // Entity distance is compared to the radius plus half the target's width, turning the
            // square search into a roughly circular one.
            if (t.m_20270_(player) > BURST + t.m_20205_() * 0.5) continue;
            t.m_20254_(8);
            t.m_6469_(player.m_269291_().m_269104_(player, player), BURST_DAMAGE);
            // Outward launch
            Vec3 away = t.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
            // A target exactly at the caster's position has no direction, so it is burned and hurt
            // but not launched.
            if (away.m_82556_() > 1.0E-4) {
                // A hard launch, scaled down by knockback resistance
                double resist = 1.0D - t.m_21133_(Attributes.f_22278_);
                away = away.m_82541_().m_82490_(1.8 * resist);
                t.m_5997_(away.f_82479_, 0.55 * resist, away.f_82481_);
                // Marking the target this way makes the server send its new velocity to clients.
                t.f_19864_ = true;
            }
        }
        // Expanding rings of flame at ground level + radial embers
        for (int r = 1; r <= (int) BURST; r++) {
            int count = 12 + r * 6;
            for (int i = 0; i < count; i++) {
                double a = i * (Math.PI * 2 / count);
                double dx = Math.cos(a), dz = Math.sin(a);
                level.m_8767_(i % 3 == 0 ? flame(red) : wisp(red),
                        c.f_82479_ + dx * r, c.f_82480_ - 0.3 + rnd.m_188500_() * 0.8, c.f_82481_ + dz * r,
                        0, dx, 0.05, dz, 0.25);
                if (r >= 3 && i % 2 == 0) {
                    level.m_8767_(ember(red), c.f_82479_ + dx * r, c.f_82480_, c.f_82481_ + dz * r,
                            1, 0.1, 0.1, 0.1, 0.02);
                }
            }
        }
        // Radial embers, upward-biased
        for (int i = 0; i < 40; i++) {
            // Forty steps of π/20 cover one full turn.
            double a = i * Math.PI / 20.0;
            level.m_8767_(ember(red), c.f_82479_, c.f_82480_, c.f_82481_, 0,
                    Math.cos(a), 0.6 + rnd.m_188500_() * 0.5, Math.sin(a), 0.2);
        }
        // Strong burst with shader effects: two expanding ring effects sent to clients
        if (strong && shaderFx(player)) {
            Vec3 base = player.m_20182_();
            // Both effects are centred at the caster's feet; the second has a radius one block
            // larger and a last value chosen by the variant.
            ModNetwork.fx(level, new ModNetwork.Fx(10,
                    base.f_82479_, base.f_82480_, base.f_82481_, (float) BURST, 1.2F, 0, 0, 22, red ? 1 : 0));
            ModNetwork.fx(level, new ModNetwork.Fx(12,
                    base.f_82479_, base.f_82480_, base.f_82481_, (float) BURST + 1.0F, 2.2F, 0, 0, 14,
                    red ? 0xFF2030 : 0xFF8A20));
        }
        // A single explosion puff at the center
        level.m_8767_(ParticleTypes.f_123813_,
                c.f_82479_, c.f_82480_, c.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        // The two sounds play together, the second reusing the beam's crackle at a lower pitch.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11705_, SoundSource.PLAYERS, 1.5F, 0.6F);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11874_, SoundSource.PLAYERS, 1.5F, 0.5F);
    }

    // ===== Inventory presence effects =====

    @Override
    /** Holding the block grants fire resistance. */
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Runs on the server for players only.
        if (level.f_46443_ || !(entity instanceof Player player)) return;
        // isHeld compares references, so only this exact stack counts, when held in a hand or held
        // as the block inside a sword or staff.
        if (!FloatingBlock.isHeld(player, stack)) return;
        MobEffectInstance existing = player.m_21124_(MobEffects.f_19607_);
        // The effect is renewed for 40 ticks once under 20 remain, so it stays up while held and
        // ends within 40 ticks after letting go. A longer existing effect is left alone, and the
        // flags make it ambient with no particles but a shown icon.
        if (existing == null || existing.m_19557_() < 20) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 40, 0, true, false, true));
        }
    }

    @Override
    /** Client: route held rendering to the block renderer + held-arm pose. */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Created lazily on the first request and reused afterwards.
            private FireBlockRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new FireBlockRenderer();
                return renderer;
            }

            @Override
            public HumanoidModel.ArmPose getArmPose(
                    LivingEntity entity, InteractionHand hand, ItemStack stack) {
                // Arm posing is delegated to the shared pose helper.
                return PlayerPoses.pose(entity, hand, stack);
            }
        });
    }
}
