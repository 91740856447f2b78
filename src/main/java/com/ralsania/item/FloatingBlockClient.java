/*
 * Supplies the client item extensions that floating-block items hand to the client: a block-entity
 * renderer created lazily on first request, and an arm pose delegated to PlayerPoses.pose for the
 * given entity, hand and stack.
 */
package com.ralsania.item;

import com.ralsania.client.FireBlockRenderer;
import com.ralsania.client.PlayerPoses;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** Client wiring shared by the floating-block items: the block renderer
 *  and the arm pose. */
final class FloatingBlockClient {
    private FloatingBlockClient() {}

    /**
     * Each call builds a new extension object, so each caller gets its own lazily created renderer
     * rather than a shared one.
     */
    static IClientItemExtensions extensions() {
        return new IClientItemExtensions() {
            private FireBlockRenderer renderer;

            @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new FireBlockRenderer();
                return renderer;
            }

            @Override public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
                return PlayerPoses.pose(entity, hand, stack);
            }
        };
    }
}
