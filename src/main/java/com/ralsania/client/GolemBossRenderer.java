/*
 * Draws the gate-keeper golem boss as a scaled mob model with two extra layers: an eye texture
 * chosen from the boss's element, and, in phase 2, a scrolling swirl texture tinted with that
 * element's colour. The body texture and the eye texture are both built from the element's key, so
 * each element needs a matching golem_<key>.png and golem_<key>_eyes.png. Each frame the scale
 * step reads the entity's phase, attack pose, attack progress and emergence progress. Growth and
 * the rise out of the ground therefore follow the boss's own state, and the renderer holds no
 * per-entity state.
 */
package com.ralsania.client;

import com.ralsania.boss.GolemBossEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Heavy gate-keeper golem renderer: emissive eye glow + a slow per-element energy swirl
 * overlay shown in phase 2.
 */
public class GolemBossRenderer extends MobRenderer<GolemBossEntity, GolemBossModel> {

    /**
     * Base uniform scale for the model; the phase-two scale is 0.25 larger, 2.05.
     */
    private static final float SCALE = 1.8f;

    /** Phase-two scale, reached over the charging attack. */
    private static final float SCALE_P2 = SCALE + 0.25f;

    /**
     * Overlay texture for the phase-2 swirl; the second layer moves its UV offsets with entity
     * age.
     */
    private static final ResourceLocation SWIRL =
        new ResourceLocation("textures/entity/creeper/creeper_armor.png");

    public GolemBossRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new GolemBossModel(ctx.m_174023_(GolemBossModel.LAYER)), 2.2f);

        m_115326_(new EyesLayer<>(this) {
            @Override
            public RenderType m_5708_() {
                // This fixed fire-eye type is what the layer reports as its render type; the
                // render override below ignores it and picks the eye texture from the boss's
                // element instead.
                return ShaderCompat.eyes(new ResourceLocation(
                    "ralsania", "textures/entity/golem/golem_fire_eyes.png"));
            }

            @Override
            public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light,
                               GolemBossEntity golem, float lA, float lAa, float pt,
                               float age, float yRot, float xRot) {
                VertexConsumer vc = buffer.m_6299_(ShaderCompat.eyes(eyes(golem)));
                // All four colour multipliers are 1, so the eye texture is drawn untinted.
                m_117386_().m_7695_(pose, vc, 15728640, OverlayTexture.f_118083_,
                    1f, 1f, 1f, 1f);
            }
        });

        m_115326_(new RenderLayer<>(this) {
            @Override
            public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light,
                               GolemBossEntity golem, float lA, float lAa, float pt,
                               float age, float yRot, float xRot) {
                // Outside phase 2 this layer draws nothing, so the swirl appears as soon as the
                // entity reports phase 2.
                if (!golem.phase2()) return;
                int c = golem.element().color;
                // Age times 0.01 gives the scroll, and each offset is taken modulo 1 to stay in
                // 0..1; the 0.7 factor makes V drift slower than U. For example, at age 150, t is
                // 1.5, so U is 0.5 and V is 1.05 mod 1 = 0.05.
                float t = age * 0.01f;
                VertexConsumer vc = buffer.m_6299_(
                    RenderType.m_110436_(SWIRL, t % 1f, (t * 0.7f) % 1f));
                // Pushing here and popping after the draw keeps the slight 1.04/1.02/1.04
                // enlargement confined to this overlay shell, so it does not leak into later
                // layers.
                pose.m_85836_();
                pose.m_85841_(1.04f, 1.02f, 1.04f);
                // The element colour is split into its red, green and blue bytes, each mapped to
                // 0..1 and dimmed to 60%; for example, 0xFF8000 gives 0.6, 0.3 and 0.0.
                m_117386_().m_7695_(pose, vc, 15728640, OverlayTexture.f_118083_,
                    ((c >> 16) & 0xFF) / 255f * 0.6f,
                    ((c >> 8) & 0xFF) / 255f * 0.6f,
                    (c & 0xFF) / 255f * 0.6f, 1f);
                pose.m_85849_();
            }
        });
    }

    /** The boss's per-element eye texture. */
    private static ResourceLocation eyes(GolemBossEntity golem) {
        return new ResourceLocation("ralsania",
            "textures/entity/golem/golem_" + golem.element().m_7912_() + "_eyes.png");
    }

    @Override
    public ResourceLocation m_5478_(GolemBossEntity golem) {
        // Uses the same key pattern as eyes(), without the _eyes suffix.
        return new ResourceLocation("ralsania",
            "textures/entity/golem/golem_" + golem.element().m_7912_() + ".png");
    }

    @Override
    protected void m_7546_(GolemBossEntity golem, PoseStack pose, float partialTick) {
        // In phase 2 the scale grows with the charging attack, then stays large.
        float grow = 0f;
        if (golem.phase2()) {
            // Only attack pose 6 ramps the growth, with progress divided by 50 and capped at 1.
            // Progress 25 gives grow 0.5 and a scale of 1.8 + 0.25 × 0.5 = 1.925. Any other pose
            // in phase 2 keeps full size.
            grow = golem.attackPose() == 6
                ? Math.min(1f, golem.attackProgress(partialTick) / 50f) : 1f;
        }
        float s = SCALE + (SCALE_P2 - SCALE) * grow;
        // Emergence: the golem surges up through the ground with a light tremor.
        float e = golem.emergeProgress(partialTick);
        if (e < 1f) {
            // Emergence below 0.1 keeps k at 0, and from 0.75 onward k is 1; for example, e =
            // 0.425 gives k = 0.5 before easing.
            float k = Mth.m_14036_((e - 0.1f) / 0.65f, 0f, 1f);
            k = k * k * (3f - 2f * k);        // smoothstep — eases out of the floor
            // The tremor is a sideways sine wobble of up to 0.06, driven by tick count plus
            // partial tick, and it stops once k reaches 1.
            float tremor = k < 1f
                ? Mth.m_14031_((golem.f_19797_ + partialTick) * 3.1f) * 0.06f : 0f;
            // The offset is the remaining (1 - k) share of 1.05 × the entity's height. At k = 0
            // the body is displaced by slightly more than its full height, and at k = 1 it sits at
            // rest.
            pose.m_252880_(tremor, (1f - k) * golem.m_20206_() * 1.05f, 0f);
        }
        // Scaling after the translation means the emergence offset is not multiplied by s.
        pose.m_85841_(s, s, s);
    }
}
