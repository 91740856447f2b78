package com.ralsania.client;

import com.ralsania.dummy.TrainingDummyEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Renders the training dummy: a color-tinted slime dummy or a shadow mannequin,
 * wearing armor and holding items, with a hurt wobble and floating damage
 * numbers above it. The name tag only shows when the dummy has a custom name.
 */
public class TrainingDummyRenderer extends LivingEntityRenderer<TrainingDummyEntity, TrainingDummyRenderer.DummyModel> {

    private static final ResourceLocation SLIME =
            new ResourceLocation("ralsania", "textures/entity/training_dummy_slime.png");
    private static final ResourceLocation MANNEQUIN =
            new ResourceLocation("ralsania", "textures/entity/shadow_mannequin.png");

    public TrainingDummyRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new DummyModel(ctx), 0.5f);
        // vanilla humanoid layers so the dummy can wear armor
        m_115326_(new HumanoidArmorLayer<>(this,
                new HumanoidModel<>(ctx.m_174023_(ModelLayers.f_171164_)),
                new HumanoidModel<>(ctx.m_174023_(ModelLayers.f_171165_)),
                ctx.m_266367_()));
        // draws the items held in the dummy's hands
        m_115326_(new ItemInHandLayer<>(this, ctx.m_234598_()));
    }

    public static class DummyModel extends HumanoidModel<TrainingDummyEntity> {
        float r = 1f, g = 1f, b = 1f;

        DummyModel(EntityRendererProvider.Context ctx) {
            super(ctx.m_174023_(ModelLayers.f_171223_));
        }

        @Override
        public void m_6973_(TrainingDummyEntity e, float limbSwing, float limbAmount, float ageInTicks,
                              float netHeadYaw, float headPitch) {
            // no walk cycle and no head turning; only the swing animation remains
            super.m_6973_(e, 0f, 0f, ageInTicks, 0f, 0f);
            if (f_102608_ <= 0f) {
                // arms spread slightly when not swinging, raised forward when
                // the hand holds an item
                f_102811_.f_104205_ = 0.25f;
                f_102812_.f_104205_ = -0.25f;
                f_102811_.f_104203_ = e.m_21205_().m_41619_() ? 0f : -0.35f;
                f_102812_.f_104203_ = e.m_21206_().m_41619_() ? 0f : -0.35f;
            }
            // tint the slime texture with the entity color; the mannequin stays untinted
            if (e.variant() == TrainingDummyEntity.SHADOW) {
                // One model instance serves every dummy this renderer draws, so the tint is reset
                // here. Otherwise a mannequin would keep the last slime's color.
                this.r = 1f; this.g = 1f; this.b = 1f;
            } else {
                int col = e.color();
                // Unpacks 0xRRGGBB into 0..1 factors, so 0xFF8000 gives r=1, g≈0.5 and b=0. Bits
                // above the low 24 are ignored.
                this.r = ((col >> 16) & 0xFF) / 255f;
                this.g = ((col >> 8) & 0xFF) / 255f;
                this.b = (col & 0xFF) / 255f;
            }
        }

        @Override
        public void m_7695_(PoseStack ps, VertexConsumer c, int l, int o, float r, float g, float b, float a) {
            // This multiplies rather than replaces, so any color passed in by the caller still
            // applies on top of the entity tint.
            super.m_7695_(ps, c, l, o, r * this.r, g * this.g, b * this.b, a);
        }
    }

    @Override
    public ResourceLocation m_5478_(TrainingDummyEntity e) {
        return e.variant() == TrainingDummyEntity.SHADOW ? MANNEQUIN : SLIME;
    }

    // the mannequin draws as cutout, the slime dummy as translucent
    @Override
    @Nullable
    protected RenderType m_7225_(TrainingDummyEntity e, boolean visible, boolean translucent, boolean glowing) {
        if (!visible) return null;
        return e.variant() == TrainingDummyEntity.SHADOW
                ? RenderType.m_110458_(MANNEQUIN) : RenderType.m_110473_(SLIME);
    }

    @Override
    protected void m_7546_(TrainingDummyEntity e, PoseStack ps, float partial) {
        ps.m_85841_(0.88f, 0.88f, 0.88f); // slightly smaller than a player
    }

    @Override
    protected void m_7523_(TrainingDummyEntity e, PoseStack ps, float age, float yaw, float partial) {
        super.m_7523_(e, ps, age, yaw, partial);
        // This is positive only while the hurt timer is running. The tilt amplitude grows with
        // stagger, so the wobble shrinks to nothing as the timer runs down. At stagger 10 the X
        // tilt is sin(13)·16 ≈ 6.7.
        float stagger = e.f_20916_ - partial;
        if (stagger > 0) {
            // wobble on X and Z that dies down as the hurt timer runs out
            ps.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14031_(stagger * 1.3f) * stagger * 1.6f));
            ps.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(stagger * 0.9f) * stagger * 0.6f));
        }
    }

    @Override
    protected boolean m_6512_(TrainingDummyEntity e) {
        // A name tag needs a custom name in addition to the base checks.
        return e.m_8077_() && super.m_6512_(e);
    }

    @Override
    public void m_7392_(TrainingDummyEntity e, float yaw, float partialTicks, PoseStack pose,
                        MultiBufferSource buf, int light) {
        // Invisible dummies draw nothing, not even damage popups.
        if (e.m_20145_()) return;
        super.m_7392_(e, yaw, partialTicks, pose, buf, light);
        renderPopups(e, partialTicks, pose, buf);
    }

    /**
     * Floating hit popups, billboarded to the camera above the dummy.
     * {@code popups} holds {dmg, birthTick, xOffset} triples. Each number rises
     * over its life, pops in with a scale bounce, and fades out over the last
     * third; color climbs white -> yellow -> orange -> red with the hit. A dark
     * drop shadow keeps it readable.
     */
    private void renderPopups(TrainingDummyEntity e, float partialTicks, PoseStack pose, MultiBufferSource buf) {
        Font font = m_114481_();
        float now = e.f_19797_ + partialTicks;
        // Expired entries are pruned from the entity's own list before the loop, so the loop only
        // sees popups at most 30 ticks old.
        e.popups.removeIf(p -> now - p[1] > 30f); // 1.5s lifetime

        for (float[] p : e.popups) {
            float age = now - p[1];
            float alpha = age < 20f ? 1f : 1f - (age - 20f) / 10f; // hold, then fade
            float dmg = p[0];
            // Hits of 100 or more print as whole numbers and smaller ones with one decimal.
            // Locale.ROOT keeps the point as the separator in every locale.
            String text = dmg >= 100 ? String.valueOf(Math.round(dmg))
                    : String.format(Locale.ROOT, "%.1f", dmg);
            // damage-tiered color (opaque RGB; fade is applied as the alpha byte)
            int rgb = dmg >= 20 ? 0xFF3030 : dmg >= 10 ? 0xFF9A2A : dmg >= 5 ? 0xFFE040 : 0xFFFFFF;
            // The floor keeps the alpha byte at 12 or more, even in the last frames.
            int a = (int) (Mth.m_14036_(alpha, 0.05f, 1f) * 255f);
            int color = (a << 24) | rgb;

            pose.m_85836_();
            // The number starts 0.45 above the dummy's height and rises 0.035 per tick, so it is
            // 1.05 higher by age 30.
            pose.m_85837_(p[2], e.m_20206_() + 0.45 + age * 0.035, 0.0);
            pose.m_252781_(f_114476_.m_253208_());
            float s = 0.028f * (age < 4f ? 1f + (4f - age) * 0.15f : 1f); // pop-in bounce
            // Negative X and Y flip the text so it reads upright and unmirrored after the camera
            // rotation. With the bounce, the scale starts at 0.028·1.6 ≈ 0.045 and settles at
            // 0.028 by age 4.
            pose.m_85841_(-s, -s, s);
            Matrix4f mat = pose.m_85850_().m_252922_();
            // dark drop shadow, then the colored number on top
            float x = -font.m_92895_(text) / 2f;
            font.m_271703_(text, x + 1f, 1f, (a << 24) | 0x200808, false, mat, buf,
                    Font.DisplayMode.NORMAL, 0, 0xF000F0);
            font.m_271703_(text, x, 0f, color, false, mat, buf,
                    Font.DisplayMode.NORMAL, 0, 0xF000F0);
            pose.m_85849_();
        }
    }

}
