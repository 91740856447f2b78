/*
 * Binds custom mobs and projectiles to their client renderers. Three classes reuse the vanilla
 * zombie or piglin models and only swap in a texture built by the shared texture helper. The other
 * three draw the entity procedurally: void shots and void holes go through BlackHoleFx, and
 * emerald shards are built from stretched block models inside a TrueBlockFx aura. Those procedural
 * renderers report the texture atlas constant as their texture, and each of their render methods
 * pops every pose push it makes.
 */
package com.ralsania.client;

import com.ralsania.entity.EmeraldShardEntity;
import com.ralsania.entity.VoidHoleEntity;
import com.ralsania.entity.VoidProjectile;
import com.ralsania.entity.mob.NecromancerEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.PiglinRenderer;
import net.minecraft.client.renderer.entity.ZombieRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Client-side model/texture bindings for custom mobs. */
public final class MobRenderers {
    /**
     * There are no instances; the class only holds the nested renderers and the static helper.
     */
    private MobRenderers() {}

    // ---- texture helper shared by every custom-mob renderer ----
    public static ResourceLocation texture(String name) {
        // For example, "necromancer" gives ralsania:textures/entity/necromancer.png. The name
        // must be a valid resource path, or the constructor throws.
        return new ResourceLocation("ralsania", "textures/entity/" + name + ".png");
    }

    /** A zombie model wearing a custom skin. */
    public static class TexturedZombieRenderer extends ZombieRenderer {
        /**
         * The texture is resolved once in the constructor and returned for every zombie.
         */
        private final ResourceLocation texture;

        public TexturedZombieRenderer(EntityRendererProvider.Context ctx, String textureName) {
            super(ctx);
            this.texture = texture(textureName);
        }

        @Override
        public ResourceLocation m_5478_(Zombie zombie) {
            return texture;
        }
    }

    /** The Necromancer, normal or Fire Form — both are zombie-shaped, one
     *  texture each, picked from the entity's variant flag. */
    public static class NecromancerRenderer extends ZombieRenderer {
        private static final ResourceLocation NORMAL = texture("necromancer");
        private static final ResourceLocation FIRE = texture("necromancer_fire");

        public NecromancerRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public ResourceLocation m_5478_(Zombie zombie) {
            // Any zombie that is not a NecromancerEntity, or is one without the fire flag, gets
            // the normal skin.
            return zombie instanceof NecromancerEntity necro && necro.isFireVariant()
                    ? FIRE
                    : NORMAL;
        }
    }

    /** The Midas Piglin: the piglin model with its own skin. */
    public static class MidasPiglinRenderer extends PiglinRenderer {
        private static final ResourceLocation TEXTURE = texture("midas_piglin");

