package com.ralsania.client;

import com.ralsania.item.CorruptedBlocks;
import com.ralsania.item.FloatingBlock;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Renders Fire Block items: a spinning, bobbing block model, with an optional
 * aura and a small inner block spinning inside.
 */
public class FireBlockRenderer extends BlockEntityWithoutLevelRenderer {

    public FireBlockRenderer() {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    /** One full turn every 4 seconds. */
    public static float spinDegrees() {
        // The modulo keeps the fraction in [0, 1), so the angle wraps from just under 360 back to
        // 0. For example, a clock value of 5000 gives 1000 / 4000 × 360 = 90 degrees.
        return (Util.m_137550_() % 4000L) / 4000.0F * 360.0F;
    }

    /** The spin turned {@code rate} times as fast, wrapped after scaling so the angle never jumps. */
    public static float spinDegrees(double rate) {
        return (float) (Util.m_137550_() / 4000.0 * 360.0 * rate % 360.0);
    }

    /** Slow vertical bob. */
    public static float bob() {
        return Mth.m_14031_(Util.m_137550_() / 350.0F) * 0.03F;
    }

    /** Held-item bob: a touch livelier, off-phase from the ground bob. */
    public static float handBob() {
        return Mth.m_14031_(Util.m_137550_() / 260.0F + 1.9F) * 0.011F;
    }

    /** Full-bright, except corrupted blocks, which flicker between light levels 3 and 9. */
    public static int light(ItemStack stack) {
        if (!CorruptedBlocks.is(stack)) {
            // Packs level 15 into both halves of the light value: 15 << 20 | 15 << 4 = 15728880,
            // the same full-bright constant the firefly jar uses.
            return 15 << 20 | 15 << 4;
        }
        // Rounds 3 times the wave term around a base of 6, so the level is always a whole number.
        // A term at ±1 gives the extremes 3 and 9.
        int l = 6 + Math.round(3 * Mth.m_14031_(Util.m_137550_() / 400.0F));
        return LightTexture.m_109885_(l, l);
    }

    /** Tinted overlay for corrupted blocks. */
    public static int overlay(ItemStack stack) {
        return CorruptedBlocks.is(stack) ? OverlayTexture.m_118093_(0, 3) : OverlayTexture.f_118083_;
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext ctx, PoseStack pose,
                          MultiBufferSource buffer, int light, int overlay) {
        // Only corrupted stacks replace the caller's overlay. Other stacks pass the incoming
        // overlay through unchanged.
        if (CorruptedBlocks.is(stack)) overlay = overlay(stack);
        boolean gui = ctx == ItemDisplayContext.GUI;
        float t = Util.m_137550_() / 1000.0F;
        // Items that are not a FloatingBlock fall back to a fixed default block state, so
        // something is always drawn.
        BlockState state = stack.m_41720_() instanceof FloatingBlock fb
                ? fb.displayState(stack) : Blocks.f_50450_.m_49966_();

        // This push is matched by the final pop. The inner block has its own push/pop pair inside
        // it, so the stack comes out balanced.
        pose.m_85836_();
        // Centre the 1-block model; it bobs and tumbles everywhere except in the GUI.
        pose.m_252880_(0.5F, 0.5F + (gui ? 0.0F : bob()), 0.5F);
        if (!gui) {
            // Lively Fire Block tumble: it lolls and breathes as it spins, rather than
            // rigidly turning like a turntable.
            pose.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14031_(t * 1.3F) * 10.0F));
            pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14089_(t * 1.1F) * 8.0F));
            float breathe = 1.0F + Mth.m_14031_(t * 2.2F) * 0.035F;
            pose.m_85841_(breathe, breathe, breathe);
        }
        // The spin comes after the tilts in the stack, so it acts in the model's own frame. The
        // tumble therefore wobbles the spin axis instead of being spun round.
        pose.m_252781_(Axis.f_252436_.m_252977_(spinDegrees()));
        pose.m_252880_(-0.5F, -0.5F, -0.5F);
        // Lighting comes from light(stack), not from the light argument.
        Minecraft.m_91087_().m_91289_()
                .m_110912_(state, pose, buffer, light(stack), overlay);
        // Purple Sculk shading drawn over the block.
        PurpleSculkClient.shades(pose, buffer, stack, light(stack));
        // A True Block tumbles in a shimmer of its own colour.
        if (!gui && TrueBlockFx.active(Minecraft.m_91087_().f_91074_, stack))
            TrueBlockFx.aura(pose, buffer, TrueBlockFx.color(stack), Util.m_137550_() / 50.0F, 0.6F);

        // Inner block: a small copy spinning inside the shell, faster than the shell.
        if (stack.m_41720_() instanceof FloatingBlock fb && fb.innerState(stack) != null) {
            // Pushed inside the shell's transforms, so the inner block inherits the bob, tumble
            // and spin and adds its own rotations on top.
            pose.m_85836_();
            pose.m_252880_(0.5F, 0.5F, 0.5F);
            pose.m_252781_(Axis.f_252529_.m_252977_(spinDegrees(1.7)));
            pose.m_252781_(Axis.f_252403_.m_252977_(spinDegrees(2.3)));
            // A quarter-size copy, re-centred by the translates around it.
            pose.m_85841_(0.25F, 0.25F, 0.25F);
            pose.m_252880_(-0.5F, -0.5F, -0.5F);
            Minecraft.m_91087_().m_91289_()
                    .m_110912_(fb.innerState(stack), pose, buffer, 15 << 20 | 15 << 4, overlay);
            pose.m_85849_();
        }
        pose.m_85849_();
    }
}
