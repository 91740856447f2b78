/*
 * A drinkable item that adds mana and food when use finishes, then leaves a bowl behind. m_7203_
 * hands use to ItemUtils, and m_5922_ applies the effects only when level.f_46443_ is false,
 * playing a sound and spawning 14 particles there. A non-player user gets the stack back
 * untouched, and stack shrinking and bowl handling are skipped when f_35937_ is set.
 */
package com.ralsania.goblin;

import com.ralsania.mana.ManaManager;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/** 飲むとマナと満腹度を回復するスープ。飲み終えると器が残る。 */
public class ManaSoupItem extends Item {

    public static final int MANA = 6;
    public static final int FOOD = 8;

    public ManaSoupItem(Properties props) {
        super(props);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // Length of the drinking use, in ticks.
        return 12;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return ItemUtils.m_150959_(level, player, hand);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (entity instanceof Player player) {
            if (!level.f_46443_) {
                // Mana is capped at the player's maximum: with max 20, a player at 17 ends at
                // min(20, 23) = 20, while one at 5 ends at 11.
                ManaManager.set(player, Math.min(ManaManager.max(player), ManaManager.get(player) + MANA));
                player.m_36324_().m_38707_(FOOD, 0.6F);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0F, 1.3F);
                if (level instanceof ServerLevel sl) {
                    sl.m_8767_(ParticleTypes.f_175827_, player.m_20185_(),
                            player.m_20186_() + 1.2, player.m_20189_(), 14, 0.4, 0.5, 0.4, 0.02);
                }
            }
            // With f_35937_ set, the stack keeps its count and no bowl is made.
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
                ItemStack bowl = new ItemStack(Items.f_42399_);
                // Drinking the last one returns the bowl in place of the emptied stack, so it
                // needs no inventory room.
                if (stack.m_41619_()) {
                    return bowl;
                }
                // Otherwise the shrunken stack is returned and the bowl goes to the inventory, or
                // is passed to m_36176_ when m_36054_ refuses it.
                if (!player.m_150109_().m_36054_(bowl)) {
                    player.m_36176_(bowl, false);
                }
            }
        }
        return stack;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The tooltip is a translation key that gets MANA as its argument, so the shown amount
        // follows the constant.
        tooltip.add(Component.m_237110_("tooltip.ralsania.mana_soup", MANA)
                .m_130940_(ChatFormatting.AQUA));
    }
}
