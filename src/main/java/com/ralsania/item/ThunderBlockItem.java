/*
 * Implements the thunder held item. Swinging casts chain lightning through nearby living targets.
 * Holding use charges a smite that calls lightning bolts on release, and sneak-use dashes along
 * the look direction. Shift-swing on a TRUE stack calls TrueAbilities.storm. Every visible bolt is
 * drawn by the shared arc helper, targeting goes through aim, mana is spent through ManaManager
 * and ranges are scaled by Mastery.range. The item cooldown on this item is the one lock shared by
 * swing, dash and smite, so while it runs neither swing nor use starts anything.
 */
package com.ralsania.item;

import com.ralsania.mana.ManaManager;
import com.ralsania.mastery.Mastery;
import com.ralsania.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * THUNDER:
 *   - Swing         : chain lightning that keeps arcing to nearby foes.
 *   - Hold          : gather the storm into your hand; release at full charge
 *                     to fire a bolt on your crosshair —
 *                     a 3-bolt barrage when TRUE.
 *   - Sneak + use   : thunder dash.
 *   - Shift + swing : THUNDERSTORM, when TRUE.
 */
public class ThunderBlockItem extends Item implements FloatingBlock {

    /**
     * Ticks of holding a charge needs. Tick and release both compare against it, so full charge is
     * reached when the remaining count has fallen from 72000 to 71970.
     */
    public static final int FULL_CHARGE_TICKS = 30;
    /**
     * Reach of the first chain target before Mastery.range scaling.
     */
    private static final double CHAIN_RANGE = 18.0;
    /**
     * Radius of each hop from one chained target to the next, checked both as a cube and as a
     * squared distance.
     */
    private static final double JUMP_RANGE  = 7.0;
    /**
     * Hops allowed after the first target. The loop runs while the hit list size is at most this,
     * so 5 targets normally and 8 on TRUE.
     */
    private static final int MAX_JUMPS = 4;
    private static final float CHAIN_DAMAGE = 7.0F;
    private static final double BOLT_RANGE = 48.0;
    private static final double DASH_DISTANCE = 9.0;
    private static final int HIT_COOLDOWN_TICKS = 16;  // swing
    private static final int BOLT_COOLDOWN_TICKS = 60; // hold-smite charge
    private static final int DASH_COOLDOWN_TICKS = 40;

