/*
 * Turns a living blue slime into a Slime King when a player uses this item on it, with the work
 * done only on the server. The king is made from the SLIME_KING type and placed at the slime's
 * position and yaw. It is set up as a conversion spawn and aimed at the player, the slime is
 * removed, and then the king is added to the world. Two sounds and an action-bar message follow,
 * and one item is used up unless the player builds instantly, as in creative mode.
 */
package com.ralsania.slime;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Right-clicking a blue slime with this rare item turns it into a Slime King. */
public class BlueSlimeCoreItem extends Item {

    public BlueSlimeCoreItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Any other entity, or a slime that is already dead, gets PASS so normal interaction
        // carries on.
        if (!(target instanceof BlueSlimeEntity slime) || !slime.m_6084_()) return InteractionResult.PASS;
        // On the client nothing is converted; the sided result still reports success there so the
        // use registers, while the server performs the conversion.
        if (!(player.m_9236_() instanceof ServerLevel level)) return InteractionResult.m_19078_(player.m_9236_().f_46443_);

        SlimeKingEntity king = ModSlimes.SLIME_KING.get().m_20615_(level);
        // Entity creation can give null; the slime is then left as it was.
        if (king == null) return InteractionResult.PASS;
        king.m_7678_(slime.m_20185_(), slime.m_20186_(), slime.m_20189_(), slime.m_146908_(), 0f);
        king.m_6518_(level, level.m_6436_(slime.m_20183_()), MobSpawnType.CONVERSION, null, null);
        king.startGrowing();
        king.m_6710_(player);
        slime.m_146870_();
        level.m_7967_(king);

        level.m_5594_(null, king.m_20183_(), SoundEvents.f_12388_, SoundSource.HOSTILE, 1.6f, 0.5f);
        level.m_5594_(null, king.m_20183_(), SoundEvents.f_12616_, SoundSource.HOSTILE, 0.8f, 1.5f);
        player.m_5661_(Component.m_237115_("message.ralsania.slime_king_rises").m_130940_(ChatFormatting.AQUA), true);
        if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResult.m_19078_(player.m_9236_().f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.ralsania.blue_slime_core").m_130940_(ChatFormatting.AQUA));
    }
}
