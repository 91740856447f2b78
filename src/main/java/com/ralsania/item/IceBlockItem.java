/*
 * Implements a floating ice block with two modes chosen in m_7203_. Sneaking spends STORM_MANA,
 * starts an ElementEvents storm whose radius Mastery.range derives from 8 or 14, and sets a
 * cooldown; plain use spends one mana and starts a held use. On each use tick, m_5929_ streams a
 * ConeJet along the look direction, charges one mana every JET_MANA_TICKS and applies freeze to
 * each target in the cone. While the block is held, m_6883_ clears fall distance and guards
 * against lava.
 */
package com.ralsania.item;

import java.util.function.Consumer;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** A floating ice block: a frost jet while used, and an ice storm when used
 *  while sneaking. */
public class IceBlockItem extends Item implements FloatingBlock {
    /**
     * Jet upkeep interval: one mana is paid at ticks 100, 200 and so on of a use, on top of the
     * one paid to start it.
     */
    private static final int JET_MANA_TICKS = 100;
    private static final int STORM_MANA = 3;
    /**
     * Both the storm and TRUE swings check and set the same per-item cooldown, so a storm also
     * blocks swing casts until it expires, and a swing's 40 ticks block storms.
     */
    private static final int STORM_COOLDOWN_TICKS = 300;

    public IceBlockItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return com.ralsania.item.TrueBlocks.name(stack, super.m_7626_(stack));
    }

    @Override
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) {
        if (!com.ralsania.mastery.Mastery.swingAllowed(entity, stack)) return false;
        // TRUE ice block: a swing casts an ice line for mana, on a cooldown.
        if (com.ralsania.item.TrueBlocks.isTrue(stack)
                && entity instanceof Player player
                && player.m_9236_() instanceof ServerLevel level) {
            // The cooldown is set before mana is tried, so an unaffordable swing still costs 40
            // ticks.
            if (!player.m_6117_() && !player.m_36335_().m_41519_(this)) {
                player.m_36335_().m_41524_(this, 40);
                if (com.ralsania.mana.ManaManager.tryConsume(player, 2)) {
                    com.ralsania.item.TrueAbilities.iceLine(level, player);
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return com.ralsania.item.TrueBlocks.isTrue(stack) || super.m_5812_(stack);
    }

    @Override
    public BlockState displayState(ItemStack stack) {
        return Blocks.f_50568_.m_49966_();
    }

    /** Whether either hand holds an ice block. */
    public static boolean isHolding(Player player) {
        // Each hand is checked through FloatingBlock.innerItem rather than by the held item
        // directly.
        return FloatingBlock.innerItem(player.m_21205_()) instanceof IceBlockItem
                || FloatingBlock.innerItem(player.m_21206_()) instanceof IceBlockItem;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player.m_6144_()) {
            // Sneaking use: start an ice storm around the player, then cool down.
            if (player.m_36335_().m_41519_(this)
                    || !com.ralsania.mana.ManaManager.tryConsume(player, STORM_MANA)) {
                return InteractionResultHolder.m_19100_(stack);
            }
            if (level instanceof ServerLevel server) {
                // The base radius is 8, or 14 for TRUE stacks, before Mastery.range adjusts it.
                double radius = com.ralsania.mastery.Mastery.range(player, com.ralsania.item.TrueBlocks.isTrue(stack) ? 14.0 : 8.0);
                com.ralsania.event.ElementEvents.startStorm(server, player, radius);
            }
            // The cooldown is set on both sides, while the storm itself starts only where level is
            // a ServerLevel.
            player.m_36335_().m_41524_(this, STORM_COOLDOWN_TICKS);
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        // Plain use: pay one mana and start the frost jet.
        if (!com.ralsania.mana.ManaManager.tryConsume(player, 1)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        if (level instanceof ServerLevel server && entity instanceof Player player) {
            int ticks = this.m_8105_(stack) - remaining;
            // Every 5 seconds the jet drinks one mana charge to keep streaming.
            if (ticks > 0 && ticks % JET_MANA_TICKS == 0
                    && !com.ralsania.mana.ManaManager.tryConsume(player, 1)) {
                player.m_5810_();
                return;
            }
            Vec3 look = player.m_20154_();
            boolean strong = com.ralsania.item.TrueBlocks.isTrue(stack);
            // The base reach is 17, or 26 for TRUE stacks, scaled by Mastery.range; the inner
            // particle layer uses range * 0.7, for example 11.9 when range is 17.
            double range = com.ralsania.mastery.Mastery.range(player, strong ? 26.0 : 17.0);
            // Jet particles fill the cone along the look direction.
            ConeJet.particles(server, player, look, range, ParticleTypes.f_175821_, strong ? 22 : 14, 0.5);
            ConeJet.particles(server, player, look, range * 0.7, ParticleTypes.f_123754_, 4, 0.2);
            if (ticks % 8 == 0) {
                server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_144204_, SoundSource.PLAYERS, 0.8f, 0.7f);
            }
            // Per target and tick: freeze 6 (12 for TRUE); TRUE stacks also deal 3 damage on ticks
            // that are multiples of 10, and m_20095_ runs on every target.
            for (LivingEntity target : ConeJet.targets(server, player, look, range)) {
                freeze(target, strong ? 12 : 6);
                if (strong && ticks % 10 == 0) target.m_6469_(server.m_269111_().m_269109_(), 3.0f);
                target.m_20095_();
            }
        }
    }

    /** Adds freeze build-up (when the target can freeze) and a slowness effect. */
    public static void freeze(LivingEntity target, int amount) {
        if (target.m_142079_()) {
            // Freeze grows by amount but stops at m_146891_() + 100; with 140 from m_146891_ the
            // cap is 240, so 236 plus 12 lands at 240.
            target.m_146917_(Math.min(target.m_146891_() + 100, target.m_146888_() + amount));
        }
        // The effect is applied even when m_142079_ is false.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2, false, true, true));
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Runs on the server only, and only while FloatingBlock.isHeld reports the stack as held.
        if (level.f_46443_ || !(entity instanceof Player player) || !FloatingBlock.isHeld(player, stack)) return;
        // While held: no fall damage, and in or above lava the holder is
        // protected from fire.
        player.f_19789_ = 0.0f;
        // The fluid is tested at the block below the player and at the player's own block, so
        // standing on lava counts as well as being in it.
        if (level.m_6425_(player.m_20183_().m_7495_()).m_205070_(FluidTags.f_13132_)
                || level.m_6425_(player.m_20183_()).m_205070_(FluidTags.f_13132_)) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 40, 0, true, false, true));
            player.m_20095_();
        }
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Uses the shared FloatingBlockClient extensions.
        consumer.accept(FloatingBlockClient.extensions());
    }
}