        public MidasPiglinRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, ModelLayers.f_171207_, ModelLayers.f_171156_,
                    ModelLayers.f_171157_, false);
        }

        @Override
        public ResourceLocation m_5478_(Mob mob) {
            return TEXTURE;
        }
    }

    /** Draws a void projectile as a small black hole.
     *
     *  @param <T> the concrete projectile type */
    public static class VoidShotRenderer<T extends Entity> extends EntityRenderer<T> {
        public VoidShotRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public void m_7392_(T entity, float yaw, float partialTicks, PoseStack poseStack,
                           MultiBufferSource buffer, int packedLight) {
            // Solar shots use the solar variant; everything else the void core.
            poseStack.m_85836_();
            // This lifts the core 0.15 above the entity's origin.
            poseStack.m_252880_(0.0F, 0.15F, 0.0F);
            // Only a VoidProjectile with its solar flag set gets the solar look; every other
            // entity type falls to the void core, and both are drawn at radius 0.14.
            if (entity instanceof VoidProjectile vp && vp.solar()) {
                BlackHoleFx.renderSolar(poseStack, buffer,
                        0.14F, entity.f_19797_ + partialTicks, 0.6F);
            } else {
                BlackHoleFx.render(poseStack, buffer, 0.14F,
                        entity.f_19797_ + partialTicks, 0.6F, BlackHoleFx.voidCore());
            }
            poseStack.m_85849_();
        }

        @Override
        public ResourceLocation m_5478_(T entity) {
            return TextureAtlas.f_118259_;
        }
    }

    /** A thrown emerald (or ice) shard: crossed, stretched blocks spinning in
     *  flight inside a glow aura, rendered full bright. */
    public static class EmeraldShardRenderer extends EntityRenderer<EmeraldShardEntity> {
        public EmeraldShardRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public void m_7392_(EmeraldShardEntity entity, float yaw,
                           float partialTicks, PoseStack poseStack,
                           MultiBufferSource buffer, int packedLight) {
            float age = entity.f_19797_ + partialTicks;
            // The shard grows linearly with age: at age 3 it is drawn at half its scale, and at
            // full size from tick 6.
            float s = entity.scale() * Math.min(1.0F, age / 6.0F); // swell in over 6 ticks
            // Yaw is interpolated with the rotation helper and pitch with the plain one, each from
            // its previous to its current value.
            float bodyYaw = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
            float pitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());

            // Ice shards and emerald shards render different blocks.
            BlockState shardBlock =
                    entity.isIce()
                            ? Blocks.f_50568_.m_49966_()
                            : Blocks.f_50268_.m_49966_();
            BlockRenderDispatcher blocks = Minecraft.m_91087_().m_91289_();
            var buf = buffer;
            int light = 15728880; // full bright
            int overlay = OverlayTexture.f_118083_;

            poseStack.m_85836_();
            poseStack.m_252781_(Axis.f_252436_.m_252977_(bodyYaw));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-pitch));
            // Order matters here. Yaw and pitch turn the shard to the entity's rotation first,
            // then the spin turns it about its own z axis, which the long dimensions below lie
            // along. It spins 14° per tick while hover is positive and 30° otherwise.
            poseStack.m_252781_(Axis.f_252403_.m_252977_(age * (entity.hover() > 0 ? 14.0F : 30.0F)));
            poseStack.m_85841_(s, s, s);

            // ---------- body: two layers of stretched blocks, the second turned 45° ----------
            // [x/y scale, z scale, z offset]
            float[][] shard = {
                    {0.42F, 1.30F, -0.35F},
                    {0.30F, 0.55F, +0.55F},
                    {0.16F, 0.40F, +0.95F},
                    {0.26F, 0.35F, -1.12F}
            };
            // The second pass repeats the four pieces turned 45° about z, so the two layers cross.
            for (int o = 0; o < 2; o++) {
                poseStack.m_85836_();
                poseStack.m_252781_(Axis.f_252403_.m_252977_(o * 45.0F));
                for (float[] p : shard) {
                    poseStack.m_85836_();
                    // Each piece is a unit block stretched and then re-centered on its z offset.
                    // The first, 0.42 wide and 1.30 long at z −0.35, spans −1.00 to 0.30 along the
                    // shard. The −0.5 shift after scaling centers the corner-origin block on that
                    // point.
                    poseStack.m_252880_(0.0F, 0.0F, p[2]);
                    poseStack.m_85841_(p[0], p[0], p[1]);
                    poseStack.m_252880_(-0.5F, -0.5F, -0.5F);
                    blocks.m_110912_(shardBlock, poseStack, buf, light, overlay);
                    poseStack.m_85849_();
                }
                poseStack.m_85849_();
            }

            // ---------- glow aura around the shard ----------
            poseStack.m_85836_();
            // The aura box is 0.6 × 0.6 × 2.4, centered by the −0.5 shift, and uses 0.55 instead
            // of 0.9 while hovering.
            poseStack.m_85841_(0.6F, 0.6F, 2.4F);
            poseStack.m_252880_(-0.5F, -0.5F, -0.5F);
            TrueBlockFx.aura(poseStack, buf, entity.isIce() ? 0x9FE8FF : 0x3CFF8C,
                    age, entity.hover() > 0 ? 0.55F : 0.9F);
            poseStack.m_85849_();

            // This closes the outer push made before the rotations.
            poseStack.m_85849_();
            super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
        }

        @Override
        public ResourceLocation m_5478_(EmeraldShardEntity entity) {
            return TextureAtlas.f_118259_;
        }
    }

    /** The black hole entity, drawn as a solar or void core that swells in
     *  and then pulses. */
    public static class VoidHoleRenderer extends EntityRenderer<VoidHoleEntity> {
        private final EntityRendererProvider.Context context;

        public VoidHoleRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
            this.context = ctx;
        }

        @Override
        public void m_7392_(VoidHoleEntity entity, float yaw, float partialTicks, PoseStack poseStack,
                           MultiBufferSource buffer, int packedLight) {
            poseStack.m_85836_();
            // The core is drawn 0.5 above the entity's position.
            poseStack.m_252880_(0.0F, 0.5F, 0.0F);

            float age = entity.f_19797_ + partialTicks;
            // Swell in over ~8 ticks, then a slow pulse.
            float swell = Math.min(1.0F, age / 8.0F);
            // pulse oscillates between 0.60 and 0.70 with a period of about 12.6 ticks (2π / 0.5).
            float pulse = 0.65F + 0.05F * (float) Math.sin(age * 0.5F);
            // A worked case at age 4 and scale 1: swell is 0.5, pulse is 0.65 + 0.05·sin 2 ≈
            // 0.695, and the radius is about 0.35. From age 8 on, only the pulse and the scale
            // change it.
            float radius = swell * pulse * entity.scale();

            if (entity.solar()) {
                BlackHoleFx.renderSolar(poseStack, buffer, radius, age, 1.0F);
            } else {
                BlackHoleFx.render(poseStack, buffer, radius, age, 1.0F,
                        BlackHoleFx.voidCore());
            }

            poseStack.m_85849_();
            super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
        }

        @Override
        public ResourceLocation m_5478_(VoidHoleEntity entity) {
            return TextureAtlas.f_118259_;
        }
    }

}
