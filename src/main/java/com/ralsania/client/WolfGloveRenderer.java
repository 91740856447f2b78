/*
 * Draws the werewolf glove as a set of solid-colored boxes, plus first-person arms for gloves and
 * gauntlets. render() builds one glove in arm space, with mirroring for the left arm and narrowing
 * for slim arms, and ends with the shared gem socket. onGloveHand replaces the first-person hand
 * rendering for gloves, solar gauntlets and fist gauntlets: it animates, orients and draws the
 * bare player arm, then hands the gear off to the matching renderer. While guarding, it can also
 * draw the second bare arm. The Layer inner class draws gloves in third person, using gloves() to
 * decide which arm holds one.
 */
package com.ralsania.client;

import com.ralsania.compat.CuriosCompat;
import com.ralsania.gauntlet.FistGauntletItem;
import com.ralsania.gem.ModGems;
import com.ralsania.gem.SolarGauntletItem;
import com.ralsania.item.HiddenArmor;
import com.ralsania.jonkey.Primate;
import com.ralsania.werewolf.Werewolf;
import com.ralsania.werewolf.WerewolfGloveItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Draws the werewolf glove on the player's arm, in first and third person. In first
 * person it also draws the bare arm under solar and fist gauntlets.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class WolfGloveRenderer {
    /**
     * Fixed RGB colors for each glove part; every box below is drawn in a single solid color.
     */
    private static final int FUR = 0x6E6A70;      // fur
    private static final int FUR2 = 0x4A464E;     // darker fur
    private static final int FRINGE = 0x8C8890;   // fur fringe
    private static final int LEATHER = 0x5A3A22;  // strap
    private static final int LEATHER2 = 0x3A2414; // dark strap
    private static final int PAD = 0x2A2428;      // charcoal pad
    private static final int CLAW = 0xEEE6D0;     // bone claws
    private static final int TIP = 0x8A1C1C;      // claw tips

    private WolfGloveRenderer() {}

    /**
     * Short alias for SolarGearRenderer.box, which draws one colored box from corner (x0,y0,z0) to
     * (x1,y1,z1).
     */
    private static void b(VertexConsumer vc, PoseStack pose, float x0, float y0, float z0,
                          float x1, float y1, float z1, int rgb, int light) {
        SolarGearRenderer.box(vc, pose, x0, y0, z0, x1, y1, z1, rgb, light);
    }

    /**
     * One wolf glove in arm space; the left glove is mirrored in x and slim arms are
     * narrowed in x.
     */
    public static void render(PoseStack pose, MultiBufferSource buffer, int light,
                              ItemStack stack, boolean right, boolean slim) {
        // Hidden stacks draw nothing, and they return before any pose is pushed.
        if (HiddenArmor.hidden(stack)) return;
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(SolarGearRenderer.WHITE));
        pose.m_85836_();
        // Negating x mirrors every box below, so one set of coordinates serves both gloves.
        if (!right) pose.m_85841_(-1, 1, 1);
        // These three steps keep x = 1/16 fixed and pull all other x values toward it by 0.75. For
        // example, -3.4 maps to 0.75 × (-3.4 - 0.0625) + 0.0625 ≈ -2.53.
        if (slim) {
            pose.m_252880_(1 / 16f, 0, 0);
            pose.m_85841_(0.75f, 1, 1);
            pose.m_252880_(-1 / 16f, 0, 0);
        }

        // ── fur band with its fringe and tufts ──
        b(vc, pose, -3.4f, 4.6f, -2.4f, 1.4f, 6.8f, 2.4f, FUR, light);
        // The fringe is slightly larger than the band in x and z, but covers only its lower edge,
        // from 4.5 to 5.2.
        b(vc, pose, -3.5f, 4.5f, -2.5f, 1.5f, 5.2f, 2.5f, FRINGE, light);
        // Tufts start at x -3.1, -2.0, -0.9 and 0.2. The front tuft's top alternates 7.2 and 7.5
        // with i, and the back tuft uses the opposite phase, so facing tufts never share a height.
        for (int i = 0; i < 4; i++) {
            float x = -3.1f + i * 1.1f;
            b(vc, pose, x, 6.7f, -2.46f, x + 0.6f, 7.2f + (i % 2) * 0.3f, -2.34f, FUR2, light);
            b(vc, pose, x, 6.7f, 2.34f, x + 0.6f, 7.2f + ((i + 1) % 2) * 0.3f, 2.46f, FUR2, light);
        }

        // ── strap, fur hand and pad ──
        b(vc, pose, -3.34f, 7.0f, -2.34f, 1.34f, 7.8f, 2.34f, LEATHER, light);
        // The dark strip is a hair wider than the strap around it, so it shows as a stripe across
        // the strap.
        b(vc, pose, -3.37f, 7.3f, -2.37f, 1.37f, 7.5f, 2.37f, LEATHER2, light);
        b(vc, pose, -3.32f, 7.8f, -2.32f, 1.32f, 10.08f, 2.32f, FUR2, light);
        b(vc, pose, -2.2f, 8.4f, 2.32f, 0.2f, 9.6f, 2.45f, PAD, light);   // charcoal pad
        // claws along the side of the hand
        for (int c = 0; c < 3; c++) {
            float z = -1.35f + c * 1.15f;
            b(vc, pose, 1.32f, 8.7f, z - 0.2f, 1.72f, 10.3f, z + 0.2f, CLAW, light);
            b(vc, pose, 1.52f, 10.3f, z - 0.15f, 1.82f, 10.9f, z + 0.15f, TIP, light);
        }
        FistGauntletRenderer.gemSocket(pose, vc, stack, light);

        // Pops the push from the start, which undoes the mirror and the slim scaling.
        pose.m_85849_();
    }

    /** Which arms hold a wolf glove, as [right arm, left arm]. */
    public static boolean[] gloves(Player p) {
        // Returns [right, left] by physical arm: for a left-handed player the main-hand result
        // goes into the second slot.
        boolean main = p.m_21205_().m_41720_() instanceof WerewolfGloveItem;
        boolean off = p.m_21206_().m_41720_() instanceof WerewolfGloveItem;
        boolean rightHanded = p.m_5737_() == HumanoidArm.RIGHT;
        return new boolean[]{rightHanded ? main : off, rightHanded ? off : main};
    }

    @SubscribeEvent
    public static void onGloveHand(RenderHandEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        AbstractClientPlayer p = mc.f_91074_;
        Item held = event.getItemStack().m_41720_();
        // An empty main hand shows an equipped solar gauntlet, unless the player is transformed.
        ItemStack wornSolar = event.getItemStack().m_41619_() && event.getHand() == InteractionHand.MAIN_HAND
            && p != null && !Primate.transformed(p)
                ? CuriosCompat.findEquipped(p, ModGems.GAUNTLET.get()) : ItemStack.f_41583_;
        boolean gauntlet = held instanceof SolarGauntletItem || !wornSolar.m_41619_();
        boolean fist = held instanceof FistGauntletItem;
        // Returns with vanilla rendering untouched when there is no player, when the hand holds no
        // glove, gauntlet or fist, when the player is invisible, or when the player's id maps to a
        // positive value in Werewolf.CLIENT.
        if (p == null || !(held instanceof WerewolfGloveItem) && !gauntlet && !fist
                || p.m_20145_() || Werewolf.CLIENT.getOrDefault(p.m_19879_(), 0) > 0) return;
        // Cancelling stops vanilla from drawing this hand, so the arm and gear below replace it.
        event.setCanceled(true);

        // Off-hand events use the arm opposite the main arm.
        HumanoidArm arm = event.getHand() == InteractionHand.MAIN_HAND ? p.m_5737_() : p.m_5737_().m_20828_();
        boolean right = arm == HumanoidArm.RIGHT;
        // f flips the sign of the x offsets and two of the rotations, so the left arm mirrors the
        // right.
        float f = right ? 1 : -1;
        float swing = event.getSwingProgress(), equip = event.getEquipProgress();
        float partial = event.getPartialTick();
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        // fist swing and guard animation
        FistAnim.firstPerson(pose, p, right, event.getHand() == InteractionHand.MAIN_HAND,
                swing, equip, partial);
        // Turn the player arm model so it points forward from the fist.
        pose.m_252880_(f * -1f, 3.6f, 3.5f);
        pose.m_252781_(Axis.f_252403_.m_252977_(f * 120f));
        pose.m_252781_(Axis.f_252529_.m_252977_(200f));
        pose.m_252781_(Axis.f_252436_.m_252977_(f * -135f));
        pose.m_252880_(f * 5.6f, 0, 0);
        // This cast assumes the local player's renderer is a PlayerRenderer.
        PlayerRenderer renderer = (PlayerRenderer) mc.m_91290_().m_114382_(p);
        // Draw the bare arm, then the glove or gauntlet on it.
        if (right) renderer.m_117770_(pose, event.getMultiBufferSource(), event.getPackedLight(), p);
        else renderer.m_117813_(pose, event.getMultiBufferSource(), event.getPackedLight(), p);
        // From here on the pose is relative to the arm pivot, which is the space that render() and
        // the gauntlet renderers draw in.
        boolean slim = GauntletRenderer.slim(p);
        GauntletRenderer.armPivot(pose, right, slim); // arm-relative from here
        // A worn solar gauntlet takes priority over the held stack, and a held solar gauntlet is
        // drawn before a fist gauntlet or a glove is considered.
        if (gauntlet) GauntletRenderer.render(pose, event.getMultiBufferSource(), event.getPackedLight(),
            wornSolar.m_41619_() ? event.getItemStack() : wornSolar, right, p.f_19797_, slim);
        else if (fist) FistGauntletRenderer.render(pose, event.getMultiBufferSource(),
                event.getPackedLight(), event.getItemStack(), right, slim);
        else render(pose, event.getMultiBufferSource(), event.getPackedLight(), event.getItemStack(), right, slim);
        // Balances the push before the animation, so the second-arm pass starts from the event's
        // original pose.
        pose.m_85849_();

        // With an empty off hand, also draw the other bare arm while guarding.
        if (event.getHand() == InteractionHand.MAIN_HAND && p.m_21206_().m_41619_()
                && FistAnim.guard(p, partial) > 0) {
            boolean other = !right;
            float of = other ? 1 : -1;
            pose.m_85836_();
            // Zero swing and equip progress mean this arm follows only the guard part of the
            // animation.
            FistAnim.firstPerson(pose, p, other, false, 0, 0, partial);
            pose.m_252880_(of * -1f, 3.6f, 3.5f);
            pose.m_252781_(Axis.f_252403_.m_252977_(of * 120f));
            pose.m_252781_(Axis.f_252529_.m_252977_(200f));
            pose.m_252781_(Axis.f_252436_.m_252977_(of * -135f));
            pose.m_252880_(of * 5.6f, 0, 0);
            if (other) renderer.m_117770_(pose, event.getMultiBufferSource(), event.getPackedLight(), p);
            else renderer.m_117813_(pose, event.getMultiBufferSource(), event.getPackedLight(), p);
            pose.m_85849_();
        }
    }

    /** Third person: each glove rides its arm like an arm item. */
    public static class Layer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        public Layer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light, AbstractClientPlayer p,
                           float limbSwing, float limbAmount, float partial, float age, float headYaw, float headPitch) {
            // Invisible players show no gloves.
            if (p.m_20145_()) return;
            boolean[] g = WolfGloveRenderer.gloves(p);
            boolean slim = GauntletRenderer.slim(p);
            for (int i = 0; i < 2; i++) {
                if (!g[i]) continue;
                boolean right = i == 0;
                pose.m_85836_();
                (right ? m_117386_().f_102811_ : m_117386_().f_102812_).m_104299_(pose);
                // Parses as (mainArm == RIGHT) == right, which picks the main hand when the arm
                // being drawn is the main arm. For example, a left-handed player's right arm (i =
                // 0) gets the off-hand stack.
                ItemStack stack = p.m_5737_() == HumanoidArm.RIGHT == right
                    ? p.m_21205_() : p.m_21206_();
                WolfGloveRenderer.render(pose, buffer, light, stack, right, slim);
                pose.m_85849_();
            }
        }
    }
}
