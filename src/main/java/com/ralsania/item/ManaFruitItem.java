/*
 * When a player finishes eating the fruit on the server, it adds MANA to their mana and plays
 * particles and a sound. The tooltip shows the same amount.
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Mana Fruit: eating it adds {@link #MANA} mana to the player.
 */
public class ManaFruitItem extends Item {
    public static final int MANA = 2;

    public ManaFruitItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Runs only on the server and only for players, so other entities finishing the item gain
        // no mana.
        if (!level.f_46443_ && entity instanceof Player player) {
            // Reads the current mana and writes it back plus MANA; any upper limit is up to
            // ManaManager.set.
            ManaManager.set(player, ManaManager.get(player) + MANA);
            ((ServerLevel) level).m_8767_(ParticleTypes.f_175827_,
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 12, 0.3, 0.5, 0.3, 0.02);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0F, 1.5F);
        }
        // The inherited finish-using logic still runs for every eater and produces the returned
        // stack.
        return super.m_5922_(stack, level, entity);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        // MANA is passed as an argument to the translation key, so the tooltip number follows the
        // constant.
        lines.add(Component.m_237110_("tooltip.ralsania.mana_fruit", MANA)
                .m_130940_(ChatFormatting.AQUA));
    }
}
