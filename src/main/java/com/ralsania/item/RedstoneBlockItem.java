package com.ralsania.item;

import com.ralsania.block.PaintedRedstoneBlock;
import com.ralsania.client.PlayerPoses;
import com.ralsania.event.Achievements;
import com.ralsania.mana.ManaManager;
import com.ralsania.mastery.Mastery;
import com.ralsania.registry.ModBlocks;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.joml.Vector3f;

/**
 * Redstone orb. Left-click shoots a bolt; right-click fires chain lightning at the aimed
 * target; sneak + right-click holds a charging laser that fires on release.
 */
public class RedstoneBlockItem extends Item implements FloatingBlock {

    /**
     * Player persistent-data flag marking a sneak cast as a laser charge. A sneak right-click sets
     * it, and a plain right-click or any release clears it.
     */
    public static final String LASER_KEY = "RedstoneLaser";
    public static final DustParticleOptions RED = new DustParticleOptions(new Vector3f(1f, 0.05f, 0.05f), 1.2f);
    private static final double BOLT_RANGE = 16.0;
    private static final double LASER_RANGE = 24.0;
    /** Laser drain: 1 mana per this many ticks while charging. */
    private static final int LASER_MANA_TICKS = 60;
    /**
     * Minimum hold before a release fires. The "kamehame" achievement is granted on this same
     * tick.
     */
    private static final int LASER_HIT_TICKS = 10;
    /**
     * Bolt cooldown. Item cooldowns are per item, so this also blocks the chain lightning and the
     * turret until it runs out.
     */
    private static final int HIT_COOLDOWN_TICKS = 15;
    /** Turret summon cooldown. */
    private static final int OVERCLOCK_COOLDOWN_TICKS = 600;
    /** Chain lightning cooldown. */
    private static final int CHAIN_COOLDOWN_TICKS = 80;
    /**
     * Multiplies the 0..1 charge, so a full charge through the staff fires at power 1.8.
     */
    public static final float STAFF_POWER = 1.8f; // x charge, when cast through the staff

    public RedstoneBlockItem(Properties props) {
        super(props);
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return TrueBlocks.name(stack, UnstableRedstone.isUnstable(stack)
                ? Component.m_237115_("item.ralsania.redstone_block_unstable")
                : super.m_7626_(stack));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return TrueBlocks.isTrue(stack) || super.m_5812_(stack);
    }

    @Override
    public BlockState displayState(ItemStack stack) {
        int dye = RedstonePaint.dye(stack);
        return dye < 0 ? Blocks.f_50330_.m_49966_()
                : ModBlocks.PAINTED_REDSTONE.get().m_49966_()
                        .m_61124_(PaintedRedstoneBlock.COLOR, dye);
    }

    /**
     * The flag is cleared only on release or a plain right-click, so the using checks keep it from
     * counting on its own.
     */
    public static boolean isLasering(Player player) {
        return player.m_6117_()
                && FloatingBlock.innerItem(player.m_21211_()) instanceof RedstoneBlockItem
                && player.getPersistentData().m_128471_(LASER_KEY);
    }

