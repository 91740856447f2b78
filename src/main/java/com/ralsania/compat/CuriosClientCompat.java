package com.ralsania.compat;

import com.ralsania.client.SoulConverterLayer;
import com.ralsania.client.TalismanClient;
import com.ralsania.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;
import top.theillusivec4.curios.api.client.ICurioRenderer;

/**
 * Curios client integration; only touched when Curios is loaded. The player layers draw the
 * talisman (from the inventory) and the soul converter (on the chest item) themselves; worn in a
 * curio slot they are drawn here through the same helpers. The amulet, necklace and gauntlet
 * layers already look in the curio slots, so those need no renderer.
 */
public final class CuriosClientCompat {
    private CuriosClientCompat() {}

    public static void registerRenderers() {
        CuriosRendererRegistry.register(ModItems.BLOCK_TALISMAN.get(), () -> new ICurioRenderer() {
            @Override
            public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext slot,
                    PoseStack pose, RenderLayerParent<T, M> parent, MultiBufferSource buffer, int light,
                    float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
                    float netHeadYaw, float headPitch) {
                if (parent.m_7200_() instanceof HumanoidModel<?> model)
                    TalismanClient.renderOnBack(pose, model, buffer, light, slot.entity(), stack);
            }
        });
        CuriosRendererRegistry.register(ModItems.SOUL_CONVERTER.get(), () -> new ICurioRenderer() {
            @Override
            public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext slot,
                    PoseStack pose, RenderLayerParent<T, M> parent, MultiBufferSource buffer, int light,
                    float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
                    float netHeadYaw, float headPitch) {
                // As in SoulConverterLayer: hidden on an invisible wearer, pushed out over a chest item.
                LivingEntity wearer = slot.entity();
                if (wearer.m_20145_() || !(parent.m_7200_() instanceof HumanoidModel<?> model)) return;
                SoulConverterLayer.renderOnChest(pose, model, buffer, wearer,
                        wearer.m_6844_(EquipmentSlot.CHEST).m_41619_() ? 0f : 0.07f);
            }
        });
    }
}
