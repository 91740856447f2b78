package com.ralsania.item;

import com.ralsania.client.FireBlockRenderer;
import com.ralsania.entity.AlliedWardenEntity;
import com.ralsania.entity.ModEntities;
import com.ralsania.event.Achievements;
import com.ralsania.mana.ManaManager;
import com.ralsania.mastery.Mastery;
import com.ralsania.registry.ModBlocks;
import com.ralsania.registry.ModDataComponents;
import com.ralsania.registry.ModParticles;

import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Sculk held as a floating block. It gives a sonic boom, a cloak, a warden summon, and passive
 * buffs near sculk.
 */
public class SculkBlockItem extends Item implements FloatingBlock {

    /** NBT key set on a player while the warden summon charge-up runs. */
    public static final String SUMMON_KEY = "SculkSummon";
    /** Sneak + right-click charge-up before the warden appears (~2 seconds). */
    public static final int SUMMON_TICKS = 40;

    private static final double BOOM_RANGE = 16.0;
    private static final float BOOM_DAMAGE = 12.0F;
    /**
     * Cooldowns are in ticks: boom 60 (3 s), cloak 400 (20 s), summon 100 (5 s). The cloak lasts
     * 300 ticks (15 s).
     */
    private static final int BOOM_COOLDOWN_TICKS = 60;
    private static final int CLOAK_COOLDOWN_TICKS = 400;
    private static final int SUMMON_COOLDOWN_TICKS = 100;
    private static final int CLOAK_TICKS = 300;
    private static final double CLOAK_RADIUS = 16.0;
    private static final int SPREAD_RADIUS = 12;
    private static final int NEAR_SCULK_RADIUS = 4;
    private static final int WARDEN_MANA = 5;
    private static final int CLOAK_MANA = 3;
    /** NBT key remembering the last warden this player summoned. */
    private static final String WARDEN_KEY = "SculkWarden";

    public SculkBlockItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public BlockState displayState(ItemStack stack) {
        return isPurple(stack)
                ? ModBlocks.PURPLE_SCULK.get().m_49966_()
                : Blocks.f_220855_.m_49966_();
    }

    /**
     * Purple if the stack, or the stack it wraps, carries the purple flag.
     */
    public static boolean isPurple(ItemStack stack) {
        // The stack's own flag wins; otherwise the wrapped stack is checked. inner != stack keeps
        // a stack that wraps itself from being read twice.
        if (Boolean.TRUE.equals(ModDataComponents.SCULK_PURPLE.get(stack))) {
            return true;
        }
        ItemStack inner = FloatingBlock.inner(stack);
        return inner != stack && !inner.m_41619_()
                && Boolean.TRUE.equals(ModDataComponents.SCULK_PURPLE.get(inner));
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // Unlike isPurple, the name looks only at this stack's own flag, not at a wrapped stack.
        return Boolean.TRUE.equals(ModDataComponents.SCULK_PURPLE.get(stack))
                ? TrueBlocks.name(stack, Component.m_237115_("item.ralsania.sculk_block_purple"))
                : TrueBlocks.name(stack, super.m_7626_(stack));
    }

    /** True while the player is charging up a right-click warden summon. */
    public static boolean isSummoning(Player player) {
        return player.m_6117_()
                && FloatingBlock.innerItem(player.m_21211_()) instanceof SculkBlockItem
                && player.m_6047_();
    }

