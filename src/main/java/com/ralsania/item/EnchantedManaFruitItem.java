/*
 * Edible item that, when finished on the server by a player, adds MANA to that player's mana
 * (capped at the maximum), applies three timed effects, and spawns particles and a sound; it then
 * returns whatever Item's own handling gives. The tooltip states the MANA amount.
 */
package com.ralsania.item;

import com.ralsania.mana.ManaManager;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** The manafruit, enchanted: restores some mana and grants a few potion effects when eaten. */
public class EnchantedManaFruitItem extends Item {

    /** Mana restored when eaten, capped at the player's maximum. */
    public static final int MANA = 10;

    public EnchantedManaFruitItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Only players on the server get the mana and effects; every other caller gets just the
        // superclass result.
        if (!level.f_46443_ && entity instanceof Player player) {
            // The sum is clamped; for example, 95 mana with a maximum of 100 becomes 100, not 105.
            ManaManager.set(player, Math.min(ManaManager.max(player), ManaManager.get(player) + MANA));
            // 20 * 60 = 1200 ticks at amplifier 1; the third effect lasts 20 * 150 = 3000 ticks at
            // amplifier 4.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 20 * 60, 1));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 20 * 60, 1));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 20 * 150, 4));
            ((ServerLevel) level).m_8767_(ParticleTypes.f_175827_, player.m_20185_(), player.m_20186_() + 1.0,
                    player.m_20189_(), 30, 0.4, 0.6, 0.4, 0.03);
            ((ServerLevel) level).m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 1.2,
                    player.m_20189_(), 40, 0.5, 0.6, 0.5, 0.5);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_276532_, SoundSource.PLAYERS, 1.0F, 1.2F);
        }
        // Called on every path, including client-side calls and non-players, so Item's own
        // finishing behaviour always runs.
        return super.m_5922_(stack, level, entity);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        // The superclass tooltip is not called, so this is the only line added.
        lines.add(Component.m_237110_("tooltip.ralsania.enchanted_mana_fruit", MANA)
                .m_130940_(ChatFormatting.AQUA));
    }
}
