/*
 * Registers client renderers for three wildlife entities and draws each one every frame as posed
 * boxes. A mod-bus listener binds each entity type from ModWildlife to its renderer constructor.
 * Each renderer's m_7392_ override builds its pose from walk values, tick age plus partial tick
 * and, for the golem, its attack counter. It then calls the inherited m_7392_ once its m_85836_
 * and m_85849_ calls are balanced. The capybara draws textured faces from one image through
 * SkinBox, while the firefly and golem draw whole block states through VoidMobRenderers.box.
 */
package com.ralsania.client;

import com.ralsania.wildlife.CapybaraEntity;
import com.ralsania.wildlife.FireflyEntity;
import com.ralsania.wildlife.ModWildlife;
import com.ralsania.wildlife.MossGolemEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Renderers for the wildlife mobs, each built from boxes posed in code.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class WildlifeRenderers {
    private WildlifeRenderers() {}

    /**
     * The class annotation puts this on the mod bus and only on the client. Each call pairs one
     * entity type with its renderer's constructor reference.
     */
    @SubscribeEvent
    public static void registerWildlifeRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModWildlife.CAPYBARA.get(), CapybaraRenderer::new);
        event.registerEntityRenderer(ModWildlife.FIREFLY.get(), FireflyRenderer::new);
        event.registerEntityRenderer(ModWildlife.MOSS_GOLEM.get(), MossGolemRenderer::new);
    }

    /** Swap to the hurt-tint block while the entity is hurt, otherwise keep the normal one. */
    private static BlockState hurtTint(LivingEntity e, BlockState normal) {
        // This is private, and only MossGolemRenderer calls it. Any positive f_20916_ picks the
        // default state of Blocks.f_50301_, while zero or less returns normal unchanged.
        return e.f_20916_ > 0 ? Blocks.f_50301_.m_49966_() : normal;
    }

    /* ── capybara ──────────────────────────────────────────────────── */
    public static class CapybaraRenderer extends VoidMobRenderers.BlockMobRenderer<CapybaraEntity> {
        private static final ResourceLocation TEX =
                new ResourceLocation("ralsania", "textures/entity/capybara.png");
        /**
         * Each skin starts with one tile on every face and then overrides single faces. All tiles
         * share the second argument 4 and differ only in the first.
         */
        private static final SkinBox.Skin BODY = SkinBox.Skin.all(SkinBox.tile(0, 4)).top(SkinBox.tile(1, 4))
                .bottom(SkinBox.tile(2, 4)).back(SkinBox.tile(9, 4));
        private static final SkinBox.Skin BACK = SkinBox.Skin.all(SkinBox.tile(1, 4));
        private static final SkinBox.Skin HEAD = SkinBox.Skin.all(SkinBox.tile(3, 4)).top(SkinBox.tile(8, 4))
                .bottom(SkinBox.tile(2, 4)).front(SkinBox.tile(0, 4)).back(SkinBox.tile(0, 4));
        private static final SkinBox.Skin SNOUT = SkinBox.Skin.all(SkinBox.tile(5, 4)).front(SkinBox.tile(4, 4))
                .top(SkinBox.tile(8, 4)).bottom(SkinBox.tile(2, 4));
        private static final SkinBox.Skin LEG = SkinBox.Skin.all(SkinBox.tile(6, 4)).bottom(SkinBox.tile(7, 4));
        private static final SkinBox.Skin EAR = SkinBox.Skin.all(SkinBox.tile(7, 4));

        public CapybaraRenderer(EntityRendererProvider.Context context) { super(context, 0.5F); }

        @Override
        public ResourceLocation m_5478_(CapybaraEntity e) { return TEX; }

        @Override
        public void m_7392_(CapybaraEntity e, float yaw, float partial,
                            PoseStack pose, MultiBufferSource buffer, int light) {
            float walk = e.f_267362_.m_267590_(partial);
            // Speed is capped at 1, so leg swing tops out at 25 and the walking part of the bob
            // tops out at 0.03.
            float speed = Math.min(1.0F, e.f_267362_.m_267711_(partial));
            float age = e.f_19797_ + partial;
            VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(TEX));
            int ov = SkinBox.overlay(e);
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(-yaw(e, partial)));
            // When m_6162_ is true, every part drawn after this (legs, body, back, head) is scaled
            // to 0.55.
            if (e.m_6162_()) pose.m_85841_(0.55F, 0.55F, 0.55F);
            // pot-belly waddle
            float bob = Math.abs(Mth.m_14031_(walk * 0.6F)) * 0.03F * speed + Mth.m_14031_(age * 0.08F) * 0.008F;

            // Legs 0 and 1 sit at the front (z 0.26) and legs 2 and 3 at the back (z -0.24),
            // alternating x -0.2 and 0.2. Legs 0 and 3 use phase 0 while legs 1 and 2 are offset
            // by pi, so diagonal pairs move together: front-left with back-right.
            for (int i = 0; i < 4; i++) {
                float sx = (i % 2 == 0 ? -1 : 1) * 0.2F;
                float sz = i < 2 ? 0.26F : -0.24F;
                float swing = Mth.m_14031_(walk * 0.6F + (i == 0 || i == 3 ? 0F : (float) Math.PI)) * 25F * speed;
                pose.m_85836_();
                pose.m_252880_(sx, 0.28F, sz);
                pose.m_252781_(Axis.f_252529_.m_252977_(swing));
                // The leg box hangs from its pivot at y 0.28 down to 0, so at rest the foot meets
                // the entity origin.
                SkinBox.box(pose, vc, LEG, light, ov, -0.07F, -0.28F, -0.07F, 0.07F, 0F, 0.07F);
                pose.m_85849_();
            }
            // The bob shift comes only after all four legs are drawn, so the feet stay put while
            // body, back and head rise and fall. Taking the absolute value of the sine gives two
            // lifts per sine period.
            pose.m_252880_(0F, bob, 0F);
            SkinBox.box(pose, vc, BODY, light, ov, -0.3F, 0.24F, -0.42F, 0.3F, 0.72F, 0.38F);
            // A strip 0.04 tall sits on the body's top face at y 0.72, inset slightly on x and z.
            SkinBox.box(pose, vc, BACK, light, ov, -0.26F, 0.72F, -0.36F, 0.26F, 0.76F, 0.32F);

            pose.m_85836_();
            // The head pivots at z 0.36. The head runs forward from z 0 to 0.28 and the snout
            // continues from 0.28 to 0.38, so both tilt together under the idle nod of amplitude
            // 3.
            pose.m_252880_(0F, 0.62F, 0.36F);
            pose.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14031_(age * 0.05F) * 3.0F));
            SkinBox.box(pose, vc, HEAD, light, ov, -0.2F, -0.14F, 0F, 0.2F, 0.18F, 0.28F);
            SkinBox.box(pose, vc, SNOUT, light, ov, -0.17F, -0.14F, 0.28F, 0.17F, 0.08F, 0.38F);
            // The two ears mirror each other, spanning x -0.2 to -0.12 and 0.12 to 0.2 on top of
            // the head.
            SkinBox.box(pose, vc, EAR, light, ov, -0.2F, 0.18F, 0.02F, -0.12F, 0.24F, 0.08F);
            SkinBox.box(pose, vc, EAR, light, ov, 0.12F, 0.18F, 0.02F, 0.2F, 0.24F, 0.08F);
            pose.m_85849_();
            pose.m_85849_();
            // This is reached after both closing m_85849_ calls, so the pushes and pops above are
            // balanced when the inherited m_7392_ runs.
            super.m_7392_(e, yaw, partial, pose, buffer, light);
        }
    }

    /* ── firefly ───────────────────────────────────────────────────── */
    public static class FireflyRenderer extends VoidMobRenderers.BlockMobRenderer<FireflyEntity> {
        /**
         * Parts are whole block states. LIGHT and DIM swap at glow 0.35.
         */
        private static final BlockState BODY = Blocks.f_50505_.m_49966_();
        private static final BlockState LIGHT = Blocks.f_220859_.m_49966_();
        private static final BlockState DIM = Blocks.f_50292_.m_49966_();
        private static final BlockState WING = Blocks.f_50147_.m_49966_();

        public FireflyRenderer(EntityRendererProvider.Context context) { super(context, 0F); }

        @Override
        public void m_7392_(FireflyEntity e, float yaw, float partial,
                            PoseStack pose, MultiBufferSource buffer, int light) {
            float age = e.f_19797_ + partial;
            // The entity's m_19879_ value and the age go into FireflyEntity.glow. The result sets
            // the light size and is tested against 0.35 and 0.6 below.
            float glow = FireflyEntity.glow(e.m_19879_(), age);
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(-yaw(e, partial)));
            // abdomen
            VoidMobRenderers.box(pose, buffer, BODY, light, -0.025F, 0.10F, -0.04F, 0.025F, 0.15F, 0.04F);
            // light block: grows with the glow, full-bright once lit
            float s = 0.035F + 0.04F * glow;
            // At glow 0, s is 0.035, and at glow 1 it is 0.075. The box is centred on x 0 and y
            // 0.125 but extends only backward, from z -0.04 to -0.04 minus 2s. Above 0.35, LIGHT
            // and the packed value 0x00F000F0 replace DIM and the passed light.
            VoidMobRenderers.box(pose, buffer, glow > 0.35F ? LIGHT : DIM,
                    glow > 0.35F ? 0x00F000F0 : light,
                    -s, 0.125F - s, -0.04F - s * 2F, s, 0.125F + s, -0.04F);
            // outer light shell only while brightly lit
            if (glow > 0.6F) {
                // At glow 1, h is 0.13, so the shell is a 0.26 cube centred at z -0.07, well
                // beyond the inner box's widest 0.15.
                float h = 0.13F * glow;
                VoidMobRenderers.box(pose, buffer, LIGHT, 0x00F000F0,
                        -h, 0.125F - h, -0.07F - h, h, 0.125F + h, -0.07F + h);
            }
            // wings: thin sheets flapping fast
            float flap = Mth.m_14031_(age * 2.6F) * 40F;
            for (float side : new float[]{-1F, 1F}) {
                pose.m_85836_();
                pose.m_252880_(side * 0.02F, 0.15F, 0F);
                // Flap spans -40 to 40, so each wing's roll sweeps from -20 to 60. Multiplying by
                // side mirrors the angle so both wings beat together.
                pose.m_252781_(Axis.f_252403_.m_252977_(side * (20F + flap)));
                // Each sheet extends outward from its pivot, x -0.08 to 0 on the left and 0 to
                // 0.08 on the right, and is only 0.005 thick.
                VoidMobRenderers.box(pose, buffer, WING, light,
                        side > 0 ? 0F : -0.08F, 0F, -0.03F, side > 0 ? 0.08F : 0F, 0.005F, 0.04F);
                pose.m_85849_();
            }
            pose.m_85849_();
            super.m_7392_(e, yaw, partial, pose, buffer, light);
        }
    }

    /* ── moss golem ──────────────────────────────────────────────────
     * Stone trunk, mossy shell with flowers, root legs,
     * slam arms that rise and drop on the attack anim. */
    public static class MossGolemRenderer extends VoidMobRenderers.BlockMobRenderer<MossGolemEntity> {
        private static final BlockState STONE = Blocks.f_50079_.m_49966_();
        private static final BlockState BRICK = Blocks.f_50223_.m_49966_();
        private static final BlockState MOSS = Blocks.f_152544_.m_49966_();
        private static final BlockState FLOWER = Blocks.f_152471_.m_49966_();
        private static final BlockState ROOT = Blocks.f_152549_.m_49966_();
        private static final BlockState EYE = Blocks.f_220860_.m_49966_();

        public MossGolemRenderer(EntityRendererProvider.Context context) { super(context, 1.0F); }

        @Override
        public void m_7392_(MossGolemEntity e, float yaw, float partial,
                            PoseStack pose, MultiBufferSource buffer, int light) {
            float walk = e.f_267362_.m_267590_(partial);
            float speed = Math.min(1.0F, e.f_267362_.m_267711_(partial));
            float age = e.f_19797_ + partial;
            // atk is the attack counter minus the partial tick, divided by 12, and slam turns it
            // into a triangle that peaks at 1. For atk values of 1, 0.75, 0.5 and 0.25, slam is 0,
            // 0.5, 1 and 0.5. When attackAnim is 0 or less, both are 0.
            float atk = e.attackAnim > 0 ? (e.attackAnim - partial) / 12F : 0F;
            float slam = atk > 0.5F ? (1F - atk) * 2F : atk * 2F; // up then down
            // Only the torso, head and fists use the tinted stone. Brick, moss, flowers, roots and
            // eyes keep their own blocks.
            BlockState stone = hurtTint(e, STONE);
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(-yaw(e, partial)));

            /* root legs (brick shaft with a root foot) */
            for (float side : new float[]{-1F, 1F}) {
                pose.m_85836_();
                pose.m_252880_(side * 0.32F, 0.8F, 0F);
                // The swing is side times the sine, so the two legs move in opposite phase with
                // amplitude 22 at full speed. The shaft hangs 0.8 from the hip down to the ground,
                // and the wider root foot covers its lowest 0.14.
                pose.m_252781_(Axis.f_252529_.m_252977_(side * Mth.m_14031_(walk * 0.45F) * 22F * speed));
                VoidMobRenderers.box(pose, buffer, BRICK, light, -0.2F, -0.8F, -0.2F, 0.2F, 0F, 0.2F);
                VoidMobRenderers.box(pose, buffer, ROOT, light, -0.22F, -0.8F, -0.24F, 0.22F, -0.66F, 0.24F);
                pose.m_85849_();
            }
            /* torso (barrel) */
            pose.m_252880_(0F, 0.8F, 0F);
            // The lean is 14, plus an idle swing of up to 1.5, plus up to 12 at the slam peak, so
            // at most 27.5.
            pose.m_252781_(Axis.f_252529_.m_252977_(14F + Mth.m_14031_(age * 0.05F) * 1.5F + slam * 12F));
            VoidMobRenderers.box(pose, buffer, stone, light, -0.55F, 0F, -0.35F, 0.55F, 1.15F, 0.35F);
            VoidMobRenderers.box(pose, buffer, MOSS, light, -0.6F, 1.0F, -0.4F, 0.6F, 1.22F, 0.4F);
            VoidMobRenderers.box(pose, buffer, FLOWER, light, -0.18F, 1.16F, -0.3F, 0.08F, 1.32F, -0.08F);
            VoidMobRenderers.box(pose, buffer, FLOWER, light, 0.22F, 1.18F, 0.06F, 0.42F, 1.3F, 0.26F);

            /* head */
            pose.m_85836_();
            pose.m_252880_(0F, 1.0F, 0.3F);
            VoidMobRenderers.box(pose, buffer, stone, light, -0.24F, -0.1F, -0.05F, 0.24F, 0.32F, 0.3F);
            VoidMobRenderers.box(pose, buffer, MOSS, light, -0.26F, 0.28F, -0.07F, 0.26F, 0.38F, 0.32F);
            // The eyes use the fixed 0x00F000F0 in place of light. They sit at z 0.29 to 0.31,
            // just past the head's front face at 0.3.
            VoidMobRenderers.box(pose, buffer, EYE, 0x00F000F0, -0.16F, 0.1F, 0.29F, -0.06F, 0.17F, 0.31F);
            VoidMobRenderers.box(pose, buffer, EYE, 0x00F000F0, 0.06F, 0.1F, 0.29F, 0.16F, 0.17F, 0.31F);
            pose.m_85849_();

            /* slam arms — heavy, rise and drop */
            for (float side : new float[]{-1F, 1F}) {
                pose.m_85836_();
                pose.m_252880_(side * 0.66F, 1.0F, 0F);
                // Arms use -side where legs use side, so each arm swings against the leg on its
                // side, with amplitude 18. Slam subtracts up to 150 from both arms at once; slam 1
                // adds -150 to each.
                float rx = -side * Mth.m_14031_(walk * 0.45F) * 18F * speed - slam * 150F;
                pose.m_252781_(Axis.f_252529_.m_252977_(rx));
                // This gives a small outward splay of 6, mirrored per side.
                pose.m_252781_(Axis.f_252403_.m_252977_(side * 6F));
                // The brick shaft runs from 0.1 down to -1.25, the tinted stone fist overlaps it
                // from -1.2 to -1.55, and a moss cap surrounds the shoulder.
                VoidMobRenderers.box(pose, buffer, BRICK, light, -0.17F, -1.25F, -0.17F, 0.17F, 0.1F, 0.17F);
                VoidMobRenderers.box(pose, buffer, stone, light, -0.24F, -1.55F, -0.24F, 0.24F, -1.2F, 0.24F);
                VoidMobRenderers.box(pose, buffer, MOSS, light, -0.19F, -0.2F, -0.19F, 0.19F, 0.12F, 0.19F);
                pose.m_85849_();
            }
            pose.m_85849_();
            super.m_7392_(e, yaw, partial, pose, buffer, light);
        }
    }
}
