/*
 * Implements a floating block item with two held-use modes, chosen by m_6144_ in m_7203_ and
 * stored as the FORM_KEY boolean in the player's persistent data. On each use tick, m_5929_ reads
 * that flag: false runs feedTick, while true plays the charge effects and, after CHARGE_TICKS,
 * pays one mana and sets the GOLDEN component on the stack. Once GOLDEN is set, m_6883_ takes over
 * on inventory ticks: it counts FORM_TICKS_KEY, pays upkeep, reapplies effects and adds the
 * max-health modifier. It clears GOLDEN when the stack leaves the hand or mana runs out, and
 * displayState follows GOLDEN so the rendered block changes with the form.
 */
package com.ralsania.item;

import com.ralsania.client.FireBlockRenderer;
import com.ralsania.registry.ModDataComponents;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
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
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * A floating block that feeds a hungry holder on use, or, when used while
 * sneaking, charges into a golden form that lasts while it is held and
 * mana keeps flowing.
 */
public class GildedBlockItem extends Item implements FloatingBlock {
    /**
     * Player persistent-data flag written when a use starts: true for a charge, false for feeding;
     * m_5929_ reads it and m_5551_ resets it.
     */
    public static final String FORM_KEY = "GildedFormCharge";
    /**
     * Fixed id of the max-health modifier; m_6883_ looks it up to add the bonus at most once, and
     * removeFormBonus uses it to find and remove it.
     */
    public static final UUID HEALTH_MODIFIER_ID = UUID.fromString("6f0c1d2e-4b7a-4a51-9a0e-1a2b3c4d5e10");
    /**
     * Ticks of continuous charging use before the golden form resolves.
     */
    private static final int CHARGE_TICKS = 30;
    /**
     * Per-player counter of ticks spent in the golden form; it is reset to 0 when the form starts
     * and times the upkeep payments in m_6883_.
     */
    private static final String FORM_TICKS_KEY = "GildedFormTicks";
    /** Ticks between the golden form's mana payments (doubled when TRUE). */
    private static final int FORM_MANA_TICKS = 200;

    public GildedBlockItem(Properties properties) {
        super(properties);
    }

    /**
     * Only an explicit Boolean.TRUE counts, so a missing or false component reads as not golden.
     */
    public static boolean isGolden(ItemStack stack) {
        return Boolean.TRUE.equals(ModDataComponents.GOLDEN.get(stack));
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // The name comes from TrueBlocks.name, which is given the inherited name as its base.
        return com.ralsania.item.TrueBlocks.name(stack, super.m_7626_(stack));
    }

