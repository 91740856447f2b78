/*
 * Draws the mini-colossus from block models. The pose stack is turned to the body yaw and given at
 * most one animation: a dash tilt, a walking roll with bounce, or breathing when the asleep flag
 * is set. It is then scaled by the entity's size for the body block and two eye slits. The outer
 * push is popped before the sleeping "Z" glyphs are drawn, so they are placed free of the body
 * scale and animation.
 */
package com.ralsania.client;

import com.ralsania.entity.MiniColossusEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.TntMinecartRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

/**
 * The mini-colossus: rendered with an ore block model scaled to the entity's
 * size. Rolls forward with a bob while walking, tilts forward while dashing,
 * and breathes with rising "Z"s while sitting.
 */
public class MiniColossusRenderer extends EntityRenderer<MiniColossusEntity> {

    private static final BlockState ORE = Blocks.f_152479_.m_49966_();
    private static final BlockState EYE = Blocks.f_50495_.m_49966_();

    public MiniColossusRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.4F;
    }

    @Override
    public ResourceLocation m_5478_(MiniColossusEntity entity) {
        return TextureAtlas.f_118259_;
    }

    @Override
    public void m_7392_(MiniColossusEntity e, float entityYaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int packedLight) {
        float s = e.size();
        float t = e.f_19797_ + partialTick;
        boolean asleep = e.m_21825_();
        float bodyYaw = Mth.m_14189_(partialTick, e.f_20884_, e.f_20883_);

        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(-bodyYaw));

        // ---- animation: walk bob / rush tilt / sleep breathing ----
        float walkPhase = e.f_267362_.m_267590_(partialTick);
        float walkSpeed = e.f_267362_.m_267711_(partialTick);

        if (e.dashing()) {
            // rushing headlong — tilt forward
            pose.m_252880_(0.0F, s / 2.0F, 0.0F);
            // Translating up by half the size, rotating, then translating back pivots the tilt
            // about the block's middle height instead of its base.
            pose.m_252781_(Axis.f_252529_.m_252977_(14.0F));
            pose.m_252880_(0.0F, -s / 2.0F, 0.0F);
        } else if (walkSpeed > 0.05F && !asleep) {
            // walking — roll over the front edge with a bounce
            float phase = walkPhase * 0.9F % 1.0F;
            // 0.7853982 and 1.5707964 are π/4 and π/2, so as phase runs from 0 to 1 the cosine
            // argument sweeps from π/4 to -π/4. The lift is therefore equal at both ends of a step
            // and peaks mid-roll at phase 0.5.
            float bounce = s / Mth.f_13994_ * Mth.m_14089_(0.7853982F - phase * 1.5707964F) - s / 2.0F;
            // The factor min(1, walkSpeed·2) fades the motion in: at walkSpeed 0.25 the lift and
            // roll run at half strength, and from 0.5 up at full strength.
            pose.m_252880_(0.0F, s / 2.0F + bounce * Math.min(1.0F, walkSpeed * 2.0F), 0.0F);
            pose.m_252781_(Axis.f_252529_.m_252977_(phase * 90.0F * Math.min(1.0F, walkSpeed * 2.0F)));
            pose.m_252880_(0.0F, -s / 2.0F, 0.0F);
        } else if (asleep) {
            // resting: slow breathing
            float breathe = 1.0F + 0.02F * Mth.m_14031_(t * 0.1F);
            // Only the height is scaled, between 0.98 and 1.02, over about 63 ticks (2π / 0.1).
            pose.m_85841_(1.0F, breathe, 1.0F);
        }

        // ---- body: ore block scaled to size ----
        pose.m_85841_(s, s, s);
        // The -0.5 shift centers the corner-origin block model on the entity; popping afterwards
        // leaves the eyes in the scaled but uncentered space.
        pose.m_85836_();
        pose.m_252880_(-0.5F, 0.0F, -0.5F);
        TntMinecartRenderer.m_234661_(Minecraft.m_91087_().m_91289_(), ORE, pose,
                buffer, packedLight, e.f_20916_ > 6);
        pose.m_85849_();

        // ---- eyes: two slits, nearly shut while sleeping
        float eyeH = asleep ? 0.02F : 0.08F;
        for (float ex : new float[]{-1.0F, 1.0F}) {
            pose.m_85836_();
            // Slits sit just in front of the front face.
            pose.m_252880_(ex * 0.20F - 0.09F, 0.58F - eyeH / 2.0F, 0.501F);
            // With x = ex·0.20 − 0.09 and a width of 0.18, the slits cover -0.29..-0.11 and
            // 0.11..0.29. Starting y at 0.58 − eyeH/2 keeps each slit centered on 0.58 at either
            // height.
            pose.m_85841_(0.18F, eyeH, 0.02F);
            Minecraft.m_91087_().m_91289_().m_110912_(EYE, pose, buffer, 15728880,
                    OverlayTexture.f_118083_);
            pose.m_85849_();
        }
        pose.m_85849_();

        if (asleep) {
            zzz(pose, buffer, s, t);
        }
        super.m_7392_(e, entityYaw, partialTick, pose, buffer, packedLight);
    }

    /** Small drifting "Z"s above the colossus while it sleeps. */
    private void zzz(PoseStack pose, MultiBufferSource buffer, float s, float t) {
        Font font = this.m_114481_();
        for (int i = 0; i < 3; i++) {
            // Each glyph repeats every 40 ticks, offset by a third of a cycle: at t = 50, glyph 1
            // has phase (1.25 + 0.333) % 1 ≈ 0.58.
            float phase = (t / 40.0F + i / 3.0F) % 1.0F;     // rises once every ~2s, staggered
            pose.m_85836_();
            pose.m_252880_(0.15F + phase * 0.35F, s + 0.15F + phase * 0.8F, 0.0F);
            pose.m_252781_(this.f_114476_.m_253208_());
            float sc = 0.015F + phase * 0.015F;
            pose.m_85841_(-sc, -sc, sc);
            // Alpha stays at 255 until phase 0.7, then falls linearly: at phase 0.85 it is
            // 255·0.15/0.3 ≈ 127.
            int a = (int) (255.0F * (phase < 0.7F ? 1.0F : (1.0F - phase) / 0.3F));
            Matrix4f mat = pose.m_85850_().m_252922_();
            font.m_271703_("Z", -font.m_92895_("Z") / 2.0F, 0.0F, (Math.max(a, 8) << 24) | 0xC8FFDC,
                    false, mat, buffer, Font.DisplayMode.NORMAL, 0, 15728880);
            pose.m_85849_();
        }
    }
}
