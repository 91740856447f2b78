/*
 * Renderers for two mob types. The spirit renderer picks its model layer and textures by the
 * entity's kind and returns a fixed 15 from m_6086_. It also adds a glow layer, drawn through
 * ShaderCompat.eyes, that pulses unless the spirit is charging. The sentinel uses a humanoid model
 * whose arm pose changes while casting or shielded, and is drawn at 1.35 scale. It gets a constant
 * glow layer plus a ring of small spinning blocks that turns faster and doubles from 3 to 6 while
 * shielded.
 */
package com.ralsania.client;

import com.ralsania.entity.mob.ArcaneSentinelEntity;
import com.ralsania.entity.mob.ElementalSpiritEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;

public final class MidGameRenderers {
    private MidGameRenderers() {
    }

    public static class SpiritRenderer extends MobRenderer<ElementalSpiritEntity, SpiritModel> {
        public SpiritRenderer(EntityRendererProvider.Context ctx, ElementalSpiritEntity.Kind kind) {
            // Model parts come from the layer that SpiritModel.LAYERS holds for this kind, and the
            // model receives the same kind.
            super(ctx, new SpiritModel(ctx.m_174023_(SpiritModel.LAYERS.get(kind)), kind), 0.45f);
            this.m_115326_(new SpiritGlow(this));
        }

        @Override
        public ResourceLocation m_5478_(ElementalSpiritEntity entity) {
            return MobRenderers.texture("spirit/" + entity.kind().name + "_spirit");
        }

        @Override
        protected int m_6086_(ElementalSpiritEntity entity, BlockPos pos) {
            // Returns 15 for every spirit, whatever the position.
            return 15; 
        }
    }

    
    static class SpiritGlow extends RenderLayer<ElementalSpiritEntity, SpiritModel> {
        SpiritGlow(RenderLayerParent<ElementalSpiritEntity, SpiritModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light, ElementalSpiritEntity entity, float limbSwing, float limbSwingAmount, float partialTick, float age, float headYaw, float headPitch) {
            ResourceLocation glow = MobRenderers.texture("spirit/" + entity.kind().name + "_spirit_glow");
            // A charging spirit glows at full strength; otherwise the multiplier is 0.7 plus 0.3
            // times m_14031_(age * 0.15), so it varies with the entity's age.
            float alpha = entity.isCharging() ? 1.0f : 0.7f + 0.3f * Mth.m_14031_(age * 0.15f);
            // The multiplier fills the three color arguments while the last stays 1.0, so the
            // pulse scales the glow's color, not its alpha.
            this.m_117386_().m_7695_(pose, buffer.m_6299_(ShaderCompat.eyes(glow)), 15728880, OverlayTexture.f_118083_, alpha, alpha, alpha, 1.0f);
        }
    }

    public static class SentinelModel extends HumanoidModel<ArcaneSentinelEntity> {
        public SentinelModel(ModelPart root) {
            super(root);
        }

        @Override
        public void m_6973_(ArcaneSentinelEntity entity, float limbSwing, float limbSwingAmount, float age, float headYaw, float headPitch) {
            // The custom poses below run after the parent's setup, so they override it.
            super.m_6973_(entity, limbSwing, limbSwingAmount, age, headYaw, headPitch);
            // Casting is checked first, so a shielded sentinel that is casting takes the casting
            // pose. This branch sets the pivots and all three rotations of both arms with mirrored
            // signs, and only the x rotation swings with age.
            if (entity.castTicks() > 0) {
                this.f_102811_.f_104202_ = 0f;
                this.f_102811_.f_104200_ = -5f;
                this.f_102812_.f_104202_ = 0f;
                this.f_102812_.f_104200_ = 5f;
                this.f_102811_.f_104203_ = Mth.m_14089_(age * 0.6662f) * 0.25f;
                this.f_102812_.f_104203_ = Mth.m_14089_(age * 0.6662f) * 0.25f;
                this.f_102811_.f_104205_ = 2.3561945f;
                this.f_102812_.f_104205_ = -2.3561945f;
                this.f_102811_.f_104204_ = 0f;
                this.f_102812_.f_104204_ = 0f;
            } else if (entity.shielded()) {
                this.f_102811_.f_104203_ = -1.2f;
                this.f_102812_.f_104203_ = -1.2f;
                this.f_102811_.f_104204_ = -0.6f;
                this.f_102812_.f_104204_ = 0.6f;
            }
            // Called on f_102809_ with f_102808_ after either branch, so it applies in every pose.
            this.f_102809_.m_104315_(this.f_102808_);
        }
    }

    
    public static class SentinelRenderer extends MobRenderer<ArcaneSentinelEntity, SentinelModel> {
        private static final ResourceLocation TEXTURE = MobRenderers.texture("arcane_sentinel");
        private static final ResourceLocation GLOW = MobRenderers.texture("arcane_sentinel_glow");

