/*
 * Summons a Mini Colossus in the space in front of the clicked block face. This happens on the
 * server only: the mob is centred, turned toward the player, and given the stack's custom name.
 * Particles and a sound follow, and one item is used up unless the player is in creative. A bus
 * listener cancels attacks on a tamed Mini Colossus by its owner.
 */
package com.ralsania.item;

import com.ralsania.entity.MiniColossusEntity;
import com.ralsania.entity.ModEntities;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Right-click a block face to summon a Mini Colossus. Consumed on use
 * outside creative mode.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public class SmallColossusItem extends Item {

    public SmallColossusItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        // The client spawns nothing and only reports success; the server does all the work.
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.SUCCESS;

        // This steps one block out from the clicked block toward the clicked face, so clicking the
        // top of a block at y=64 places the mob at y=65.
        BlockPos at = context.m_8083_().m_121945_(context.m_43719_());
        // The entity is created here but not added to the world until later.
        MiniColossusEntity mini = (MiniColossusEntity) ((EntityType) ModEntities.MINI_COLOSSUS.get()).m_262451_(
                serverLevel, null, null, at, MobSpawnType.SPAWN_EGG, false, false);
        // If creation fails, the method stops with FAIL before anything is spawned and the item is
        // kept.
        if (mini == null) return InteractionResult.FAIL;

        // The +0.5 offsets centre the mob on the block, and adding 180 to the player's yaw turns
        // it to face the player.
        mini.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5,
                context.m_7074_() + 180F, 0F);
        // A renamed stack passes its name on to the mob.
        if (context.m_43722_().m_41788_()) mini.m_6593_(context.m_43722_().m_41786_());
        serverLevel.m_7967_(mini);
        serverLevel.m_8767_(ParticleTypes.f_123748_, mini.m_20185_(), mini.m_20186_() + 0.3,
                mini.m_20189_(), 15, 0.3, 0.3, 0.3, 0.0);
        serverLevel.m_5594_(null, at, SoundEvents.f_276532_, SoundSource.NEUTRAL, 1F, 1.6F);

        Player player = context.m_43723_();
        // The stack also shrinks when the use comes without a player.
        if (player == null || !player.m_150110_().f_35937_) context.m_43722_().m_41774_(1);
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true; // always shows the enchantment glint
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.ralsania.small_colossus.desc").m_130940_(ChatFormatting.GREEN));
    }

    /** Can't attack your own Mini Colossus. */
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (event.getTarget() instanceof MiniColossusEntity mini
                && mini.m_21824_() && mini.m_21830_(event.getEntity())) {
            // Cancelling stops the hit entirely, while untamed minis and other attackers are
            // unaffected.
            event.setCanceled(true);
        }
    }
}
