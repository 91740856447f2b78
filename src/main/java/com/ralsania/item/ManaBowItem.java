/*
 * Extends the vanilla bow so that, once a non-creative player has no ammo, drawing and releasing
 * fire a ManaArrowEntity paid for with mana. manaShot decides between the two paths, and it is
 * checked both when use starts and again on release. Use start only checks that the mana can be
 * afforded; the cost is taken on the server at release, once the draw is strong enough. The arrow
 * copies the bow's Power, Punch and Flame levels, and then the bow loses durability.
 */
package com.ralsania.item;

import com.ralsania.entity.ManaArrowEntity;
import com.ralsania.mana.ManaManager;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

/**
 * Mage's bow: draws and fires like a normal bow, but when the player has no
 * arrows (and is not in creative) it fires mana arrows for {@link #MANA_COST}
 * mana per shot.
 */
public class ManaBowItem extends BowItem {
    public static final int MANA_COST = 1;

    public ManaBowItem(Properties properties) {
        super(properties);
    }

    /** Whether a shot uses mana: not in creative and no ammo available. */
    public static boolean manaShot(Player player, ItemStack bow) {
        // True only when the player's abilities lack the creative flag and the ammo lookup for
        // this bow returns an empty stack.
        return !player.m_150110_().f_35937_
                && player.m_6298_(bow).m_41619_();
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack bow = player.m_21120_(hand);
        // With ammo or in creative, the whole vanilla bow behaviour applies unchanged.
        if (!manaShot(player, bow)) {
            return super.m_7203_(level, player, hand);
        }

        // This only checks the balance; nothing is taken until release, so mana spent in between
        // can still make the shot fail.
        if (!ManaManager.canAfford(player, MANA_COST)) {
            if (!level.f_46443_) {
                ManaManager.notifyEmpty(player);
            }
            return InteractionResultHolder.m_19100_(bow);
        }
        // Starting use here is what lets the release callback below run for a mana shot.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(bow);
    }

    @Override
    public void m_5551_(ItemStack bow, Level level, LivingEntity entity, int timeLeft) {
        // manaShot is checked again at release, so picking up arrows mid-draw sends the shot down
        // the normal bow path.
        if (!(entity instanceof Player player) || !manaShot(player, bow)) {
            super.m_5551_(bow, level, entity, timeLeft);
            return;
        }

        int ticksUsed = this.m_8105_(bow) - timeLeft;
        float pull = m_40661_(ticksUsed);
        // A very short draw returns before any mana, durability or sound is spent.
        if (pull < 0.1F) {
            return;
        }

        if (!level.f_46443_) {
            // Mana is taken only on the server; if it ran out during the draw, the player is
            // notified and nothing fires.
            if (!ManaManager.tryConsume(player, MANA_COST)) {
                ManaManager.notifyEmpty(player);
                return;
            }

            ManaArrowEntity arrow = new ManaArrowEntity(level, player);
            // Launch speed scales with draw strength, so a full pull of 1.0 gives 3.0.
            arrow.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, pull * 3.0F, 1.0F);
            if (pull == 1.0F) {
                arrow.m_36762_(true);
            }
            // Apply the bow's Power, Punch and Flame enchantments.
            int power = EnchantmentHelper.m_44843_(Enchantments.f_44988_, bow);
            if (power > 0) {
                // Each Power level adds 0.5, plus a flat 0.5, so Power II raises base damage by
                // 1.5.
                arrow.m_36781_(arrow.m_36789_() + power * 0.5 + 0.5);
            }
            int punch = EnchantmentHelper.m_44843_(Enchantments.f_44989_, bow);
            if (punch > 0) {
                arrow.m_36735_(punch);
            }
            if (EnchantmentHelper.m_44843_(Enchantments.f_44990_, bow) > 0) {
                arrow.m_20254_(100);
            }

            // Costs one durability, and the callback runs with the player's used hand if the bow
            // breaks.
            bow.m_41622_(1, player, wielder -> wielder.m_21190_(player.m_7655_()));
            level.m_7967_(arrow);
        }

        // Both sounds play on client and server; the shoot pitch mixes a random factor with the
        // draw strength.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11687_, SoundSource.PLAYERS,
                1.0F, 1.0F / (level.m_213780_().m_188501_() * 0.4F + 1.2F) + pull * 0.5F);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144243_, SoundSource.PLAYERS, 0.8F, 1.6F);
        player.m_36246_(Stats.f_12982_.m_12902_(this));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.ralsania.mana_bow").m_130940_(ChatFormatting.AQUA));
    }
}
