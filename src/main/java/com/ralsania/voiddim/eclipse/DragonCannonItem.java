package com.ralsania.voiddim.eclipse;

import com.ralsania.client.DragonCannonClient;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * dragon cannon - swinging it in the main hand fires a dragon spear, with a cooldown between shots.
 * holding right-click aims: the aimed spear is slower, larger and hits harder.
 * the cannon is not allowed in the off-hand.
 */
public class DragonCannonItem extends Item {
    /**
     * At 20 ticks per second this is one shot per second.
     */
    public static final int COOLDOWN = 20; // ticks between shots

    public DragonCannonItem(Properties props) { super(props.m_41487_(1)); }

    /** right-held in main hand with the cannon. */
    public static boolean aiming(Player player) {
        return player.m_6117_()
                && player.m_7655_() == InteractionHand.MAIN_HAND
                && player.m_21211_().m_41720_() instanceof DragonCannonItem;
    }

    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Off-hand use is refused without starting the hold, matching the off-hand ban.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResultHolder.m_19100_(player.m_21120_(hand));
        player.m_6672_(hand); // right-hold = aim
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    /**
     * 72000 ticks is an hour at 20 ticks per second, so in practice the hold lasts until release.
     */
    @Override public int m_8105_(ItemStack stack) { return 72000; } // held until release
    @Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.NONE; } // the arm pose comes from getArmPose

    /** a swing with the cannon in the main hand fires. */
    @Override public boolean onEntitySwing(ItemStack stack, LivingEntity entity) {
        // This is an identity check: only this exact stack in the main hand fires. Swings by
        // non-players never fire, but they are still cancelled.
        if (entity instanceof Player p && p.m_21205_() == stack) shoot(stack, p);
        return true; // cancel the vanilla swing
    }

    @Override public boolean onLeftClickEntity(ItemStack stack, Player player, Entity target) { return true; }

    /** no block breaking - swinging is firing. */
    @Override public boolean m_6777_(BlockState state, Level level, BlockPos pos, Player player) { return false; }

    public void shoot(ItemStack stack, Player player) {
        // Within COOLDOWN ticks of the last shot, a swing does nothing: no spear and no sound.
        if (player.m_36335_().m_41519_(this)) return;
        if (player.m_9236_() instanceof ServerLevel sl) {
            Vec3 look = player.m_20154_();
            // spawned 0.8 ahead of the eyes and a little lower (less when aiming), flying along the view direction.
            Vec3 from = player.m_146892_().m_82549_(look.m_82490_(0.8)).m_82520_(0, aiming(player) ? -0.10 : -0.25, 0);
            DragonSpearEntity.shoot(sl, player, from, look, aiming(player));
            sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11738_, SoundSource.PLAYERS, 1.2F, 1.8F);
            sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11874_, SoundSource.PLAYERS, 1.0F, 1.4F);
            sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11894_, SoundSource.PLAYERS, 0.35F, 2.0F);
        }
        // The cooldown starts on whichever side got past the check, not only where the spear
        // spawns.
        player.m_36335_().m_41524_(this, COOLDOWN);
    }

    @Override public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // not allowed in the off-hand: move it back into the inventory, or drop it if there is no room.
        if (level.f_46443_ || !(entity instanceof Player p) || p.m_21206_() != stack) return;
        // The stack is copied before its slot is emptied, so clearing the slot cannot lose it.
        ItemStack copy = stack.m_41777_();
        p.m_150109_().f_35976_.set(0, ItemStack.f_41583_);
        // If the inventory has no room, the copy is dropped instead.
        if (!p.m_150109_().m_36054_(copy)) p.m_36176_(copy, false);
        p.m_5661_(Component.m_237115_("message.ralsania.dragon_cannon_offhand")
                .m_130940_(ChatFormatting.GOLD), true);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.ralsania.dragon_cannon").m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("tooltip.ralsania.dragon_cannon2").m_130940_(ChatFormatting.GRAY));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
                return DragonCannonClient.pose();
            }
        });
    }
}
