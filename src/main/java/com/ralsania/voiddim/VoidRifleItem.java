package com.ralsania.voiddim;

import com.ralsania.client.VoidRifleClient;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Void Rifle.
 *
 * <p>
 * <b>Aim down sights</b>: hold right-click to shoulder the rifle and aim. Every
 * swing of the <b>left mouse button</b> fires a void laser, gated by a 12-tick
 * cooldown. Hip-fire has a small random spread and a shorter, weaker shot.</p>
 *
 * <p>
 * The line colour can be dyed; hand placement is done by
 * {@link VoidRifleClient}.</p>
 */
public class VoidRifleItem extends Item implements DyeableLeatherItem {

	/** Re-loading time after each shot, in ticks. */
	private static final int COOLDOWN = 12;
	/** Base line colour: violet (overridable via dye). */
	public static final int DEFAULT_COLOR = 0xB04CFF;

	public VoidRifleItem(Properties props) {
		super(props);
	}

	// ---------------- colour (DyeableLeatherItem) ----------------

	@Override
	public int m_41121_(ItemStack stack) {
		CompoundTag display = stack.m_41737_("display");
		// The colour is used only if "color" is a numeric tag (type 99 matches any numeric NBT
		// type); a missing display tag or a non-numeric value gives DEFAULT_COLOR.
		return display != null && display.m_128425_("color", 99) ? display.m_128451_("color") : DEFAULT_COLOR;
	}

	/** Is this player holding the rifle up to aim (using it in the main hand)? */
	public static boolean aiming(Player player) {
		// All three checks are needed: use must be active, in the main hand, and the item in use
		// must be a rifle.
		return player.m_6117_()
				&& player.m_7655_() == InteractionHand.MAIN_HAND
				&& player.m_21211_().m_41720_() instanceof VoidRifleItem;
	}

	// ---------------- aim with RMB (use), fire with LMB (swing) ----------------

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		// Off-hand use is refused without starting use, so aiming() can only ever see the main
		// hand.
		if (hand != InteractionHand.MAIN_HAND)
			return InteractionResultHolder.m_19100_(player.m_21120_(hand));
		// RMB into a 1-hour use animation: the player shoulders the rifle and slows.
		// It's
		// just a "held" animation — firing is left-click driven, never completes.
		player.m_6672_(hand);
		return InteractionResultHolder.m_19096_(player.m_21120_(hand));
	}

	@Override
	public int m_8105_(ItemStack stack) {
		// At 20 ticks per second, 72000 ticks is 3600 s, so holding right-click never runs out in
		// play.
		return 72000; // 1 hour — used as the hold-to-aim animation timer
	}

	@Override
	public UseAnim m_6164_(ItemStack stack) {
		return UseAnim.NONE; // held open, doesn't complete
	}

	@Override
	public boolean onEntitySwing(ItemStack stack, LivingEntity entity) {
		// The swung stack must be the very main-hand instance, so off-hand swings never shoot.
		if (entity instanceof Player player && player.m_21205_() == stack) {
			shoot(stack, player);
		}
		return true; // cancel the vanilla arm-swing animation
	}

	/** Fire one void-laser shot (cooldown-gated). Called from the LMB swing. */
	public void shoot(ItemStack stack, Player player) {
		// Only the server builds the laser and wears the rifle down.
		if (player.m_36335_().m_41519_(this))
			return;

		if (player.m_9236_() instanceof ServerLevel server) {
			boolean ads = aiming(player);
			Vec3 eye = player.m_146892_();
			Vec3 look = player.m_20154_();
			if (!ads) {
				// Hip-fire takes a small random spread; aiming is perfectly accurate.
				float spread = 0.04363323F; // ≈2.5°
				look = look
						.m_82496_((server.f_46441_.m_188501_() - 0.5F) * spread * 2.0F)
						.m_82524_((server.f_46441_.m_188501_() - 0.5F) * spread * 2.0F);
			}
			// Aimed shot reaches farther and hits harder; beam leaves the muzzle.
			Vec3 muzzle = ads
					? eye.m_82549_(look.m_82490_(0.3))
					: eye.m_82549_(look.m_82490_(0.6)).m_82520_(0, -0.15, 0);
			VoidLaser.fire(server, player, muzzle, look, ads ? 48.0 : 32.0, ads ? 12.0f : 9.0f,
					player.m_269291_().m_269104_(player, player));
			// One durability point per shot; on breaking, the main hand is named because only
			// main-hand swings fire.
			stack.m_41622_(1, player, p -> p.m_21190_(InteractionHand.MAIN_HAND));
		}

		// Both sides reach this line, so both start the cooldown; a swing during cooldown returns
		// at the first check and never restarts it.
		player.m_36335_().m_41524_(this, COOLDOWN);
	}

	/** Left-clicking a block never breaks it. */
	@Override
	public boolean m_6777_(BlockState state, Level level, BlockPos pos, Player player) {
		return false;
	}

	// ---------------- tooltip ----------------

	@Override
	public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
		tooltip.add(Component.m_237115_("tooltip.ralsania.void_rifle").m_130940_(ChatFormatting.LIGHT_PURPLE));
		tooltip.add(Component.m_237115_("tooltip.ralsania.void_rifle2").m_130940_(ChatFormatting.GRAY));
	}

	// ---------------- client: shoulder the rifle to aim ----------------

	@Override
	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		consumer.accept(new IClientItemExtensions() {
			@Override
			public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
				// This pose is returned for either hand, whether or not the player is aiming.
				return HumanoidModel.ArmPose.CROSSBOW_HOLD;
			}

			// First-person hand placement is handled by VoidRifleClient.
			@Override
			public boolean applyForgeHandTransform(PoseStack pose,
					LocalPlayer player, HumanoidArm arm,
					ItemStack stack, float partialTick, float equipProcess, float swingProcess) {
				return VoidRifleClient.handTransform(pose, player, arm, stack, partialTick, equipProcess);
			}
		});
	}
}