        public SentinelRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, new SentinelModel(ctx.m_174023_(ModelLayers.f_171223_)), 0.7f);
            // Anonymous glow layer that draws GLOW with fixed full multipliers, unlike the
            // spirit's pulsing layer.
            this.m_115326_(new RenderLayer<>(this) {
                @Override
                public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light, ArcaneSentinelEntity entity, float limbSwing, float limbSwingAmount, float partialTick, float age, float headYaw, float headPitch) {
                    this.m_117386_().m_7695_(pose, buffer.m_6299_(ShaderCompat.eyes(GLOW)), 15728880, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, 1.0f);
                }
            });
        }

        @Override
        public ResourceLocation m_5478_(ArcaneSentinelEntity entity) {
            return TEXTURE;
        }

        @Override
        protected void m_7546_(ArcaneSentinelEntity entity, PoseStack pose, float partialTick) {
            // Scales the whole model by 1.35 on every axis.
            pose.m_85841_(1.35f, 1.35f, 1.35f);
        }

        @Override
        protected int m_6086_(ArcaneSentinelEntity entity, BlockPos pos) {
            // Keeps the parent's value but never lets it fall below 8.
            return Math.max(8, super.m_6086_(entity, pos));
        }

        @Override
        public void m_7392_(ArcaneSentinelEntity entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int light) {
            super.m_7392_(entity, yaw, partialTick, pose, buffer, light);
            float age = entity.f_19797_ + partialTick;
            boolean shielded = entity.shielded();
            // While shielded, 6 blocks circle at radius 1.3 and turn 9 degrees per tick; otherwise
            // 3 blocks circle at radius 1.1 and turn 4 degrees per tick.
            int count = shielded ? 6 : 3;
            float radius = shielded ? 1.3f : 1.1f;
            for (int i = 0; i < count; ++i) {
                // Blocks sit 360 / count degrees apart; at age 10 while shielded, the first is at
                // 90 degrees and the next at 150.
                float angle = age * (shielded ? 9.0f : 4.0f) + i * 360.0f / count;
                // The push and pop around each block keep transforms from piling up from one block
                // to the next.
                pose.m_85836_();
                pose.m_252880_(0.0f, 1.5f + Mth.m_14031_(age * 0.1f + i) * 0.15f, 0.0f);
                pose.m_252781_(Axis.f_252436_.m_252977_(angle));
                // Turning by angle about Axis.f_252436_ and then stepping out by radius puts each
                // block on a circle around the entity.
                pose.m_252880_(radius, 0.0f, 0.0f);
                pose.m_252781_(Axis.f_252529_.m_252977_(age * 6.0f));
                pose.m_252781_(Axis.f_252403_.m_252977_(45.0f));
                pose.m_85841_(0.22f, 0.22f, 0.22f);
                // After the 0.22 scale, this shift centres the unit block model on the pivot, so
                // the block spins about its middle.
                pose.m_252880_(-0.5f, -0.5f, -0.5f);
                Minecraft.m_91087_().m_91289_().m_110912_(Blocks.f_152490_.m_49966_(), pose, buffer, 15728880, OverlayTexture.f_118083_);
                pose.m_85849_();
            }
        }
    }
}
