/*
 * Implements a held Water element item whose abilities all pay mana through payMana, which charges
 * nothing while the player is in water. Right-click either starts an open-ended use, during which
 * each tick sprays particles, pushes mobs in a cone and puts out fire blocks along the beam, or,
 * when sneaking with a True stack, casts a tsunami on a 160-tick cooldown. A swing fires a
 * WaterBallEntity on a shorter cooldown. Both abilities share the player's single cooldown for
 * this item, so a tsunami also blocks shots until it expires. While held, a status effect is kept
 * topped up.
 */
package com.ralsania.item;

import com.ralsania.entity.WaterBallEntity;
import com.ralsania.mana.ManaManager;
import com.ralsania.mastery.Mastery;
import com.ralsania.registry.ModBlocks;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Water Block — a held floating block of the Water element.
 *
 *   Hold right-click  — water jet: pushes mobs in a cone ahead and puts out fire.
 *   Sneak right-click — with True, a tsunami.
 *   Swing             — fires a water ball.
 */
public class WaterBlockItem extends Item implements FloatingBlock {

    /**
     * Base jet reach before Mastery.range scaling; extinguish always walks this fixed length, even
     * when the True or mastery reach is longer.
     */
    public static final double JET_RANGE = 17.0;

    private static final int JET_MANA_TICKS = 200;   // 10s per mana point while jetting
    /**
     * Swing cooldown for normal stacks; True stacks use 6 ticks instead.
     */
    private static final int SHOT_COOLDOWN_TICKS = 12;

    public WaterBlockItem(Properties props) { super(props); }

    @Override public Component m_7626_(ItemStack stack) { return TrueBlocks.name(stack, super.m_7626_(stack)); }
    @Override public boolean m_5812_(ItemStack stack) { return TrueBlocks.isTrue(stack) || super.m_5812_(stack); }
    /**
     * Renders as the default state of WATER_CORE, whatever the stack holds.
     */
    @Override public BlockState displayState(ItemStack stack) { return ModBlocks.WATER_CORE.get().m_49966_(); }

    // Standing in water makes every ability free.
    private static boolean payMana(Player player, int amount) {
        // When the first check passes, tryConsume is never reached, so no mana is deducted.
        return player.m_20069_() || ManaManager.tryConsume(player, amount);
    }

    /**
     * Checks main and off hand through FloatingBlock.innerItem, so a Water block wrapped inside
     * another floating block still counts.
     */
    public static boolean isHolding(Player player) {
        return FloatingBlock.innerItem(player.m_21205_()) instanceof WaterBlockItem
                || FloatingBlock.innerItem(player.m_21206_()) instanceof WaterBlockItem;
    }

