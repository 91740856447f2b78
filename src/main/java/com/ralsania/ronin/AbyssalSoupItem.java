/*
 * Implements a drinkable item with a limited number of sips, stored in the stack's tag under KEY
 * and read by uses(), which defaults to USES. When a player finishes a drink, the server side
 * heals the player, adds food, and plays a sound and particles. It also shows a one-time message,
 * tracked by a flag in the player's persistent data. Each drink then lowers the sip count by one,
 * and the last sip turns the stack into an ABYSSAL_POT item. The durability bar and the tooltip
 * both read uses().
 */
package com.ralsania.ronin;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class AbyssalSoupItem extends Item {
    public static final int USES = 5;
    private static final String KEY = "MagicSoupUses";
    private static final String MEMORY_KEY = "MagicAbyssalSoupMemory";

    public AbyssalSoupItem(Properties properties) { super(properties); }

    public static int uses(ItemStack stack) {
        // A stack with no tag, or with a tag that lacks KEY, counts as full, so a new stack needs
        // no setup.
        return stack.m_41783_() != null && stack.m_41783_().m_128441_(KEY) ? stack.m_41783_().m_128451_(KEY) : USES;
    }

    @Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.DRINK; }
    @Override public int m_8105_(ItemStack stack) { return 12; }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return ItemUtils.m_150959_(level, player, hand);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (entity instanceof Player player) {
            if (!level.f_46443_) {
                player.m_5634_(6.0F);
                player.m_36324_().m_38707_(6, 0.6F);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_11911_, SoundSource.PLAYERS, 1.0F, 0.9F);
                if (level instanceof ServerLevel sl) {
                    sl.m_8767_(ParticleTypes.f_175833_, player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(), 12, 0.4, 0.4, 0.4, 0.0);
                }
                // The flag is kept inside a nested "PlayerPersisted" compound, and that compound
                // is written back after the flag is set so the message is not shown again.
                CompoundTag memory = player.getPersistentData().m_128469_("PlayerPersisted");
                if (!memory.m_128471_(MEMORY_KEY)) {
                    memory.m_128379_(MEMORY_KEY, true);
                    player.getPersistentData().m_128365_("PlayerPersisted", memory);
                    player.m_213846_(Component.m_237115_("message.ralsania.abyssal_soup").m_130940_(ChatFormatting.DARK_GREEN));
                }
            }
            // This check sits outside the level test, so it runs on both sides. When the player
            // ability flag is set, the stack comes back unchanged and the counter is left alone.
            if (player.m_150110_().f_35937_) return stack;
            // Example: a fresh stack has 5, so 4 is written; a stack at 1 drops to 0 and is
            // replaced by the pot.
            int left = uses(stack) - 1;
            if (left <= 0) return new ItemStack(ModRonin.ABYSSAL_POT.get());
            stack.m_41784_().m_128405_(KEY, left);
            return stack;
        }
        return stack;
    }

    /**
     * The bar only shows once at least one sip has been taken.
     */
    @Override public boolean m_142522_(ItemStack stack) { return uses(stack) < USES; }
    /**
     * The width scales remaining sips onto 13 steps: 4 left gives 10.4, which rounds to 10; 1 left
     * gives 2.6, which rounds to 3.
     */
    @Override public int m_142158_(ItemStack stack) { return Math.round(13.0F * uses(stack) / USES); }
    @Override public int m_142159_(ItemStack stack) { return 0x7A4FB0; }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237110_("tooltip.ralsania.abyssal_soup", uses(stack), USES).m_130940_(ChatFormatting.DARK_PURPLE));
    }
}