    @Override
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) {
        // A refused swing stops here, before any cooldown or mana check.
        if (!com.ralsania.mastery.Mastery.swingAllowed(entity, stack)) return false;
        // TRUE gilded block: a swing casts Midas for mana, on a cooldown.
        if (com.ralsania.item.TrueBlocks.isTrue(stack)
                && entity instanceof Player player
                && player.m_9236_() instanceof ServerLevel level) {
            // The cooldown is set before mana is tried, so a swing that can't afford the 2 mana
            // still starts the 100-tick cooldown and casts nothing.
            if (!player.m_6117_() && !player.m_36335_().m_41519_(this)) {
                player.m_36335_().m_41524_(this, 100);
                if (com.ralsania.mana.ManaManager.tryConsume(player, 2)) {
                    com.ralsania.item.TrueAbilities.midas(level, player);
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // TRUE stacks always report true; other stacks defer to the inherited check.
        return com.ralsania.item.TrueBlocks.isTrue(stack) || super.m_5812_(stack);
    }

    @Override
    public BlockState displayState(ItemStack stack) {
        // Which of the two block states is shown depends only on the GOLDEN component.
        return isGolden(stack) ? Blocks.f_50074_.m_49966_() : Blocks.f_50706_.m_49966_();
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // charge captures m_6144_ once, and that single value decides the early exits, which mana
        // rule applies and the FORM_KEY value stored below.
        boolean charge = player.m_6144_();
        // Sneaking charges the golden form; nothing to charge when already golden.
        if (charge && isGolden(FloatingBlock.inner(stack))) return InteractionResultHolder.m_19100_(stack);
        // Plain use feeds the player, so only while they still need food.
        if (!charge && !player.m_36324_().m_38721_()) return InteractionResultHolder.m_19100_(stack);
        // Charging only checks the mana here and pays when the form resolves;
        // feeding pays one mana up front.
        if (charge ? !com.ralsania.mana.ManaManager.canAfford(player, 1)
                   : !com.ralsania.mana.ManaManager.tryConsume(player, 1)) {
            // Only a failed charge notifies, and only when f_46443_ is false; a failed feed
            // returns silently.
            if (charge && !level.f_46443_) com.ralsania.mana.ManaManager.notifyEmpty(player);
            return InteractionResultHolder.m_19100_(stack);
        }
        // Stored so that later m_5929_ ticks follow the mode chosen here, even if m_6144_ changes
        // mid-use; false also overwrites a true left by an earlier charge.
        player.getPersistentData().m_128379_(FORM_KEY, charge);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // m_5929_ derives elapsed ticks as 72000 minus the remaining duration, so the use runs
        // until it is stopped or released.
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    /**
     * Feeding happens only on ticks where ticksUsed is a multiple of 10, which is about two food
     * points per 20 ticks.
     */
    private static final int FEED_INTERVAL_TICKS = 10;
    /**
     * Saturation added per food point, before feedTick caps it at the food level.
     */
    private static final float SATURATION_PER_FOOD = 3.0f;

    @Override
    public void m_5929_(Level level, LivingEntity livingEntity, ItemStack stack, int remainingUseDuration) {
        if (level.f_46443_ || !(livingEntity instanceof Player player) || !(level instanceof ServerLevel serverLevel)) return;
        // Elapsed use ticks: with remainingUseDuration 71990, ticksUsed is 10.
        int ticksUsed = this.m_8105_(stack) - remainingUseDuration;
        // Not charging: the use feeds the player.
        if (!player.getPersistentData().m_128471_(FORM_KEY)) {
            feedTick(serverLevel, player, ticksUsed);
            return;
        }
        // Charging the form: gold particles and a rising sound; the form
        // resolves after CHARGE_TICKS.
        serverLevel.m_8767_(ParticleTypes.f_175828_, player.m_20185_(), player.m_20186_() + 1.0,
                player.m_20189_(), 3, 0.5, 0.8, 0.5, 0.5);
        // The sound pitch is 0.6 + ticksUsed / 30, so it rises across the charge, for example 0.6
        // at tick 0 and 1.4 at tick 24.
        if (ticksUsed % 8 == 0) {
            serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11669_, SoundSource.PLAYERS, 0.4f, 0.6f + ticksUsed / 30.0f);
        }
        if (ticksUsed >= CHARGE_TICKS) {
            // The flag is cleared and the use stopped before the payment, so a charge with no mana
            // left still ends here without the stack becoming golden.
            player.getPersistentData().m_128379_(FORM_KEY, false);
            player.m_5810_();
            // The form costs one mana to start; upkeep is paid in m_6883_.
            if (!com.ralsania.mana.ManaManager.tryConsume(player, 1)) return;
            // Restarting the counter puts the first upkeep payment FORM_MANA_TICKS ticks of
            // m_6883_ after the form starts, or twice that for TRUE stacks.
            player.getPersistentData().m_128405_(FORM_TICKS_KEY, 0);
            // GOLDEN goes on the used stack; m_6883_ then runs the form and displayState switches
            // the rendered block.
            ModDataComponents.GOLDEN.set(stack, Boolean.TRUE);
            serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11736_, SoundSource.PLAYERS, 1.5f, 1.2f);
            serverLevel.m_8767_(ParticleTypes.f_175828_, player.m_20185_(), player.m_20186_() + 1.0,
                    player.m_20189_(), 60, 0.6, 1.0, 0.6, 0.2);
        }
    }

    /** Feeds one food point (plus saturation) every {@link #FEED_INTERVAL_TICKS}
     *  ticks, and stops the use once the player no longer needs food. */
    private void feedTick(ServerLevel serverLevel, Player player, int ticksUsed) {
        FoodData food = player.m_36324_();
        // Fullness is checked on every tick, not just on feed ticks, so the use ends on the first
        // tick the player is full.
        if (!food.m_38721_()) { player.m_5810_(); return; } // full — stop
        if (ticksUsed % FEED_INTERVAL_TICKS != 0) return;
        // Food is capped at 20 and saturation at the new food level; with food 17 and saturation
        // 12, food becomes 18 and saturation min(18, 15.0) = 15.
        food.m_38705_(Math.min(20, food.m_38702_() + 1));
        food.m_38717_(Math.min(food.m_38702_(), food.m_38722_() + SATURATION_PER_FOOD));
        serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11912_, SoundSource.PLAYERS, 0.5f, 0.9f + serverLevel.f_46441_.m_188501_() * 0.2f);
        serverLevel.m_8767_(ParticleTypes.f_175828_, player.m_20185_(), player.m_20186_() + 1.4,
                player.m_20189_(), 4, 0.25, 0.2, 0.25, 0.3);
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity livingEntity, int timeLeft) {
        // Every release resets the charge flag so the next use starts from the value m_7203_
        // stores; GOLDEN is left as it is.
        livingEntity.getPersistentData().m_128379_(FORM_KEY, false);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Runs on the server only, and only for player holders of stacks that are already golden.
        if (level.f_46443_ || !(entity instanceof Player player) || !isGolden(stack)) return;
        boolean inHand = FloatingBlock.isHeld(player, stack);
        // Once the stack is out of hand, dropping GOLDEN ends the form.
        if (!inHand) {
            ModDataComponents.GOLDEN.remove(stack);
            return;
        }
        // The form pays one mana per interval and ends when it can't.
        int formTicks = player.getPersistentData().m_128451_(FORM_TICKS_KEY) + 1;
        player.getPersistentData().m_128405_(FORM_TICKS_KEY, formTicks);
        boolean strong = com.ralsania.item.TrueBlocks.isTrue(stack);
        if (formTicks % (strong ? FORM_MANA_TICKS * 2 : FORM_MANA_TICKS) == 0
                && !com.ralsania.mana.ManaManager.tryConsume(player, 1)) {
            ModDataComponents.GOLDEN.remove(stack);
            return;
        }
        // Refresh the form's effects every 10 ticks.
        if (player.f_19797_ % 10 == 0) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 30, strong ? 2 : 1, true, false, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 30, strong ? 1 : 0, true, false, true));
            if (strong) player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 30, 0, true, false, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 30, 0, true, false, true));
        }
        // Extra max health while the form lasts, added once.
        net.minecraft.world.entity.ai.attributes.AttributeInstance maxHealth =
                player.m_21051_(Attributes.f_22276_);
        // Looking up HEALTH_MODIFIER_ID first makes this add the bonus only once, and the same
        // branch heals 10 so that the added max health starts filled.
        if (maxHealth != null && maxHealth.m_22111_(HEALTH_MODIFIER_ID) == null) {
            maxHealth.m_22118_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                    HEALTH_MODIFIER_ID, "ralsania_gold_form",
                    10.0, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION));
            player.m_21153_(player.m_21223_() + 10.0f);
        }
    }

    /** Removes the golden form's extra max health. */
    public static void removeFormBonus(Player player) {
        net.minecraft.world.entity.ai.attributes.AttributeInstance maxHealth =
                player.m_21051_(Attributes.f_22276_);
        // The modifier is removed only if present, so calling this for a player without the bonus
        // does nothing.
        if (maxHealth != null && maxHealth.m_22111_(HEALTH_MODIFIER_ID) != null) {
            maxHealth.m_22120_(HEALTH_MODIFIER_ID);
        }
    }

    /**
     * Registers a renderer created lazily on first request and a fixed BLOCK arm pose for every
     * holder.
     */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private FireBlockRenderer renderer;
            @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new FireBlockRenderer();
                return renderer;
            }
            @Override public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
                return HumanoidModel.ArmPose.BLOCK;
            }
        });
    }
}