    public ThunderBlockItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return TrueBlocks.name(stack, super.m_7626_(stack));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // TRUE stacks always report true here; other stacks fall back to the inherited result.
        return TrueBlocks.isTrue(stack) || super.m_5812_(stack);
    }

    @Override
    public BlockState displayState(ItemStack stack) {
        // Every stack shows the same THUNDER_CORE block state, whatever its TRUE status.
        return ModBlocks.THUNDER_CORE.get().m_49966_();
    }

    public static boolean isHolding(LivingEntity entity) {
        // Both hand stacks are unwrapped with FloatingBlock.innerItem first, so either hand
        // counts.
        return FloatingBlock.innerItem(entity.m_21205_()) instanceof ThunderBlockItem
                || FloatingBlock.innerItem(entity.m_21206_()) instanceof ThunderBlockItem;
    }

    /** Jagged bolt-shaped arc between two points. Shared by every lightning effect. */
    public static void arc(ServerLevel level, Vec3 from, Vec3 to, RandomSource random) {
        Vec3 d = to.m_82546_(from);
        double len = d.m_82553_();
        // Endpoints closer than 0.001 would make the division below meaningless, so nothing is
        // drawn.
        if (len < 0.001) {
            return;
        }
        // About three points per block, never fewer than four steps: a 10-block arc gets 30 steps,
        // a 1-block arc gets 4.
        int steps = Math.max(4, (int) (len * 3));
        Vec3 dir = d.m_82490_(1.0 / len);
        // For an almost vertical direction (|y| above 0.9) the world-up vector is nearly parallel
        // to it, so a fixed x-axis vector serves as the sideways axis instead.
        Vec3 side = Math.abs(dir.f_82480_) > 0.9
                ? new Vec3(1, 0, 0)
                : dir.m_82537_(new Vec3(0, 1, 0)).m_82541_();
        // The second offset axis is derived from dir and side, giving two sideways directions for
        // the jitter.
        Vec3 up = dir.m_82537_(side).m_82541_();
        // Long hops get a wider jag, capped at 0.6.
        double jag = Math.min(0.6, 0.15 + len * 0.03);
        // Longer arcs skip the first block next to the origin.
        double skip = len > 2.5 ? 1.0 : 0.0;
        // For a 10-block arc, jag is 0.45 and skip is 1.0, so steps 0 to 2 (distances 0, 0.33,
        // 0.67) are skipped and drawing starts at step 3, exactly 1 block out. A 20-block arc is
        // capped at jag 0.6.
        for (int i = 0; i <= steps; i++) {
            double k = (double) i / steps;
            if (k * len < skip) {
                continue;
            }
            // Taper the jag to zero at the endpoints (landing spot must be true).
            double taper = Math.sin(k * Math.PI);
            // Each point is the straight-line point plus random offsets of up to ±jag·taper along
            // both sideways axes. Taper is 1 at k = 0.5 and 0 at the ends.
            Vec3 p = from.m_82549_(d.m_82490_(k))
                    .m_82549_(side.m_82490_((random.m_188500_() - 0.5) * 2 * jag * taper))
                    .m_82549_(up.m_82490_((random.m_188500_() - 0.5) * 2 * jag * taper));
            level.m_8767_(ParticleTypes.f_175830_, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.02, 0.02, 0.02, 0.0);
        }
    }

    /** Casting-hand point, slightly ahead of and below the eyes. */
    private static Vec3 handPos(Player player) {
        return player.m_146892_()
                .m_82549_(player.m_20154_().m_82490_(0.7))
                .m_82520_(0.0, -0.3, 0.0);
    }

    /** Entity if one sits on the crosshair before the first block, else the block hit. */
    private static HitResult aim(Player player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(range));
        // Blocks are traced first, with collider shapes and fluids ignored. The entity search is
        // then limited to the block hit point, so targets behind a wall are not chosen.
        HitResult block = player.m_9236_().m_45547_(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 limit = block.m_6662_() == HitResult.Type.MISS ? end : block.m_82450_();
        // The search box spans eye to limit, grown by 1 block, and accepts only living entities
        // other than the player that pass the two state checks.
        EntityHitResult entity = ProjectileUtil.m_37287_(player, eye, limit,
                new AABB(eye, limit).m_82400_(1.0),
                e -> e instanceof LivingEntity && e.m_6084_() && !e.m_5833_() && e != player,
                eye.m_82557_(limit));
        return entity != null ? entity : block;
    }

    @Override
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) {
        if (!Mastery.swingAllowed(entity, stack)) {
            return false;
        }
        // Only players on the server side act, and not while the item cooldown runs or m_6117_ is
        // true.
        if (!(entity instanceof Player player)
                || !(player.m_9236_() instanceof ServerLevel serverLevel)
                || player.m_6117_() || player.m_36335_().m_41519_(this)) {
            return false;
        }

        // Shift + swing on a TRUE block → call the THUNDERSTORM, with a long lockout.
        if (player.m_6144_() && TrueBlocks.isTrue(stack)) {
            // The 600-tick lockout is set before the mana check, so it starts even when the 5 mana
            // cannot be paid and the storm is skipped.
            player.m_36335_().m_41524_(this, 600);
            if (ManaManager.tryConsume(player, 5)) {
                com.ralsania.item.TrueAbilities.storm(serverLevel, player);
            }
            return false;
        }

        // The cooldown is set before mana is taken, so a swing with no mana still locks the item
        // for 16 ticks.
        player.m_36335_().m_41524_(this, HIT_COOLDOWN_TICKS);
        // Chain lightning eats 1 mana per swing.
        if (!ManaManager.tryConsume(player, 1)) {
            return false;
        }

        Vec3 from = handPos(player);
        // A miss or a block hit takes the else branch below and only draws an arc, with no damage.
        HitResult hit = aim(player, Mastery.range(player, CHAIN_RANGE));

        serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12089_, SoundSource.PLAYERS, 0.8F, 1.7F);

        // Each pass arcs from the previous point to the target's body at 0.6 of its height,
        // damages it and applies a 40-tick effect at amplifier 2, then records it. It then picks
        // the nearest unhit living entity within 7 blocks of that point. The chain ends when none
        // is found or the cap is reached.
        if (hit instanceof EntityHitResult eh && eh.m_82443_() instanceof LivingEntity first) {
            List<LivingEntity> hitList = new ArrayList<>();
            LivingEntity current = first;
            // TRUE: chains more jumps and hits harder.
            boolean strong = TrueBlocks.isTrue(stack);
            float damage = strong ? CHAIN_DAMAGE + 3 : CHAIN_DAMAGE;
            int jumps = strong ? MAX_JUMPS + 3 : MAX_JUMPS;
            while (current != null && hitList.size() <= jumps) {
                Vec3 center = current.m_20182_().m_82520_(0, current.m_20206_() * 0.6, 0);
                arc(serverLevel, from, center, serverLevel.f_46441_);
                current.m_6469_(serverLevel.m_269111_().m_269104_(player, player), damage);
                current.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2));
                serverLevel.m_8767_(ParticleTypes.f_175830_, center.f_82479_, center.f_82480_, center.f_82481_,
                        16, 0.3, 0.4, 0.3, 0.25);
                hitList.add(current);
                from = center;
                // Damage drops 1.5 per hop with a floor of 2: 7, 5.5, 4, 2.5, 2 normally. On TRUE
                // it starts at 10 and reaches 2 by the seventh target.
                damage = Math.max(2.0F, damage - 1.5F);

                // The lambdas need a final copy of center. The box is a cube of half-width 7, and
                // the squared-distance test against 49 trims it to a sphere.
                Vec3 c = center;
                current = serverLevel.m_6443_(LivingEntity.class,
                                new AABB(c, c).m_82400_(JUMP_RANGE),
                                e -> e.m_6084_() && e != player && !hitList.contains(e)
                                        && !e.m_5833_() && e.m_20182_().m_82557_(c) <= JUMP_RANGE * JUMP_RANGE)
                        .stream()
                        .min((a, b) -> Double.compare(a.m_20238_(c), b.m_20238_(c)))
                        .orElse(null);
            }
            // The closing sound plays at the first target, not the last.
            serverLevel.m_6263_(null, first.m_20185_(), first.m_20186_(), first.m_20189_(),
                    SoundEvents.f_12521_, SoundSource.PLAYERS, 0.6F, 1.6F);
        } else {
            // With nothing in reach, the arc is drawn 6 blocks along the look from the hand.
            Vec3 to = hit.m_6662_() == HitResult.Type.MISS
                    ? from.m_82549_(player.m_20154_().m_82490_(6))
                    : hit.m_82450_();
            arc(serverLevel, from, to, serverLevel.f_46441_);
            serverLevel.m_8767_(ParticleTypes.f_175830_, to.f_82479_, to.f_82480_, to.f_82481_, 20, 0.2, 0.2, 0.2, 0.3);
        }
        return false;
    }

    /** Right-click: hold = charge the smite; sneak + right-click = thunder dash. */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // An active cooldown stops both the dash and the charge from starting.
        if (player.m_36335_().m_41519_(this)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        // Sneak + right-click = THUNDER DASH (instant, costs 2 mana).
        if (player.m_6144_()) {
            // Mana and the dash happen only on the server. The client still returns the same
            // success result, with the level's client flag.
            if (level instanceof ServerLevel serverLevel) {
                if (!ManaManager.tryConsume(player, 2)) {
                    return InteractionResultHolder.m_19100_(stack);
                }
                // Dash length is 15 on TRUE stacks and 9 otherwise, then scaled by Mastery.range.
                // The 40-tick cooldown follows only a paid dash.
                dash(serverLevel, player, Mastery.range(
                        player, TrueBlocks.isTrue(stack) ? 15.0 : DASH_DISTANCE));
                player.m_36335_().m_41524_(this, DASH_COOLDOWN_TICKS);
            }
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        // Only affordability of 3 mana is checked here. The mana is actually taken on release, so
        // a charge started with 3 mana can still fail if that mana is spent meanwhile.
        if (!ManaManager.canAfford(player, 3)) {
            if (!level.f_46443_) {
                ManaManager.notifyEmpty(player);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // Hold length. Tick and release subtract the remaining count from this to get ticks held,
        // so it must stay well above 30.
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    /** While charging: orbit sparks, arcs from the hand to the ground around you, a flash at full charge. */
    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        if (!(level instanceof ServerLevel serverLevel) || !(entity instanceof Player player)) {
            return;
        }
        int ticks = m_8105_(stack) - remaining;
        // Charge rises linearly from 0 to 1 over 30 ticks, and the orbit radius goes from 0.8 to
        // 1.4 with it. For example, 15 ticks gives charge 0.5 and radius 1.1.
        float charge = Math.min(1.0F, ticks / (float) FULL_CHARGE_TICKS);
        double r = 0.8 + 0.6 * charge;
        // Two sparks sit half a turn apart and turn 0.45 radians per tick. Their height climbs 0.1
        // per tick from 0.2 above the feet and resets every 20 ticks.
        for (int i = 0; i < 2; i++) {
            double a = ticks * 0.45 + i * Math.PI;
            serverLevel.m_8767_(ParticleTypes.f_175830_,
                    player.m_20185_() + Math.cos(a) * r,
                    player.m_20186_() + 0.2 + (ticks % 20) * 0.1,
                    player.m_20189_() + Math.sin(a) * r,
                    1, 0, 0, 0, 0);
        }
        // Every 6 ticks: a small arc from the hand to a random spot on the ground around you.
        if (ticks % 6 == 0) {
            Vec3 hand = handPos(player);
            // Ground points land within 1.5 blocks on each horizontal axis, just above the feet.
            Vec3 ground = player.m_20182_().m_82520_(
                    (serverLevel.f_46441_.m_188500_() - 0.5) * 3.0, 0.05,
                    (serverLevel.f_46441_.m_188500_() - 0.5) * 3.0);
            arc(serverLevel, hand, ground, serverLevel.f_46441_);
            // The sound grows louder (0.25 to 0.55) and lower (pitch 1.9 to 1.4) as charge fills.
            serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12089_, SoundSource.PLAYERS, 0.25F + 0.3F * charge, 1.9F - 0.5F * charge);
        }
        // Equality rather than >= makes the flash and sound fire only once per hold.
        if (ticks == FULL_CHARGE_TICKS) {
            serverLevel.m_8767_(ParticleTypes.f_123747_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 1, 0, 0, 0, 0);
            serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11739_, SoundSource.PLAYERS, 1.0F, 1.8F);
        }
    }

    /** Release. Full charge fires the smite on your crosshair; a tap is nothing. */
    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!(level instanceof ServerLevel serverLevel) || !(entity instanceof Player player)) {
            return;
        }
        int ticks = m_8105_(stack) - timeLeft;
        // Tapped releases return before any mana is spent; a full charge costs 3.
        if (ticks < FULL_CHARGE_TICKS || !ManaManager.tryConsume(player, 3)) {
            return;
        }

        double boltRange = Mastery.range(player, BOLT_RANGE);
        HitResult hit = aim(player, boltRange);
        // On a miss the bolt lands at full range along the look, even in open air.
        Vec3 at = hit.m_6662_() == HitResult.Type.MISS
                ? player.m_146892_().m_82549_(player.m_20154_().m_82490_(boltRange))
                : hit.m_82450_();

        LightningBolt bolt = EntityType.f_20465_.m_20615_(serverLevel);
        if (bolt != null) {
            bolt.m_6027_(at.f_82479_, at.f_82480_, at.f_82481_);
            // m_20879_ is called only when the player is a ServerPlayer.
            if (player instanceof ServerPlayer sp) {
                bolt.m_20879_(sp);
            }
            serverLevel.m_7967_(bolt);
        }
        // TRUE: the smite splits into a three-bolt barrage.
        if (TrueBlocks.isTrue(stack)) {
            // Two extra bolts fall at random angles, each exactly 3 blocks horizontally from the
            // main strike and at its height.
            for (int i = 0; i < 2; i++) {
                LightningBolt extra = EntityType.f_20465_.m_20615_(serverLevel);
                if (extra != null) {
                    double a = serverLevel.f_46441_.m_188500_() * Math.PI * 2;
                    extra.m_6027_(at.f_82479_ + Math.cos(a) * 3.0, at.f_82480_, at.f_82481_ + Math.sin(a) * 3.0);
                    if (player instanceof ServerPlayer sp) {
                        extra.m_20879_(sp);
                    }
                    serverLevel.m_7967_(extra);
                }
            }
        }

        // Connecting arc from hand to the struck point.
        arc(serverLevel, handPos(player), at.m_82520_(0, 0.5, 0), serverLevel.f_46441_);
        // The 60-tick cooldown starts only after a full charge that paid its mana.
        player.m_36335_().m_41524_(this, BOLT_COOLDOWN_TICKS);
    }

    /** THUNDER DASH: blink along your look, hit everything in the path. */
    private static void dash(ServerLevel level, Player player, double distance) {
        Vec3 look = player.m_20154_();
        Vec3 start = player.m_20182_();
        Vec3 end = start;
        // Walks in half-block steps, testing the player's box moved to each step. The first
        // failing step stops the walk, so end is the last clear point, or start if even 0.5 fails.
        // A 9-block dash tests up to 18 steps.
        for (double d = 0.5; d <= distance; d += 0.5) {
            Vec3 next = start.m_82549_(look.m_82490_(d));
            if (!level.m_45756_(player, player.m_20191_().m_82383_(next.m_82546_(start)))) {
                break;
            }
            end = next;
        }
        // Shock everything in the lane.
        Vec3 mid = start.m_82520_(0, 1.0, 0);
        // Targets come from the box between start and end, grown by 1.2, before the player moves.
        // Each takes 5 damage, gains 0.6 upward velocity and has f_19864_ set.
        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                new AABB(start, end).m_82400_(1.2),
                e -> e != player && e.m_6084_() && !e.m_5833_())) {
            target.m_6469_(level.m_269111_().m_269104_(player, player), 5.0F);
            target.m_20256_(target.m_20184_().m_82520_(0, 0.6, 0));
            target.f_19864_ = true;
            level.m_8767_(ParticleTypes.f_175830_,
                    target.m_20185_(), target.m_20186_() + 1, target.m_20189_(), 12, 0.3, 0.4, 0.3, 0.2);
        }
        // Arcs along the dash path, from start to end.
        arc(level, mid, end.m_82520_(0, 1.0, 0), level.f_46441_);
        arc(level, start.m_82520_(0, 0.3, 0), end.m_82520_(0, 0.3, 0), level.f_46441_);
        level.m_8767_(ParticleTypes.f_123747_, start.f_82479_, start.f_82480_ + 1, start.f_82481_, 1, 0, 0, 0, 0);
        // The teleport comes after all hits and arcs, which use the recorded start and end points.
        player.m_6021_(end.f_82479_, end.f_82480_, end.f_82481_);
        player.m_183634_();
        level.m_8767_(ParticleTypes.f_175830_, end.f_82479_, end.f_82480_ + 1, end.f_82481_, 30, 0.4, 0.6, 0.4, 0.3);
        level.m_6263_(null, end.f_82479_, end.f_82480_, end.f_82481_, SoundEvents.f_12090_, SoundSource.PLAYERS, 0.5F, 1.9F);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Effects run only while FloatingBlock.isHeld reports this stack as held.
        if (!(entity instanceof Player player) || !FloatingBlock.isHeld(player, stack)) {
            return;
        }
        if (level instanceof ServerLevel serverLevel) {
            // Static-charged: speed while thundering under open sky.
            if (level.m_46471_() && level.m_45527_(player.m_20183_())) {
                MobEffectInstance speed = player.m_21124_(MobEffects.f_19596_);
                // The 60-tick speed is renewed only when absent or under 20 ticks left, so it is
                // reapplied about every 40 ticks instead of every tick.
                if (speed == null || speed.m_19557_() < 20) {
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 0, true, false, true));
                }
            }
            // Hand sparks key off the level's game time, so they appear on every seventh game
            // tick.
            if (level.m_46467_() % 7 == 0) {
                Vec3 hand = handPos(player);
                serverLevel.m_8767_(ParticleTypes.f_175830_,
                        hand.f_82479_, hand.f_82480_ + 0.2, hand.f_82481_, 2, 0.15, 0.15, 0.15, 0.05);
            }
        }
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Client rendering uses the shared FloatingBlockClient extensions.
        consumer.accept(FloatingBlockClient.extensions());
    }
}
