/*
 * Each frame this draws the jar's fireflies from world time plus the partial tick alone, so the
 * block entity needs no stored animation state and the motion stays smooth between ticks. The
 * jar's packed block position seeds each firefly's phase and blink, so a given jar always looks
 * the same. The static subscriber on the mod bus registers the constructor as the renderer factory
 * for the jar block entity type.
 */
package com.ralsania.client;

import com.ralsania.wildlife.FireflyEntity;
import com.ralsania.wildlife.FireflyJarBlock;
import com.ralsania.wildlife.ModWildlife;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Renders the fireflies inside a firefly jar: four small fireflies drifting on
 * deterministic orbits seeded by the jar's position, blinking with
 * {@code FireflyEntity.glow}.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class FireflyJarRenderer implements BlockEntityRenderer<FireflyJarBlock.FireflyJarBlockEntity> {

    /**
     * The context is ignored; the renderer keeps no fields, so one instance can serve every jar.
     */
    public FireflyJarRenderer(BlockEntityRendererProvider.Context ctx) {}

    @SubscribeEvent
    public static void registerJarRenderer(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer((BlockEntityType) ModWildlife.FIREFLY_JAR_BE.get(), FireflyJarRenderer::new);
    }

    /**
     * Block states used only as the look of the boxes drawn by VoidMobRenderers.box: the body, the
     * lit tail and the unlit tail.
     */
    private static final BlockState BODY = Blocks.f_50505_.m_49966_();
    private static final BlockState LIGHT = Blocks.f_220859_.m_49966_();
    private static final BlockState DIM = Blocks.f_50292_.m_49966_();
    private static final int FLIES = 4;

    @Override
    public void m_6922_(FireflyJarBlock.FireflyJarBlockEntity be, float partialTick,
                        PoseStack ps, MultiBufferSource buf, int light, int overlay) {
        Level level = be.m_58904_();
        // Without a level there is no game time to animate from, so nothing is drawn.
        if (level == null) return;
        float age = level.m_46467_() + partialTick;
        long seed = be.m_58899_().m_121878_();
        for (int i = 0; i < FLIES; i++) {
            // Masking with 1023 keeps the value in 0..1023 even for a negative seed, then it is
            // scaled to 0..2π; for example, seed 0 gives 0 for i=0 and 977/1023·2π ≈ 6.0 for i=1.
            float ph = ((seed * 31 + i * 977) & 1023) / 1023.0F * 6.2831855F;
            // Speeds of 0.6, 0.77, 0.94 and 1.11 keep the four fireflies out of step.
            float sp = 0.6F + i * 0.17F;
            // Each firefly wanders on overlapping sine orbits inside the jar.
            float x = 0.5F + Mth.m_14031_(age * 0.09F * sp + ph) * 0.13F + Mth.m_14031_(age * 0.23F * sp + ph * 2) * 0.05F;
            float z = 0.5F + Mth.m_14089_(age * 0.08F * sp + ph * 1.3F) * 0.13F + Mth.m_14089_(age * 0.19F * sp + ph) * 0.05F;
            // The sine amplitudes add up to 0.18, so x and z stay within 0.32..0.68 and y within
            // 0.11..0.47.
            float y = 0.29F + Mth.m_14031_(age * 0.06F * sp + ph * 0.7F) * 0.16F + Mth.m_14031_(age * 0.31F + ph) * 0.02F;
            // XOR with i·7919 gives each firefly its own blink seed; the long is truncated to int.
            float glow = FireflyEntity.glow((int) (seed ^ (i * 7919L)), age);

            ps.m_85836_();
            ps.m_252880_(x, y, z);
            ps.m_252781_(Axis.f_252436_.m_252961_(age * 0.09F * sp + ph));
            ps.m_85841_(1.7F, 1.7F, 1.7F);
            // Body plus a tail lamp that grows and lights up with the glow.
            VoidMobRenderers.box(ps, buf, BODY, light, -0.012F, -0.012F, -0.02F, 0.012F, 0.012F, 0.02F);
            // As glow goes from 0 to 1, the tail half-size grows from 0.012 to 0.032.
            float s = 0.012F + 0.020F * glow;
            // 15728880 equals 15<<20 | 15<<4, full brightness; below 0.35 glow the tail takes the
            // jar's own light.
            VoidMobRenderers.box(ps, buf, glow > 0.35F ? LIGHT : DIM, glow > 0.35F ? 15728880 : light,
                    -s, -s, -0.02F - s * 2.0F, s, s, -0.02F);
            // A larger halo is added only when glow is above 0.6, with a half-size of up to 0.05.
            if (glow > 0.60F) {
                float h = 0.050F * glow;
                VoidMobRenderers.box(ps, buf, LIGHT, 15728880, -h, -h, -0.03F - h, h, h, -0.03F + h);
            }
            // Two flapping wings.
            float flap = Mth.m_14031_(age * 2.6F + i) * 0.7F;
            for (float side : new float[]{-1, 1}) {
                ps.m_85836_();
                ps.m_252880_(side * 0.008F, 0.012F, 0.0F);
                // The wing angle swings by up to ±0.7 radians around a 0.35 radian rest tilt; side
                // mirrors it for the second wing.
                ps.m_252781_(Axis.f_252403_.m_252961_(side * (0.35F + flap)));
                VoidMobRenderers.box(ps, buf, Blocks.f_50147_.m_49966_(), light,
                        side > 0 ? 0.0F : -0.030F, 0.0F, -0.012F, side > 0 ? 0.030F : 0.0F, 0.002F, 0.016F);
                ps.m_85849_();
            }
            // Matches the push at the start of the loop, so the next firefly starts from the jar's
            // own transform.
            ps.m_85849_();
        }
    }
}
