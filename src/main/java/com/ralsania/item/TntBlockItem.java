/*
 * Implements a throwable TNT item with three uses. A plain hold burns an 80-tick fuse and throws a
 * MagicTntEntity on release, or blows up in the hand if held too long. A sneaking hold charges a
 * 200-tick nuke. A swing sends a short blast along the look ray. The per-player NUKE_KEY flag is
 * written when the hold starts, read each tick and on release to choose the branch, and reset on
 * release. Damage, knockback and the crater and nuke effects are handed to nuke() and
 * ElementEvents, and explosions go through explodeAt.
 */
package com.ralsania.item;

import com.ralsania.entity.MagicTntEntity;
import com.ralsania.event.ElementEvents;
import com.ralsania.mana.ManaManager;
import com.ralsania.mastery.Mastery;
import com.ralsania.registry.ModBlocks;
import com.ralsania.registry.ModDataComponents;
import com.ralsania.registry.ModSounds;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class TntBlockItem extends Item implements FloatingBlock {
    public static final String NUKE_KEY = "MagicTntNuke";
    public static final int FUSE_TICKS = 80;
    /**
     * NUKE_RADIUS bounds both the entity search box and the distance falloff in nuke().
     */
    public static final int NUKE_CHARGE_TICKS = 200; // 10s charge for the nuke
    public static final double NUKE_RADIUS = 30.0;

    private static final int THROW_MANA = 3;
    private static final int NUKE_MANA = 5;
    private static final int HIT_COOLDOWN_TICKS = 20;
    private static final int NUKE_COOLDOWN_TICKS = 400;

    public TntBlockItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * An absent or null component counts as inactive, because Boolean.TRUE.equals(null) is false.
     */
    public static boolean isActive(ItemStack stack) {
        return Boolean.TRUE.equals(ModDataComponents.TNT_ACTIVE.get(stack));
    }

    /**
     * Checks both hands through FloatingBlock.innerItem, so a wrapped TNT counts too; nuke()
     * spares anyone this returns true for.
     */
    public static boolean isHolding(LivingEntity entity) {
        return FloatingBlock.innerItem(entity.m_21205_()) instanceof TntBlockItem
                || FloatingBlock.innerItem(entity.m_21206_()) instanceof TntBlockItem;
    }

    @Override
    public BlockState displayState(ItemStack stack) {
        return isActive(stack) ? ModBlocks.ACTIVE_TNT_CORE.get().m_49966_()
                : Blocks.f_50077_.m_49966_();
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return TrueBlocks.name(stack, isActive(stack)
                ? Component.m_237115_("item.ralsania.tnt_block_active")
                : super.m_7626_(stack));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return TrueBlocks.isTrue(stack) || super.m_5812_(stack);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // The sneak state is read once here and stored in NUKE_KEY, so later ticks keep the chosen
        // branch even if sneaking stops.
        ItemStack stack = player.m_21120_(hand);
        boolean nuke = player.m_6144_();
        if (player.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19100_(stack);
        // A throw pays THROW_MANA up front, but a nuke only checks it can pay NUKE_MANA, and the
        // charge is taken at release; a failed throw returns without any message.
        if (nuke ? !ManaManager.canAfford(player, NUKE_MANA) : !ManaManager.tryConsume(player, THROW_MANA)) {
            if (nuke && !level.f_46443_) ManaManager.notifyEmpty(player);
            return InteractionResultHolder.m_19100_(stack);
        }
        // Stored even when false, so a stale true from an earlier hold cannot carry over.
        player.getPersistentData().m_128379_(NUKE_KEY, nuke);
        if (!nuke) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12512_, SoundSource.PLAYERS, 1.0f, 1.0f);
        }
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // Both the tick method and the release handler derive elapsed ticks as 72000 minus the
        // remaining time, so changing this value shifts every timing check.
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public void m_5929_(Level level, LivingEntity livingEntity, ItemStack stack, int remainingUseDuration) {
        if (!(level instanceof ServerLevel server) || !(livingEntity instanceof Player player)) return;
        // Elapsed hold time: starting from 72000 remaining, 71940 remaining gives ticks = 60.
        int ticks = m_8105_(stack) - remainingUseDuration;
        // Point just in front of and below the eyes, reused for fuse particles and the in-hand
        // explosion.
        Vec3 hand = player.m_146892_().m_82549_(player.m_20154_().m_82490_(0.6)).m_82520_(0, -0.3, 0);
        if (player.getPersistentData().m_128471_(NUKE_KEY)) {
            // Nuke charge: expanding ring and swirl around the player
            float charge = Math.min(1f, ticks / (float) NUKE_CHARGE_TICKS);
            // Siren plays at ticks 0, 80 and 160, and stops before the charge completes.
            if (ticks % 80 == 0 && ticks < NUKE_CHARGE_TICKS) {
                server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        ModSounds.NUKE_SIREN.get(), SoundSource.PLAYERS, 6.0f, 1.0f);
            }
            // Ring grows from 1.2 to 4.2 blocks; at ticks 100, charge is 0.5 and the ring is 2.7.
            double ring = 1.2 + 3.0 * charge;
            for (int i = 0; i < 3; i++) {
                // Three emitters spaced 120 degrees apart rotate at 0.25 radians per tick.
                double a = ticks * 0.25 + i * (Math.PI * 2 / 3.0);
                server.m_8767_(ParticleTypes.f_123744_,
                        player.m_20185_() + Math.cos(a) * ring, player.m_20186_() + 0.2,
                        player.m_20189_() + Math.sin(a) * ring, 1, 0, 0.02, 0, 0);
                server.m_8767_(ParticleTypes.f_123745_,
                        player.m_20185_() + Math.cos(a + Math.PI) * ring * 0.6, player.m_20186_() + 1.0 + Math.sin(ticks * 0.2) * 0.5,
                        player.m_20189_() + Math.sin(a + Math.PI) * ring * 0.6, 1, 0, 0, 0, 0);
            }
            server.m_8767_(ParticleTypes.f_175830_, player.m_20185_(), player.m_20186_() + 1.0,
                    player.m_20189_(), 1 + (int) (charge * 4), ring * 0.5, 0.8, ring * 0.5, 0.1);
            server.m_8767_(ParticleTypes.f_123790_, player.m_20185_(), player.m_20186_() + 0.5,
                    player.m_20189_(), 3 + (int) (charge * 8), ring, 0.5, ring, 0.02);
            server.m_8767_(ParticleTypes.f_123762_, player.m_20185_(), player.m_20186_() + 0.2,
                    player.m_20189_(), 2 + (int) (charge * 6), 1.5 * charge + 0.3, 0.1, 1.5 * charge + 0.3, 0.02);
            // Only for true blocks, and only every third tick: previews the landing point with two
            // rings of 24 red points at radii 2 and 6. These are sent with the ServerPlayer, the
            // same position nuke() will use on release.
            if (TrueBlocks.isTrue(stack) && ticks % 3 == 0 && player instanceof ServerPlayer sp) {
                Vec3 at = nukeTarget(player);
                for (int i = 0; i < 24; i++) {
                    double a = i * Math.PI / 12 + ticks * 0.05;
                    for (double rr : new double[]{2, 6}) {
                        server.m_8624_(sp, RedstoneBlockItem.RED, true,
                                at.f_82479_ + Math.cos(a) * rr, at.f_82480_ + 0.2, at.f_82481_ + Math.sin(a) * rr,
                                1, 0, 0, 0, 0);
                    }
                }
            }
            // Fires only on the exact tick the charge completes, as a readiness cue.
            if (ticks == NUKE_CHARGE_TICKS) {
                server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_11739_, SoundSource.PLAYERS, 2.0f, 0.6f);
                server.m_8767_(ParticleTypes.f_123747_, player.m_20185_(), player.m_20186_() + 1,
                        player.m_20189_(), 1, 0, 0, 0, 0);
            }
            return;
        }
        // Normal hold: fuse particles at the hand, growing stronger over time
        server.m_8767_(ParticleTypes.f_123762_, hand.f_82479_, hand.f_82480_ + 0.3, hand.f_82481_, 1, 0.05, 0.05, 0.05, 0.01);
        server.m_8767_(ParticleTypes.f_123744_, hand.f_82479_, hand.f_82480_ + 0.25, hand.f_82481_, 1, 0.03, 0.03, 0.03, 0.01);
        // Extra particles after two seconds, scaled by elapsed time: at ticks 60, 1 + 180/80 = 3
        // particles.
        if (ticks > 40) {
            server.m_8767_(ParticleTypes.f_175830_, hand.f_82479_, hand.f_82480_ + 0.25, hand.f_82481_,
                    1 + ticks * 3 / FUSE_TICKS, 0.1, 0.1, 0.1, 0.08);
        }
        // Ticks at 10, 30, 50 and 70, with pitch rising as 1 + ticks/80, for example 1.625 at tick
        // 50.
        if (ticks % 20 == 10) { // fuse tick each second
            server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12512_, SoundSource.PLAYERS, 0.4f, 1.0f + ticks / (float) FUSE_TICKS);
        }
        // Past the fuse, a power-4 explosion goes off at the hand, breaking blocks only when the
        // stack is active, and the item gets the short cooldown.
        if (ticks >= FUSE_TICKS) {
            // Held past the fuse: explodes in hand
            player.m_5810_();
            explodeAt(server, player, hand, 4.0f, isActive(stack));
            player.m_36335_().m_41524_(this, HIT_COOLDOWN_TICKS);
        }
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity livingEntity, int timeCharged) {
        if (!(level instanceof ServerLevel server) || !(livingEntity instanceof Player player)) return;
        // Uses the same 72000-based formula as the tick method, so the two agree on elapsed time.
        int ticks = m_8105_(stack) - timeCharged;
        if (player.getPersistentData().m_128471_(NUKE_KEY)) {
            player.getPersistentData().m_128379_(NUKE_KEY, false);
            // An early release or a failed mana charge just cancels the nuke, with no cost and no
            // cooldown. True blocks aim at the look target, and other stacks detonate at the
            // player's position.
            if (ticks >= NUKE_CHARGE_TICKS && ManaManager.tryConsume(player, NUKE_MANA)) {
                nuke(server, TrueBlocks.isTrue(stack) ? nukeTarget(player) : player.m_20182_(),
                        player, isActive(stack));
                player.m_36335_().m_41524_(this, NUKE_COOLDOWN_TICKS);
            }
            return;
        }
        // Matches the in-hand explosion threshold, so nothing is thrown after that blast.
        if (ticks >= FUSE_TICKS) return; // already exploded in hand
        MagicTntEntity tnt = new MagicTntEntity(server, player.m_20185_(),
                player.m_20188_() - 0.3, player.m_20189_(), isActive(stack))
                .setCluster(TrueBlocks.isTrue(stack));
        // The thrown TNT keeps the remaining fuse: released at tick 30, it gets 50 ticks. The
        // floor of 1 keeps the fuse positive.
        tnt.m_32085_(Math.max(1, FUSE_TICKS - ticks));
        tnt.m_20256_(player.m_20154_().m_82490_(1.1).m_82520_(0, 0.15, 0));
        server.m_7967_(tnt);
        server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12473_, SoundSource.PLAYERS, 1.0f, 0.5f);
        player.m_36335_().m_41524_(this, HIT_COOLDOWN_TICKS);
    }

    @Override
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) {
        // Always returns false, whether or not the swing triggers a hit.
        if (!Mastery.swingAllowed(entity, stack)) return false;
        if (entity instanceof Player player) hit(player, this);
        return false;
    }

    public static void hit(Player player, Item item) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        // The cooldown is set before any raycast, so repeated swings within 20 ticks do nothing.
        if (player.m_6117_() || player.m_5833_() || player.m_36335_().m_41519_(item)) return;
        player.m_36335_().m_41524_(item, HIT_COOLDOWN_TICKS);
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(5.0));
        HitResult hit = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // A block hit within 5 blocks becomes the blast point; on a miss the blast lands 3 blocks
        // ahead in open air.
        Vec3 at = hit.m_6662_() == HitResult.Type.MISS ? eye.m_82549_(player.m_20154_().m_82490_(3.0)) : hit.m_82450_();
        // Fuse pulse travels from hand to impact
        Vec3 from = eye.m_82549_(player.m_20154_().m_82490_(0.6)).m_82520_(0, -0.3, 0);
        Vec3 step = at.m_82546_(from);
        // About four particle points per block with at least 4: a 2.5-block path gives 10 steps
        // and 11 points, including both ends.
        int points = Math.max(4, (int) (step.m_82553_() * 4));
        for (int i = 0; i <= points; i++) {
            Vec3 p = from.m_82549_(step.m_82490_(i / (double) points));
            level.m_8767_(ParticleTypes.f_123744_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.03, 0.03, 0.03, 0.01);
            level.m_8767_(ParticleTypes.f_175830_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.08, 0.08, 0.08, 0.05);
        }
        for (int i = 0; i < 16; i++) {
            // 16 particles spread evenly around a circle; with count 0, the cos and sin values act
            // as each particle's direction.
            double a = i * Math.PI * 2 / 16;
            level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_,
                    0, Math.cos(a), 0.1, Math.sin(a), 0.3);
        }
        level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_, at.f_82481_, 5, 0.3, 0.3, 0.3, 0);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11874_, SoundSource.PLAYERS, 0.8f, 1.4f);
        // Swing blasts never break blocks, whatever the stack's state.
        explodeAt(level, player, at, 2.5f, false);
    }

    // Offhand swing, only when the main hand isn't TNT as well
    public static void offhandHit(Player player) {
        ItemStack off = FloatingBlock.inner(player.m_21206_());
        // Uses the wrapped inner stack, and passes the offhand item's own instance so its cooldown
        // is checked and set.
        if (off.m_41720_() instanceof TntBlockItem tnt
                && !(FloatingBlock.innerItem(player.m_21205_()) instanceof TntBlockItem)) {
            hit(player, tnt);
        }
    }

    public static Vec3 nukeTarget(Player player) {
        Vec3 eye = player.m_146892_();
        // The ray length comes from Mastery.range with a base of 75; on a miss the full-length
        // endpoint is used, so the nuke can center in midair.
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(Mastery.range(player, 75)));
        HitResult hit = player.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        return hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
    }

    public static void explodeAt(ServerLevel level, @Nullable Entity owner, Vec3 at, float power, boolean breakBlocks) {
        // The fifth argument is passed as false; breakBlocks picks TNT-style block damage or none.
        level.m_255391_(owner, at.f_82479_, at.f_82480_, at.f_82481_, power, false,
                breakBlocks ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE);
    }

    // Damages and knocks back entities in range by distance, then starts the crater (when breaking
    // blocks) and the nuke effects.
    public static void nuke(ServerLevel level, Vec3 center, @Nullable Entity owner, boolean breakBlocks) {
        // The cube can hold entities at the corners, outside the sphere, and the distance check
        // below drops them.
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class,
                new AABB(center, center).m_82400_(NUKE_RADIUS),
                e -> e != owner && e.m_6084_() && !e.m_5833_() && !isHolding(e));
        for (LivingEntity target : targets) {
            double dist = target.m_20182_().m_82554_(center);
            if (dist > NUKE_RADIUS) continue;
            // Linear falloff: at 15 blocks, scale is 0.5, giving 6 + 22 = 28 damage, a horizontal
            // push of 1.75 times resist and a lift of 0.6 times resist.
            float scale = (float) (1.0 - dist / NUKE_RADIUS);
            target.m_6469_(level.m_269111_().m_269036_(owner, owner), 6.0f + 44.0f * scale);
            Vec3 away = target.m_20182_().m_82546_(center);
            // A target at the center has no direction, so it is pushed straight up rather than
            // normalizing a zero vector.
            away = away.m_82556_() < 1.0e-4 ? new Vec3(0, 1, 0) : away.m_82541_();
            // The attribute value is subtracted from 1, so a value of 0 gives the full push.
            double resist = 1.0 - target.m_21133_(Attributes.f_22278_);
            target.m_20256_(target.m_20184_().m_82549_(away.m_82490_(3.5 * scale * resist))
                    .m_82520_(0, 1.2 * scale * resist, 0));
            target.f_19864_ = true;
        }
        // The crater starts only when blocks may break, while the nuke effects and both sounds
        // always run.
        if (breakBlocks) ElementEvents.startCrater(level, center);
        ElementEvents.startNuke(level, center);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                SoundEvents.f_11913_, SoundSource.PLAYERS, 16.0f, 0.4f);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                SoundEvents.f_12090_, SoundSource.PLAYERS, 16.0f, 0.5f);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(FloatingBlockClient.extensions());
    }
}