    /**
     * Sneak + right-click = SCULK SUMMON: channel for {@link #SUMMON_TICKS},
     * then spend mana and summon an Allied Warden in front of you.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        boolean summon = player.m_6144_();
        // Mana is only checked here; it is taken at the end of the channel, which re-checks
        // because it may have run out by then.
        if (summon && !ManaManager.canAfford(player, WARDEN_MANA)) {
            if (!level.f_46443_) {
                ManaManager.notifyEmpty(player);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        // The warden limit is checked only on the server. The client starts the use anyway and the
        // server refuses.
        if (summon && !level.f_46443_ && hasWarden(player)) {
            // One ally at a time.
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.m_5661_(Component.m_237115_("message.ralsania.warden_limit"), true);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        // Written on every right-click, so a plain right-click clears a summon flag left from an
        // earlier use.
        player.getPersistentData().m_128379_(SUMMON_KEY, summon);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // A long use duration, so the use never ends on its own before the 40-tick charge.
        // ticksUsed = 72000 - remaining; remaining 71960 gives 40 and fires the summon.
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public void m_5929_(Level level, LivingEntity livingEntity, ItemStack stack, int remainingUseDuration) {
        if (level.f_46443_ || !(livingEntity instanceof Player player) || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        if (!player.getPersistentData().m_128471_(SUMMON_KEY)) {
            return;
        }
        int ticksUsed = m_8105_(stack) - remainingUseDuration;
        Vec3 pos = player.m_20182_();
        // Sculk particles gather at your feet during the charge-up.
        serverLevel.m_8767_(ParticleTypes.f_235898_, pos.f_82479_, pos.f_82480_ + 0.2, pos.f_82481_,
                2, 1.2, 0.1, 1.2, 0.02);
        if (ticksUsed % 10 == 0) {
            serverLevel.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    SoundEvents.f_144212_, SoundSource.PLAYERS, 1.5F, 0.6F);
        }
        if (ticksUsed >= SUMMON_TICKS) {
            // The flag is cleared before the use ends, so later ticks cannot summon again. If
            // payment fails, no cooldown is set.
            player.getPersistentData().m_128379_(SUMMON_KEY, false);
            // End the use so the charge-up stops here.
            player.m_5810_();
            // Mana may have run out during the charge-up.
            if (!ManaManager.tryConsume(player, WARDEN_MANA)) {
                return;
            }
            summonWarden(serverLevel, player, isPurple(stack));
            player.m_36335_().m_41524_(this, SUMMON_COOLDOWN_TICKS);
        }
    }

    /** True if this player already has any of their wardens alive in any level. */
    private static boolean hasWarden(Player player) {
        if (player.m_20194_() == null) {
            return false;
        }
        // Every server level is searched, so a live warden owned by this UUID in another dimension
        // still counts.
        for (ServerLevel level : player.m_20194_().m_129785_()) {
            if (!level.m_143280_(EntityTypeTest.m_156916_(AlliedWardenEntity.class),
                    w -> w.m_6084_() && player.m_20148_().equals(w.getOwnerId())).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private void summonWarden(ServerLevel level, Player player, boolean purple) {
        if (hasWarden(player)) {
            return; // safety; the use gate already refuses before the channel
        }
        AlliedWardenEntity warden = ModEntities.ALLIED_WARDEN.get().m_20615_(level);
        if (warden == null) {
            return;
        }
        Vec3 look = player.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        // If the horizontal look is almost zero (squared length under 0.0001), normalizing would
        // divide by nearly zero, so +Z is used instead.
        flat = flat.m_82556_() < 0.0001 ? new Vec3(0, 0, 1) : flat.m_82541_();
        double x = player.m_20185_() + flat.f_82479_ * 3.0;
        double z = player.m_20189_() + flat.f_82481_ * 3.0;
        // The warden spawns 3 blocks ahead at the player's height, with yaw + 180 so it faces the
        // player.
        warden.m_7678_(x, player.m_20186_(), z, player.m_146908_() + 180F, 0F);
        warden.setOwner(player);
        warden.setPurple(purple);
        warden.m_6518_(level, level.m_6436_(warden.m_20183_()), MobSpawnType.TRIGGERED, null, null);
        level.m_7967_(warden);
        player.getPersistentData().m_128362_(WARDEN_KEY, warden.m_20148_());
        Achievements.grant(player, "main/warden");
        level.m_8767_(ParticleTypes.f_235898_, x, player.m_20186_() + 1.0, z,
                40, 0.8, 1.0, 0.8, 0.05);
    }

    /**
     * Left-click = SONIC BOOM.
     * Shift + left-click = SCULK CLOAK: invisibility for you, darkness for nearby players.
     */
    @Override
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) {
        if (!Mastery.swingAllowed(entity, stack)) {
            return false;
        }
        if (!(entity instanceof Player player) || !(player.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        // No boom or cloak while an item use is held, so a summon channel is not cut short.
        if (player.m_6117_()) {
            return false; // still using the item
        }
        if (player.m_36335_().m_41519_(this)) {
            return false;
        }
        // The cloak costs 3 mana and the boom costs 1.
        int cost = player.m_6144_() ? CLOAK_MANA : 1;
        // A refused payment sets a short cooldown instead.
        if (!ManaManager.tryConsume(player, cost)) {
            // A 10-tick (half-second) cooldown keeps a failed payment from repeating every swing.
            player.m_36335_().m_41524_(this, 10);
            return false;
        }
        if (player.m_6144_()) {
            player.m_36335_().m_41524_(this, CLOAK_COOLDOWN_TICKS);
            cloak(level, player);
        } else {
            // Purple sculk fires the purple sonic boom.
            player.m_36335_().m_41524_(this, BOOM_COOLDOWN_TICKS);
            sonicBoom(level, player, player.m_20154_(), isPurple(stack));
        }
        // Always false, whatever happened above.
        return false;
    }

    /**
     * Sonic boom: sonic boom particles along the look ray to the first block
     * hit; living entities in the path take {@link #BOOM_DAMAGE} and are
     * knocked back. No mana here - callers own the cost.
     */
    public static void sonicBoom(ServerLevel level, LivingEntity player, Vec3 look) {
        sonicBoom(level, player, look, false);
    }

    /** @param purple use the purple sonic boom particle instead. */
    public static void sonicBoom(ServerLevel level, LivingEntity player, Vec3 look,
                                 boolean purple) {
        Vec3 eye = player.m_146892_();
        // The end point is eye + look * range. Look should be unit length: both the range and the
        // 1-block particle spacing below scale with it.
        Vec3 end = eye.m_82549_(look.m_82490_(Mastery.range(player, BOOM_RANGE)));

        // Stop the blast at the first solid block.
        BlockHitResult blockHit = level.m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (blockHit.m_6662_() == HitResult.Type.BLOCK) {
            end = blockHit.m_82450_();
        }
        double length = eye.m_82554_(end);

        // Starts at 1 so no particle appears at the eye. A path length of 5.5 places particles at
        // d = 1 through 5.
        for (double d = 1.0; d < length; d += 1.0) {
            Vec3 p = eye.m_82549_(look.m_82490_(d));
            level.m_8767_(purple ? ModParticles.PURPLE_SONIC_BOOM.get()
                            : ParticleTypes.f_235902_,
                    p.f_82479_, p.f_82480_ - 0.2, p.f_82481_, 1, 0, 0, 0, 0.0);
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_215771_, SoundSource.PLAYERS, 3.0F, 1.0F);

        // Damage living targets whose slightly inflated hitbox the ray crosses.
        DamageSource source = level.m_269111_().m_269285_(player);
        // A coarse box over the whole path, grown by 1, gathers candidates. Each is then tested
        // precisely against its hitbox grown by 0.6.
        for (Entity target : level.m_6249_(player, new AABB(eye, end).m_82400_(1.0),
                e -> e.m_6084_() && !e.m_5833_() && e != player && !player.m_7307_(e))) {
            if (target.m_20191_().m_82400_(0.6).m_82371_(eye, end).isEmpty()
                    || !(target instanceof LivingEntity living)) {
                continue;
            }
            living.m_6469_(source, BOOM_DAMAGE);
            // Knockback along the look direction, scaled by knockback
            // resistance; marked so the new velocity reaches the client.
            double resist = 1.0 - living.m_21133_(Attributes.f_22278_);
            living.m_5997_(look.f_82479_ * 2.5 * resist, 0.5 * resist, look.f_82481_ * 2.5 * resist);
            living.f_19864_ = true;
        }
    }

    /**
     * Sculk cloak: you turn invisible and other players in range get Darkness.
     * No mana here - callers own the cost.
     */
    public static void cloak(ServerLevel level, LivingEntity player) {
        cloak(level, player, false);
    }

    /**
     * @param blind also blind the affected players.
     */
    public static void cloak(ServerLevel level, LivingEntity player, boolean blind) {
        for (ServerPlayer other : level.m_6907_()) {
            // The range is the mastery-scaled radius, not CLOAK_RADIUS directly, and the caster is
            // never affected.
            if (other != player && other.m_20270_(player) <= Mastery.range(player, CLOAK_RADIUS)
                    && !other.m_7500_() && !other.m_5833_()) {
                other.m_147207_(new MobEffectInstance(
                        MobEffects.f_216964_, CLOAK_TICKS, 0), player);
                if (blind) {
                    // Blindness lasts 120 ticks (6 s), shorter than the 300-tick Darkness.
                    other.m_147207_(new MobEffectInstance(
                            MobEffects.f_19610_, 120, 0), player);
                }
            }
        }
        player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, CLOAK_TICKS, 0, true, false, true));
        Vec3 c = player.m_20182_().m_82520_(0, 1, 0);
        // The sonar spreads out: rings march across the cloak's whole radius.
        for (int ring = 2; ring <= 16; ring += 2) {
            int points = 8 + ring * 4;
            for (int i = 0; i < points; i++) {
                double angle = i * (Math.PI * 2 / points);
                level.m_8767_(ParticleTypes.f_235898_,
                        c.f_82479_ + Math.cos(angle) * ring, c.f_82480_ - 0.5, c.f_82481_ + Math.sin(angle) * ring,
                        1, 0, 0.05, 0, 0.02);
            }
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_215750_, SoundSource.PLAYERS, 2.0F, 0.7F);

        // Spread sculk on the ground around the player.
        spreadSculk(level, player.m_20183_(), SPREAD_RADIUS);
    }

    /** Turns random patches of ground within the radius into sculk. */
    public static void spreadSculk(ServerLevel level, BlockPos center, int radius) {
        if (!level.m_46469_().m_46207_(GameRules.f_46132_)) {
            return; // respect mobGriefing off
        }
        // A box ±radius across and ±3 vertically, trimmed to a sphere by squared distance. Radius
        // 12 compares against 144.
        for (BlockPos p : BlockPos.m_121940_(center.m_7918_(-radius, -3, -radius),
                center.m_7918_(radius, 3, radius))) {
            if (p.m_123331_(center) > radius * radius) continue;
            // Roughly 60% of the positions in range are considered.
            if (level.f_46441_.m_188501_() > 0.6F) continue; // keep it patchy
            BlockState state = level.m_8055_(p);
            // Replaceable ground with air above turns to sculk.
            if (state.m_204336_(BlockTags.f_215823_) && level.m_8055_(p.m_7494_()).m_60795_()) {
                level.m_46597_(p, Blocks.f_220855_.m_49966_());
            }
        }
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        if (level.f_46443_ || !(entity instanceof Player player)) {
            return;
        }
        // Runs every 10 ticks while the stack is held. The 60-tick effects are refreshed well
        // before they expire as long as sculk stays near.
        if (player.f_19797_ % 10 != 0 || !FloatingBlock.isHeld(player, stack)) {
            return;
        }
        BlockPos center = player.m_20183_();
        boolean nearSculk = false;
        // Up to 9 × 9 × 9 = 729 blocks are scanned, stopping at the first sculk found.
        for (BlockPos p : BlockPos.m_121940_(center.m_7918_(-NEAR_SCULK_RADIUS, -NEAR_SCULK_RADIUS, -NEAR_SCULK_RADIUS),
                center.m_7918_(NEAR_SCULK_RADIUS, NEAR_SCULK_RADIUS, NEAR_SCULK_RADIUS))) {
            if (isSculk(level.m_8055_(p))) {
                nearSculk = true;
                break;
            }
        }
        if (nearSculk) {
            // Near sculk the holder gets short Resistance and Regeneration.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 0, true, false, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 60, 0, true, false, true));
        }
    }

    private static boolean isSculk(BlockState state) {
        return state.m_60713_(Blocks.f_220855_)
                || state.m_60713_(Blocks.f_220856_)
                || state.m_60713_(Blocks.f_220857_)
                || state.m_60713_(Blocks.f_152500_)
                || state.m_60713_(Blocks.f_276595_)
                || state.m_60713_(Blocks.f_220858_);
    }

    /** Client: custom block renderer and a block-holding arm pose. */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private FireBlockRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is created once on first request and then reused.
                if (renderer == null) {
                    renderer = new FireBlockRenderer();
                }
                return renderer;
            }

            @Override
            public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack itemStack) {
                return HumanoidModel.ArmPose.BLOCK;
            }
        });
    }
}
