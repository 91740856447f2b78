/*
 * Adds to the inherited staff an extra blue tooltip line and client-side hooks for drawing and
 * posing the staff. initializeClient hands over one extension object. That object builds its
 * renderer on the first request and keeps it. Its arm pose first borrows the pose of the block
 * attached to the staff, then falls back to a charging pose reported by StaffClient.
 */
package com.ralsania.item;

import com.ralsania.client.ArcaneStaffRenderer;
import com.ralsania.client.StaffClient;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.Nullable;

/**
 * Staff that inherits the Ancestral staff behaviour and adds its own tooltip line, a custom renderer
 * and an arm pose that follows the loaded block while it is being used.
 */
public class ArcaneStaffItem extends AncestralStaffItem {

    public ArcaneStaffItem(Item.Properties props) {
        super(props);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The inherited tooltip lines are added first, so the Arcane line always comes after them.
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237115_("tooltip.ralsania.arcane_staff").m_130940_(ChatFormatting.BLUE));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private ArcaneStaffRenderer renderer;

            @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is made on the first call and stored in this extension instance, so
                // later calls return the same renderer.
                if (renderer == null) renderer = new ArcaneStaffRenderer();
                return renderer;
            }

            @Override public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack itemStack) {
                ItemStack attached = AncestralStaffItem.getBlock(itemStack);
                // The attached block's pose is used only when its stack is not empty, the m_6117_
                // check passes and m_7655_ names this same hand; using the staff in the other hand
                // falls through.
                if (!attached.m_41619_() && entity.m_6117_() && entity.m_7655_() == hand) {
                    return IClientItemExtensions.of(attached).getArmPose(entity, hand, attached);
                }
                // Returning null gives no pose override, so the default pose handling applies when
                // the staff is not charging.
                return StaffClient.charging(entity) ? HumanoidModel.ArmPose.THROW_SPEAR : null;
            }
        });
    }
}
