/*
 * Player render layer that draws two attachments. A talisman found in the inventory is hung on the
 * back, and the Soul Converter item is placed on the chest when the chest stack's component is
 * true. The back talisman is drawn even for invisible players, while the chest item is skipped for
 * them. renderOnChest is public and static and takes any humanoid model, so other renderers can
 * place the item the same way.
 */
package com.ralsania.client;

import com.ralsania.registry.ModDataComponents;
import com.ralsania.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Renders on the wearer: a talisman carried in the inventory on the
 * back, and the Soul Converter on the chest when the chest item
 * carries the soul converter component.
 */
public class SoulConverterLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public SoulConverterLayer(
            final RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(final PoseStack poseStack, final MultiBufferSource buffer, final int light,
                        final AbstractClientPlayer player, final float limbSwing, final float limbSwingAmount,
                        final float partialTick, final float ageInTicks, final float netHeadYaw,
                        final float headPitch) {
        // a talisman from the inventory hangs on the back
        var talisman = TalismanClient.inventoryTalisman(player);
        // Skipped when the stack TalismanClient returns is empty.
        if (!talisman.m_41619_())
            TalismanClient.renderOnBack(poseStack, m_117386_(), buffer, light, player, talisman);

        var chest = player.m_6844_(EquipmentSlot.CHEST);
        // Boolean.TRUE.equals treats a missing or null component value as false, so only an
        // explicit true draws the converter.
        if (player.m_20145_() || !Boolean.TRUE.equals(ModDataComponents.SOUL_CONVERTER.get(chest)))
            return;
        // pushed outward when a chest item is worn
        renderOnChest(poseStack, m_117386_(), buffer, player,
                chest.m_41619_() ? 0f : 0.07f);
    }

    /** Draws the converter item on the wearer's chest. */
    public static void renderOnChest(
            final PoseStack poseStack, final HumanoidModel<?> model, final MultiBufferSource buffer,
            final LivingEntity entity, final float armorOffset) {
        poseStack.m_85836_();
        // Moves into the body part's space, so the item follows the torso as it animates.
        model.f_102810_.m_104299_(poseStack);
        // armorOffset pushes the item further along −z, out past any worn chest item.
        poseStack.m_252880_(0, 0.3f, -0.135f - armorOffset);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(180f));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180f));
        poseStack.m_85841_(0.32f, 0.32f, 0.32f);
        // A new stack is built on each call. It is rendered in the fixed display context, seeded
        // with the entity's id.
        Minecraft.m_91087_().m_91291_().m_269128_(
                new ItemStack(ModItems.SOUL_CONVERTER.get()),
                ItemDisplayContext.FIXED, 15728880, OverlayTexture.f_118083_,
                poseStack, buffer, entity.m_9236_(), entity.m_19879_());
        poseStack.m_85849_();
    }
}
