// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.client;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ForgeHooksClient {
    /** The item's own armor texture if it names one, else the default. */
    public static String getArmorTexture(Entity entity, ItemStack armor, String defaultTexture, EquipmentSlot slot, String type) {
        String result = armor.m_41720_().getArmorTexture(armor, entity, slot, type);
        return result != null ? result : defaultTexture;
    }

    // No display transforms are kept: the pose stays as it is and the model is returned unchanged.
    public static BakedModel handleCameraTransforms(PoseStack poseStack, BakedModel model, ItemDisplayContext context, boolean leftHand) {
        return model;
    }
}
