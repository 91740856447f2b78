/*
 * Replaces the first-person render of an ApocalypseSwordItem in either hand and defines GREAT, a
 * custom arm pose. onHand cancels the default hand render and builds an arm transform from the
 * event's swing and equip progress. It draws the player's arm through the PlayerRenderer, then
 * carries a hand point out of that transform to place, rotate and scale the sword. Imbue and rune
 * overlays are then drawn in the sword's frame.
 */
package com.ralsania.client;

import com.ralsania.item.ApocalypseSwordItem;
import com.ralsania.rune.Rune;
import com.ralsania.rune.Runes;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector4f;

@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class ApocalypseSwordClient {
    private ApocalypseSwordClient() {
    }

    /**
     * Works on f_102811_ for the right arm and f_102812_ otherwise, with f_104204_ and f_104205_
     * given opposite signs per side so the two arms mirror each other.
     */
    public static final HumanoidModel.ArmPose GREAT = HumanoidModel.ArmPose.create(
            "RALSANIA_APOCALYPSE", false, (model, living, arm) -> {
                boolean right = arm == HumanoidArm.RIGHT;
                ModelPart part = right ? model.f_102811_ : model.f_102812_;
                float bob = Mth.m_14031_(living.f_19797_ * 0.067F) * 0.03F;
                // The base -1.05 gets the bob added, plus a further -0.15 while m_20142_ returns
                // true; for example a bob of 0.02 with m_20142_ true gives -1.18.
                part.f_104203_ = -1.05F + bob + (living.m_20142_() ? -0.15F : 0.0F);
                part.f_104204_ = right ? -0.25F : 0.25F;
                part.f_104205_ = right ? 0.1F : -0.1F;
            });

    private static final float SIZE = 1.2F;
    private static final float GRIP_Y = -1.1979166F;

    /**
     * Static and public, so one set of values is shared by every render: devX, devY and devZ shift
     * the grip point and devRot the blade's first rotation; at 0 they change nothing.
     */
    public static float devX = 0, devY = 0, devZ = 0, devRot = 0;

    @SubscribeEvent
    public static void onHand(RenderHandEvent event) {
        if (!(event.getItemStack().m_41720_() instanceof ApocalypseSwordItem)) {return;}
        Minecraft mc = Minecraft.m_91087_();
        AbstractClientPlayer player = mc.f_91074_;
        // This check comes before setCanceled, so without a local player the default hand render
        // still runs.
        if (player == null) {return;}
        event.setCanceled(true);
        boolean main = event.getHand() == InteractionHand.MAIN_HAND;
        HumanoidArm mainA = main ? player.m_5737_() : player.m_5737_().m_20828_();
        // Any arm but LEFT counts as right; sign then mirrors the arm transform's x offsets and
        // its rotations about f_252436_ and f_252403_.
        boolean right = mainA != HumanoidArm.LEFT;
        float sign = right ? 1.0F : -1.0F;
        float swing = event.getSwingProgress();
        float equip = event.getEquipProgress();
        PoseStack ms = event.getPoseStack();
        // pose is the same object as ms, not a copy, so the arm is drawn with every transform
        // applied to ms so far.
        PoseStack pose = ms;
        ms.m_85836_();
        float s = Mth.m_14116_(swing);
        float a = -0.3F * Mth.m_14031_(s * (float) Math.PI);
        float b = 0.4F * Mth.m_14031_(s * 6.2831855F);
        float c = -0.4F * Mth.m_14031_(swing * (float) Math.PI);
        // The y offset sinks 0.6 per unit of equip progress: with b at zero, equip 0 gives -0.6
        // and equip 1 gives -1.2.
        ms.m_252880_(sign * (a + 0.64000005F), b - 0.6F + equip * -0.6F, c - 0.71999997F);
        ms.m_252781_(Axis.f_252436_.m_252977_(sign * 45.0F));
        float k = Mth.m_14031_(swing * swing * (float) Math.PI);
        float p = Mth.m_14031_(s * (float) Math.PI);
        ms.m_252781_(Axis.f_252436_.m_252977_(sign * p * 70.0F));
        ms.m_252781_(Axis.f_252403_.m_252977_(sign * k * -20.0F));
        ms.m_252880_(sign * -1.0F, 3.6F, 3.5F);
        ms.m_252781_(Axis.f_252403_.m_252977_(sign * 120.0F));
        ms.m_252781_(Axis.f_252529_.m_252977_(200.0F));
        ms.m_252781_(Axis.f_252436_.m_252977_(sign * -135.0F));
        ms.m_252880_(sign * 5.6F, 0.0F, 0.0F);
        PlayerRenderer renderer = (PlayerRenderer) mc.m_91290_().m_114382_(player);
        if (right) {
            renderer.m_117770_(pose, event.getMultiBufferSource(), event.getPackedLight(), player);
        } else {
            renderer.m_117813_(pose, event.getMultiBufferSource(), event.getPackedLight(), player);
        }

        // Hand position in arm space, carried back into the outer pose to anchor the sword
        Vector4f grip = new Vector4f(sign * -0.375F + sign * devX, 0.6875F + devY, devZ, 1.0F);
        // The grip point is multiplied by the arm matrix while that entry is still on top, then by
        // the inverse of the outer matrix after m_85849_, which expresses it relative to the outer
        // pose. Swapping these steps would anchor the sword in the wrong space.
        grip.mul(pose.m_85850_().m_252922_());
        ms.m_85849_();
        // The copy matters because JOML's invert() modifies its receiver and would otherwise alter
        // the stack's own matrix.
        grip.mul(new Matrix4f(ms.m_85850_().m_252922_()).invert());
        ms.m_85836_();
        ms.m_252880_(grip.x(), grip.y(), grip.z());
        // The blade reuses p from the arm motion: at p = 1 this angle is -85 degrees plus devRot,
        // and at p = 0 it is -10.
        ms.m_252781_(Axis.f_252529_.m_252977_(-10.0F - 75.0F * p + devRot));
        ms.m_252781_(Axis.f_252403_.m_252977_(sign * (4.0F + 25.0F * k)));
        ms.m_252781_(Axis.f_252436_.m_252977_(90.0F));
        ms.m_85841_(SIZE, SIZE, SIZE);
        // This translation comes after the SIZE scale, so 1.1979166 × 1.2 ≈ 1.4375 outer units.
        ms.m_252880_(0.0F, -GRIP_Y, 0.0F);
        mc.m_91291_().m_269491_(player, event.getItemStack(), ItemDisplayContext.NONE, !right, ms,
                event.getMultiBufferSource(), player.m_9236_(), event.getPackedLight(), OverlayTexture.f_118083_,
                player.m_19879_());
        if (WeaponSkillClient.imbued(player)) {
            ms.m_85836_();
            ms.m_252880_(-0.5F, -0.5F, -0.5F);
            ImbueRender.blade(ms, event.getMultiBufferSource(), player.f_19797_ + event.getPartialTick(),
                    player.m_19879_(), event.getItemStack());
            ms.m_85849_();
        }
        List<Runes.Entry> runes = Runes.get(event.getItemStack());
        if (!runes.isEmpty()) {
            ms.m_85836_();
            ms.m_252880_(-0.5F, -0.5F, -0.5F);
            RuneLayer.modelRunes(ms, event.getMultiBufferSource(), event.getItemStack(), runes, Rune.Kind.SWORD, RuneLayer.pulse(player.f_19797_ + event.getPartialTick()));
            ms.m_85849_();
        }
        // Closes the entry opened after the grip was computed, leaving ms as it was when the event
        // arrived.
        ms.m_85849_();
    }
}
