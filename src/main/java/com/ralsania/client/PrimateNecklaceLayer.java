/*
 * Draws a necklace of coloured boxes on players who wear the necklace item, either in the chest
 * slot or in an accessory slot found through the Curios lookup. The render entry point checks
 * wears and moves the pose into the body part's space, so the necklace follows the body. When the
 * chest slot holds anything other than the necklace, it passes render an outward offset of 1.15 so
 * the beads clear worn armour. The static render draws a V-shaped cord, two teeth and a layered
 * pendant.
 */
package com.ralsania.client;

import com.ralsania.compat.CuriosCompat;
import com.ralsania.jonkey.ModJonkey;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Necklace drawn in the player body's model space; pushed outward when other chest armour is worn. */
public class PrimateNecklaceLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final int CORD = 0x6E482C, TOOTH = 0xECE4CE, STONE = 0x6E7464, RIM = 0x28221E, MARK = 0x8CF064;

    public PrimateNecklaceLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    public static boolean wears(Player p) {
        return p.m_6844_(EquipmentSlot.CHEST).m_150930_(ModJonkey.NECKLACE.get()) || !CuriosCompat.findEquipped(p, ModJonkey.NECKLACE.get()).m_41619_();
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light, AbstractClientPlayer player, 
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        
        if (player.m_20145_() || !wears(player)) return;
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        // armour is false both for an empty chest slot and for the necklace itself sitting there,
        // so only other chest items push the necklace outward.
        boolean armour = !chest.m_41619_() && !chest.m_150930_(ModJonkey.NECKLACE.get());
        pose.m_85836_();
        this.m_117386_().f_102810_.m_104299_(pose);
        render(pose, buffer, light, armour ? 1.15F : 0F);
        pose.m_85849_();
    }

    public static void render(PoseStack pose, MultiBufferSource buffer, int light, float out) {
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(SolarGearRenderer.WHITE));
        // The front face sits at z -2.05, just off the body surface; with armour the 1.15 offset
        // moves it to -3.2.
        float z = -2.05F - out;
        for (int i = -5; i <= 5; i++) {
            // Eleven beads form a V: the ends at i = ±5 sit at x ±3.1, y 0.2, and the centre bead
            // at i = 0 drops to y 3.8, where the pendant rim begins.
            float x = i * 0.62F, y = 0.2F + (5 - Math.abs(i)) * 0.72F;
            SolarGearRenderer.box(vc, pose, x - .30F, y - .30F, z - .35F, x + .30F, y + .30F, z, CORD, light);
        }
        for (int s = -1; s <= 1; s += 2) {
            float x = s * 2.2F;
            SolarGearRenderer.box(vc, pose, x - .30F, 1.7F, z - .45F, x + .30F, 2.9F, z - .1F, TOOTH, light);
        }
        // Rim, stone and mark reach z -0.6, -0.8 and -0.95, so each layer stands in front of the
        // one behind; the mark takes packed light 0xF000F0 instead of the passed light, so its
        // brightness ignores the world light.
        SolarGearRenderer.box(vc, pose, -1.35F, 3.8F, z - .6F, 1.35F, 6.8F, z, RIM, light);
        SolarGearRenderer.box(vc, pose, -1.05F, 4.1F, z - .8F, 1.05F, 6.5F, z - .4F, STONE, light);
        SolarGearRenderer.box(vc, pose, -.5F, 4.6F, z - .95F, .45F, 5.7F, z - .7F, MARK, 0xF000F0);
    }
}
