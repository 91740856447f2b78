package com.ralsania.client;

import com.ralsania.compat.CuriosCompat;
import com.ralsania.registry.ModItems;
import com.ralsania.werewolf.AlphaAmuletItem;
import com.ralsania.werewolf.Werewolf;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Draws an amulet pendant on the player model's torso whenever the player wears one.
 */
public class AmuletLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Colours are plain 0xRRGGBB values with no alpha.
     */
    private static final int CHAIN = 0xC8C8D2;
    private static final int FRAME = 0x8A6A2A;
    private static final int GEM = 0xE01818;
    private static final int GEM_BROKEN = 0x5A1A1A;

    public AmuletLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    /**
     * True if the player wears an Amulet (intact or broken): embedded in or worn
     * in the chest slot, or equipped as a Curios item.
     */
    public static boolean wears(Player p) {
        return kind(p) > 0;
    }

    /** True if it is the broken one. */
    public static boolean broken(Player p) {
        return kind(p) == 1;
    }

    /** 0 none, 1 broken, 2 intact. */
    private static int kind(Player p) {
        ItemStack chest = p.m_6844_(EquipmentSlot.CHEST);
        // The intact amulet is checked first. If a player has both an intact and a broken one,
        // they count as wearing the intact one.
        if (AlphaAmuletItem.embedded(chest) || chest.m_150930_(ModItems.ALPHA_AMULET.get())
                || !CuriosCompat.findEquipped(p, ModItems.ALPHA_AMULET.get()).m_41619_()) {
            return 2;
        }
        if (chest.m_150930_(ModItems.BROKEN_ALPHA_AMULET.get())
                || !CuriosCompat.findEquipped(p, ModItems.BROKEN_ALPHA_AMULET.get()).m_41619_()) {
            return 1;
        }
        return 0;
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light, AbstractClientPlayer player,
                        float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        int wearKind = kind(player);
        // This returns before anything is pushed, so no pop is needed on this path.
        if (wearKind == 0 || player.m_20145_()) {
            return;
        }
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        // Any chest item other than an amulet counts as armour. Armour pushes the pendant 1.15
        // pixels forward so it sits in front of the armour.
        boolean armor = !chest.m_41619_() && !(chest.m_41720_() instanceof AlphaAmuletItem);

        pose.m_85836_();
        // Follow the body part so the pendant moves with the torso.
        this.m_117386_().f_102810_.m_104299_(pose);
        render(pose, buffer, light, armor ? 1.15F : 0.0F, wearKind == 1, Werewolf.eyeColor(player));
        pose.m_85849_();
    }

    /**
     * Draws the chain, frame and gem in body-part space. {@code out} pushes it
     * forward, e.g. over chest armour; {@code gemColor} is the intact gem's colour.
     */
    public static void render(PoseStack pose, MultiBufferSource buffer, int light,
                               float out, boolean broken, int gemColor) {
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(SolarGearRenderer.WHITE));
        // More negative z is further forward. The base depth of -2.05 puts the amulet just in
        // front of the torso surface.
        float z = -2.05F - out;

        // Chain beads in a V down the chest.
        for (int i = -5; i <= 5; i++) {
            // The beads form a V. At i = 0, y = 0.2 + 5 * 0.78 = 4.1, just above the frame top at
            // 4.2. At i = ±5, y = 0.2 and x = ±3.1.
            float x = i * 0.62F;
            float y = 0.2F + (5 - Math.abs(i)) * 0.78F;
            SolarGearRenderer.box(vc, pose, x - 0.3F, y - 0.3F, z - 0.35F, x + 0.3F, y + 0.3F, z, CHAIN, light);
        }

        // Pendant frame.
        SolarGearRenderer.box(vc, pose, -1.25F, 4.2F, z - 0.6F, 1.25F, 6.9F, z, FRAME, light);

        // The gem, set in front of the frame. Intact it is drawn full-bright;
        // broken it is dull, lit normally, with a dark crack.
        SolarGearRenderer.box(vc, pose, -0.8F, 4.6F, z - 0.85F, 0.8F, 6.5F, z - 0.5F,
                broken ? GEM_BROKEN : gemColor, broken ? light : 0xF000F0);
        // The crack sits at z - 0.9 to z - 0.8, in front of the gem face at z - 0.85, so it stays
        // visible.
        if (broken) {
            SolarGearRenderer.box(vc, pose, -0.1F, 4.6F, z - 0.9F, 0.15F, 6.5F, z - 0.8F, 0x1A0A0A, light);
        }
    }
}