    // ---- Right-click: start the jet, or sneak for the True tsunami ----

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player.m_6144_() && TrueBlocks.isTrue(stack)) {
            // Cooldown is checked before paying, so a sneak-click during cooldown costs no mana;
            // the cooldown and cost apply on both sides, while the tsunami itself spawns only on
            // the server.
            if (!player.m_36335_().m_41519_(this) && payMana(player, 3)) {
                if (level instanceof ServerLevel server) TrueAbilities.tsunami(server, player);
                player.m_36335_().m_41524_(this, 160);
                return InteractionResultHolder.m_19092_(stack, level.f_46443_);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        // The jet's first mana point is paid up front; later points are charged every
        // JET_MANA_TICKS in the use-tick method.
        if (!payMana(player, 1)) return InteractionResultHolder.m_19100_(stack);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    /** Hold right-click water jet. True gives it a longer reach, a stronger push and
     *  periodic damage to the mobs it hits. */
    @Override public int m_8105_(ItemStack stack) { return 72000; }
    @Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.NONE; }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        // elapsed counts up from the use duration: with remaining 71800, elapsed is 72000 - 71800
        // = 200, a multiple of 200, so one mana point is charged, and if payment fails the use is
        // stopped before any effect runs.
        if (!(level instanceof ServerLevel server) || !(entity instanceof Player player)) return;
        int elapsed = m_8105_(stack) - remaining;
        if (elapsed > 0 && elapsed % JET_MANA_TICKS == 0 && !payMana(player, 1)) {
            player.m_5810_();
            return;
        }
        Vec3 dir = player.m_20154_();
        boolean tru = TrueBlocks.isTrue(stack);
        // Mastery scales the base reach, 26 for True and 17 otherwise; the third particle layer
        // below only reaches 60% of it.
        double reach = Mastery.range(player, tru ? 26.0 : JET_RANGE);
        ConeJet.particles(server, player, dir, reach, ParticleTypes.f_123769_, tru ? 22 : 14, 0.6);
        ConeJet.particles(server, player, dir, reach, ParticleTypes.f_123772_, 4, 0.2);
        ConeJet.particles(server, player, dir, reach * 0.6, ParticleTypes.f_123804_, 4, 0.0);
        if (elapsed % 6 == 0) server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12541_, SoundSource.PLAYERS, 0.5f, 1.4f);

        for (LivingEntity target : ConeJet.targets(server, player, dir, reach)) {
            target.m_20095_();
            // True stacks deal 3 damage every 10 ticks, so two hits per second on each target.
            if (tru && elapsed % 10 == 0) target.m_6469_(server.m_269111_().m_269104_(player, player), 3.0f);
            // The attribute shrinks the push: a value of 0.4 leaves 0.6 of it, and a value of 1
            // cancels it.
            double resist = 1 - target.m_21133_(Attributes.f_22278_);
            double jetKb = tru ? 0.45 : 0.25;
            Vec3 push = dir.m_82490_(jetKb * resist);
            // The vertical part is clamped to at least 0 and lifted by 0.02, so aiming down never
            // drives a target into the ground: with jetKb 0.25, resist 1 and a look y of -0.5, the
            // push y is -0.125, clamped to 0, then 0.02.
            target.m_20256_(target.m_20184_().m_82520_(push.f_82479_, Math.max(0, push.f_82480_) + 0.02, push.f_82481_));
            target.f_19864_ = true;
        }

        // Put out fire blocks along the beam path.
        if (elapsed % 5 == 0) extinguish(server, player, dir);
    }

    /**
     * Samples 17 points one block apart along the look vector and checks the 3x3x3 cube around
     * each, 459 positions in all; overlapping cubes are rechecked, but a removed block no longer
     * matches the tag.
     */
    private void extinguish(ServerLevel level, Player player, Vec3 dir) {
        Vec3 eye = player.m_146892_();
        for (double t = 1; t <= JET_RANGE; t += 1.0) {
            BlockPos center = BlockPos.m_274446_(eye.m_82549_(dir.m_82490_(t)));
            for (BlockPos p : BlockPos.m_121940_(center.m_7918_(-1, -1, -1), center.m_7918_(1, 1, 1))) {
                if (level.m_8055_(p).m_204336_(BlockTags.f_13076_)) {
                    level.m_7471_(p, false);
                    level.m_5594_(null, p, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.5f, 1.2f);
                }
            }
        }
    }

    // ---- Primary swing: water projectile ------------------------------

    @Override
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) {
        // The cooldown is set before mana is paid, so a failed payment still starts the cooldown
        // and fires nothing.
        if (!Mastery.swingAllowed(entity, stack)) return false;
        if (!(entity instanceof Player player) || !(player.m_9236_() instanceof ServerLevel level)) return false;
        if (player.m_6117_() || player.m_36335_().m_41519_(this)) return false;
        player.m_36335_().m_41524_(this, TrueBlocks.isTrue(stack) ? 6 : SHOT_COOLDOWN_TICKS);
        if (!payMana(player, 1)) return false;

        WaterBallEntity ball = new WaterBallEntity(level, player);
        Vec3 dir = player.m_20154_();
        ball.m_6034_(player.m_20185_(), player.m_20188_() - 0.1, player.m_20189_());
        // Shot along the look vector with 1.6 and 0.5 as speed and spread.
        ball.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, 1.6f, 0.5f);
        level.m_7967_(ball);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11778_, SoundSource.PLAYERS, 1.0f, 1.3f);
        // Returns false on every path, including after a successful shot.
        return false;
    }

    // ---- Holding perk: status effect kept topped up while held --------

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        if (level.f_46443_ || !(entity instanceof Player player) || !FloatingBlock.isHeld(player, stack)) return;
        MobEffectInstance current = player.m_21124_(MobEffects.f_19608_);
        // Reapplying only once under 20 ticks are left refreshes the 60-tick effect about every 40
        // ticks instead of every tick.
        if (current == null || current.m_19557_() < 20) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19608_, 60, 0, true, false, true));
        }
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) { consumer.accept(FloatingBlockClient.extensions()); }
}