    /** Cast the eye-ray, ignoring liquids entirely and ignoring the caster's own body. */
    static HitResult trace(Player player, double range) {
        Vec3 start = player.m_146892_();
        Vec3 end = start.m_82549_(player.m_20154_().m_82490_(range));
        // Blocks first, and the entity search then runs only up to the block hit, so nothing
        // behind a wall is picked.
        HitResult block = player.m_9236_().m_45547_(new ClipContext(
                start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 blockEnd = block.m_6662_() == HitResult.Type.MISS ? end : block.m_82450_();
        // range cap rides along via maxDist — an entity past your reach isn't a valid pick
        EntityHitResult entity = ProjectileUtil.m_37287_(player, start, blockEnd,
                new AABB(start, blockEnd).m_82400_(1.0),
                e -> e instanceof LivingEntity && e.m_6084_() && !e.m_5833_() && e != player,
                start.m_82557_(blockEnd));
        // Any entity found lies before the block hit, so it wins.
        return entity != null ? entity : block;
    }

    /** Sample a stream from→to at fixed spacing. */
    public static void beam(ServerLevel level, Vec3 from, Vec3 to, DustParticleOptions dust, double step) {
        Vec3 d = to.m_82546_(from);
        double len = d.m_82553_();
        // Starts 0.6 blocks out and steps by distance, not fraction. Example: length 3, step 0.7
        // gives samples at 0.6, 1.3, 2.0 and 2.7. A length under 0.6 draws nothing, which also
        // avoids dividing by a zero length.
        for (double s = 0.6; s <= len; s += step) {
            Vec3 p = from.m_82549_(d.m_82490_(s / len));
            level.m_8767_(dust,
                    p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
        }
    }

    /** Left-click zap: a bolt to whatever the eye-ray hits.
     *  Sneaking with a true orb summons a turret instead. */
    @Override
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) {
        if (!Mastery.swingAllowed(entity, stack)) return false;
        if (entity instanceof Player player && player.m_9236_() instanceof ServerLevel level) {
            // don't fire mid-laser; shared cooldown with the chain lightning
            if (player.m_6117_() || player.m_36335_().m_41519_(this)) return false;
            if (player.m_6144_() && TrueBlocks.isTrue(stack)) {
                // The cooldown is set before the mana check, so a failed summon still waits the
                // full 600 ticks.
                player.m_36335_().m_41524_(this, OVERCLOCK_COOLDOWN_TICKS);
                if (ManaManager.tryConsume(player, 4)) TrueAbilities.turret(level, player);
                return false; // summon-on-swing
            }
            // Also set before the mana check: a swing with no mana still costs the 15-tick
            // cooldown.
            player.m_36335_().m_41524_(this, HIT_COOLDOWN_TICKS);
            if (!ManaManager.tryConsume(player, 1)) return false; // out of mana: no bolt
            HitResult hit = trace(player, Mastery.range(player, BOLT_RANGE));
            Vec3 end = hit.m_82450_();
            DustParticleOptions big = RedstonePaint.dust(RedstonePaint.rgb(stack), 2f); // the dyed orb shoots
            beam(level, hand(player), end, big, 0.7);
            level.m_8767_(big, end.f_82479_, end.f_82480_, end.f_82481_, 5, 0.25, 0.25, 0.25, 0);
            if (hit instanceof EntityHitResult ehr
                    && ehr.m_82443_() instanceof LivingEntity target) {
                target.m_6469_(level.m_269111_().m_269104_(player, player), TrueBlocks.isTrue(stack) ? 8f : 5f);
                // 60 ticks at amplifier 1.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
            } else if (hit instanceof BlockHitResult bhr && UnstableRedstone.isUnstable(stack)
                    && player instanceof ServerPlayer sp) { // high-energy unstable dust blasts loose
                UnstableRedstone.breakWithDrops(level, bhr.m_82425_(), sp);
            }
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12374_, SoundSource.PLAYERS, 0.8f, 1.6f);
            return false; // keep the swing and its hand animation
        }
		return false;
    }

    /** Cast position: a point in front of and below the eyes, like the beam leaves the palm. */
    private static Vec3 hand(Player player) {
        return player.m_146892_().m_82549_(player.m_20154_().m_82490_(0.5)).m_82520_(0, -0.25, 0);
    }

    /** Right-click: chain lightning from the aimed target. Sneak + right-click charges the laser. */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // shifted: the sustained kamehameha beam — hold to charge, release to fire
        if (player.m_6144_()) {
            // The laser charges 1 mana up front. Further drain happens while held and on release.
            if (!ManaManager.tryConsume(player, 1)) {
                if (!level.f_46443_) ManaManager.notifyEmpty(player);
                return InteractionResultHolder.m_19100_(stack);
            }
            // Set before starting to use the item so the use-tick handler already sees the flag on
            // its first tick.
            player.getPersistentData().m_128379_(LASER_KEY, true);
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(stack);
        }
        // A plain right-click ends any leftover laser state.
        player.getPersistentData().m_128379_(LASER_KEY, false);
        if (player.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19100_(stack);
        if (level instanceof ServerLevel server) {
            boolean loud = TrueBlocks.isTrue(stack); // a true orb chains further and harder
            HitResult hit = trace(player, Mastery.range(player, 20));
            // No living target means no mana spent and no cooldown started.
            if (!(hit instanceof EntityHitResult ehr && ehr.m_82443_() instanceof LivingEntity first)
                    || !first.m_6084_()) {
                Vec3 end = hit.m_82450_(); // not looking at anyone: a fizzle, a message, no mana
                server.m_8767_(ParticleTypes.f_175830_, end.f_82479_, end.f_82480_, end.f_82481_, 6, 0.2, 0.2, 0.2, 0.05);
                player.m_5661_(Component.m_237115_("message.ralsania.redstone_no_target")
                        .m_130940_(ChatFormatting.RED), true);
                return InteractionResultHolder.m_19100_(stack);
            }
            if (!ManaManager.tryConsume(player, 3)) {
                ManaManager.notifyEmpty(player);
                return InteractionResultHolder.m_19100_(stack);
            }
            // true orb: more jumps, more damage
            chain(server, player, first,
                    loud ? 7 : 5, loud ? 9f : 6f, Mastery.range(player, 8.0));
            // The cooldown starts only after a cast that actually went off.
            player.m_36335_().m_41524_(this, CHAIN_COOLDOWN_TICKS);
            player.m_21011_(hand, true); // just the cast swing (the shot is instant)
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    /** Chain lightning: zap the aimed target, then leap to the nearest unhit enemy in {@code jump}. */
    private static void chain(ServerLevel level, Player player, LivingEntity first,
                              int hits, float damage, double jump) {
        // Every struck entity is remembered so no hop returns to it. The caster is excluded
        // separately.
        Set<LivingEntity> done = new HashSet<>();
        Vec3 from = hand(player); // bolts arc out of the palm
        LivingEntity cur = first;
        for (int i = 0; i < hits && cur != null; i++) {
            done.add(cur);
            Vec3 to = cur.m_20182_().m_82520_(0, cur.m_20206_() * 0.55, 0);
            arc(level, from, to, RedstonePaint.dust(RedstonePaint.rgb(player), 2f)); // bright enough to see in the sun
            // Clearing the hurt timer lets each hop land even on a target hit moments ago.
            cur.f_19802_ = 0; // chain lightning ignores the i-frames of its own kind
            cur.m_6469_(level.m_269111_().m_269104_(player, player), damage);
            // each struck target is slowed
            cur.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 40, 1), player);
            level.m_8767_(RedstonePaint.dust(RedstonePaint.rgb(player), 2f),
                    to.f_82479_, to.f_82480_, to.f_82481_, 4, 0.25, 0.35, 0.25, 0);
            level.m_6263_(null, to.f_82479_, to.f_82480_, to.f_82481_, SoundEvents.f_12089_,
                    SoundSource.PLAYERS, 0.5f, 1.6f + i * 0.08f);
            from = to;
            // Effectively final copy for the lambdas below.
            Vec3 at = to;
            cur = level.m_6443_(LivingEntity.class,
                    new AABB(BlockPos.m_274446_(to)).m_82400_(jump),
                            e -> e.m_6084_() && !done.contains(e) && e != player
                                    && e instanceof Enemy
                                    && e.m_20182_().m_82557_(at) <= jump * jump)
                    .stream().min(Comparator.comparingDouble(
                            e -> e.m_20182_().m_82557_(at))).orElse(null);
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12374_, SoundSource.PLAYERS, 1f, 0.8f);
    }

    /** A jagged discharge a→b in six segments. */
    private static void arc(ServerLevel level, Vec3 a, Vec3 b, DustParticleOptions dust) {
        Vec3 d = b.m_82546_(a);
        Vec3 side = d.m_82537_(new Vec3(0, 1, 0));
        // The cross product with straight up vanishes for vertical bolts, so the x axis stands in.
        side = side.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : side.m_82541_(); // vertical bolts
        Vec3 up = side.m_82537_(d).m_82541_();
        Vec3 prev = a;
        int n = 6;
        for (int k = 1; k <= n; k++) {
            Vec3 p = a.m_82549_(d.m_82490_(k / (double) n));
            // Only interior points jitter, by up to ±0.45 on each side axis. The last point stays
            // on the target so the next hop starts there.
            if (k < n) {
                p = p.m_82549_(side.m_82490_((level.f_46441_.m_188500_() - 0.5) * 0.9))
                        .m_82549_(up.m_82490_((level.f_46441_.m_188500_() - 0.5) * 0.9));
            }
            beam(level, prev, p, dust, 0.5);
            level.m_8767_(ParticleTypes.f_175830_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.05, 0.05, 0.05, 0.02);
            prev = p;
        }
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // Ticks held are computed as this minus the remaining duration.
        return 72000; // hold-to-charge; released explicitly
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    /** Charge fraction 0..1 over the full charge time. Shared by the charge effects and beam power. */
    public static float charge(LivingEntity holder, ItemStack stack, int ticks) {
        // Example: 40 ticks on an 80-tick orb gives 0.5. It caps at 1 however long the hold.
        return Math.min(1f, (float) ticks / chargeTicks(holder, stack));
    }

    /** Ticks to full charge — a true orb charges faster, a cast through the staff takes half again as long. */
    public static int chargeTicks(LivingEntity holder, ItemStack stack) {
        int base = TrueBlocks.isTrue(stack) ? 60 : 80;
        // True orb 60, otherwise 80. In the staff these become 90 and 120.
        return inStaff(holder) ? base * 3 / 2 : base;
    }

    public static boolean inStaff(LivingEntity holder) {
        // Only the main hand counts as casting through the staff.
        return holder != null && holder.m_21205_().m_41720_() instanceof AncestralStaffItem;
    }

    /** Point in front of and below the eyes where the charging orb sits.
     *  Shared by the charge effects and the release. */
    public static Vec3 orb(Player player) {
        return player.m_146892_().m_82549_(player.m_20154_().m_82490_(1.1)).m_82520_(0, -0.45, 0);
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
        if (!(level instanceof ServerLevel server) || !(entity instanceof Player player)
                || !player.getPersistentData().m_128471_(LASER_KEY)) return;
        int ticks = m_8105_(stack) - remainingUseDuration;
        // the laser burns mana while you hold it — run dry and the charge stops
        if (ticks > 0 && ticks % LASER_MANA_TICKS == 0 && !ManaManager.tryConsume(player, 1)) {
            ManaManager.notifyEmpty(player);
            player.m_5810_();
            return;
        }
        float c = charge(player, stack, ticks);
        Vec3 o = orb(player);
        DustParticleOptions red = RedstonePaint.dust(RedstonePaint.rgb(player), 1.2f); // the orb's paint color
        // motes spawn on a sphere and fly inward (count 0 makes the offset a velocity)
        for (int i = 0; (i < 1 + (int) (c * 2) && ticks % 2 == 0); i++) {
            net.minecraft.util.RandomSource r = server.f_46441_;
            Vec3 dir = new Vec3(r.m_188583_(), r.m_188583_(), r.m_188583_()).m_82541_();
            Vec3 from = o.m_82549_(dir.m_82490_(0.9 + 0.6 * c));
            Vec3 v = o.m_82546_(from);
            server.m_8767_(red, from.f_82479_, from.f_82480_, from.f_82481_, 0, v.f_82479_, v.f_82480_, v.f_82481_, 0.12);
        }
        // the ball grows as it gathers
        double size = 0.08 + 0.30 * c;
        server.m_8767_(red, o.f_82479_, o.f_82480_, o.f_82481_, 1 + (int) (c * 2), size, size, size, 0);
        if (ticks % 4 == 0)
            server.m_8767_(ParticleTypes.f_123810_, o.f_82479_, o.f_82480_, o.f_82481_, 1,
                    size * 0.4, size * 0.4, size * 0.4, 0);
        if (c >= 1f && ticks % 4 == 0) // charged: sparks across the ball
            server.m_8767_(ParticleTypes.f_175830_, o.f_82479_, o.f_82480_, o.f_82481_, 2, 0.5, 0.5, 0.5, 0.1);
        if (ticks % 5 == 0) { // the gather hum climbs as it charges
            server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11737_, SoundSource.PLAYERS,
                    0.6f + c, 0.5f + c * 1.3f);
        }
        // An equality test, so the peak sounds exactly once per charge.
        if (ticks == chargeTicks(player, stack)) // full: one bright peak
            server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11739_, SoundSource.PLAYERS, 1.5f, 1.8f);
        if (ticks == LASER_HIT_TICKS)
            Achievements.grant(player, "main/kamehame");
        // charging slows the caster
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 2, false, false, false));
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        // only a charged laser fires on release
        if (!(entity instanceof Player player) || !player.getPersistentData().m_128471_(LASER_KEY))
            return;
        // Cleared before any check, so short or unpaid releases also end the laser.
        player.getPersistentData().m_128379_(LASER_KEY, false);
        int ticks = m_8105_(stack) - timeLeft;
        if (level instanceof ServerLevel server && ticks >= LASER_HIT_TICKS) {
            float c = charge(player, stack, ticks);
            // a bigger charge costs more mana: 1 at the floor, up to 4 at full
            int cost = 1 + Math.round(3 * c);
            if (!ManaManager.tryConsume(player, cost)) {
                ManaManager.notifyEmpty(player);
                return;
            }
            RedstoneBeams.fire(server, player, inStaff(player) ? c * STAFF_POWER : c,
                    TrueBlocks.isTrue(stack),
                    UnstableRedstone.isUnstable(FloatingBlock.inner(stack))
                            || UnstableRedstone.holding(player));
            Achievements.grant(player, "main/haaaa");
            return;
        }
        // a too-early release fires nothing
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Keeps the shared floating-block renderer and replaces only the arm pose.
        IClientItemExtensions base = FloatingBlockClient.extensions();
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return base.getCustomRenderer();
            }

            @Override
            public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
                return PlayerPoses.pose(entity, hand, stack);
            }
        });
    }
}
