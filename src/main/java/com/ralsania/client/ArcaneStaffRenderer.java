/*
 * Draws a staff item entirely from scaled block models. box stretches one block state over a
 * region given in sixteenths, col centres such a region on an x offset, and prong stacks seven
 * columns into a horn mirrored by its sign. The render method builds the shaft and both prongs. It
 * then shows the held FloatingBlock spinning above the head, or an animated cube cluster when none
 * is held, and finally a tilted ring of blocks around the head.
 */
package com.ralsania.client;

import com.ralsania.item.AncestralStaffItem;
import com.ralsania.item.FloatingBlock;
import com.ralsania.voiddim.solar.SunBlockItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ArcaneStaffRenderer extends BlockEntityWithoutLevelRenderer {
    public ArcaneStaffRenderer() {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    /**
     * The entry is moved to the minimum corner and scaled by the extent, so what
     * BlockBoxCache.render draws in the unit cell fills the box. For the base piece (x -1..1, y
     * -19..-17.5, z -1..1) that is a move of (-0.0625, -1.1875, -0.0625) and a scale of (0.125,
     * 0.09375, 0.125).
     */
    private static void box(PoseStack ms, MultiBufferSource b, BlockState st, int l, float x0, float y0, float z0, float x1, float y1, float z1) {
        ms.m_85836_();
        ms.m_252880_(x0 / 16F, y0 / 16F, z0 / 16F);
        ms.m_85841_((x1 - x0) / 16F, (y1 - y0) / 16F, (z1 - z0) / 16F);
        BlockBoxCache.render(ms, b, st, l, OverlayTexture.f_118083_);
        ms.m_85849_();
    }

    private static void col(PoseStack ms, MultiBufferSource b, BlockState st, int l, float cx, float sx, float y0, float y1, float sz) {
        box(ms, b, st, l, cx - sx / 2F, y0, -sz / 2F, cx + sx / 2F, y1, sz / 2F);
    }

    /**
     * Each seg row is {x offset, y from, y to, size}, with size used for both width and depth.
     * With s = -1 the fourth row sits at x = -2.9, from y 18.5 to 21, 1.2 square. Only the last
     * row is gold.
     */
    private static void prong(PoseStack ms, MultiBufferSource b, BlockState wood, BlockState gold, int l, float s) {
        float[][] seg = {{0.5F, 12F, 14F, 1.6F},
                {1.4F, 14F, 16F, 1.4F},
                {2.6F, 16F, 18.5F, 1.3F},
                {2.9F, 18.5F, 21F, 1.2F},
                {2.3F, 21F, 23F, 1.1F},
                {1.3F, 23F, 25F, 1.0F},
                {0.6F, 25F, 26.5F, 0.8F}};
        for (int i = 0; i < seg.length; i++) {
            float[] g = seg[i];
            col(ms, b, i == seg.length - 1 ? gold : wood, l, s * g[0], g[3], g[1], g[2], g[3]);
        }
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext mode, PoseStack ms, MultiBufferSource b, int l, int ov) {
        BlockState wood = Blocks.f_50004_.m_49966_(), dark = Blocks.f_50009_.m_49966_(),
                gold = Blocks.f_50075_.m_49966_(), obs = Blocks.f_50721_.m_49966_();
        float age = Util.m_137550_() / 50.0F;
        ms.m_85836_();
        // Shifting to the unit cell's centre puts the staff's axis at x = z = 0 in col's
        // coordinates.
        ms.m_252880_(0.5F, 0.5F, 0.5F);

        col(ms, b, obs, l, 0, 2.0F, -19.0F, -17.5F, 2.0F);
        col(ms, b, gold, l, 0, 1.6F, -17.5F, -16.5F, 1.6F);
        col(ms, b, dark, l, 0, 1.6F, -16.5F, -3.0F, 1.6F);
        col(ms, b, obs, l, 0, 2.2F, -3.5F, -2.8F, 2.2F);
        col(ms, b, wood, l, 0, 2.2F, -2.8F, 2.8F, 2.2F);
        col(ms, b, obs, l, 0, 2.2F, 2.8F, 3.5F, 2.2F);
        col(ms, b, dark, l, 0, 1.6F, 3.0F, 11.0F, 1.6F);
        col(ms, b, wood, l, 0, 2.6F, 10.5F, 12.5F, 2.6F);
        prong(ms, b, wood, gold, l, 1);
        prong(ms, b, wood, gold, l, -1);

        ItemStack held = AncestralStaffItem.getBlock(stack);
        // Needs a non-empty stack whose item is a FloatingBlock; any other stack falls through to
        // the cube cluster.
        if (!held.m_41619_() && held.m_41720_() instanceof FloatingBlock fb) {
            ms.m_85836_();
            // 1.21875 is 19.5 sixteenths, the head height shared by the held block, the cluster
            // and the ring.
            ms.m_252880_(0, 1.21875F, 0);
            ms.m_252781_(Axis.f_252436_.m_252977_(age * 2.0F));
            ms.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14031_(age * 0.05F) * 8.0F));
            // sz sizes the unit block to about 4.4 sixteenths, varying by 0.2 with age. The -0.5
            // move after scaling centres the block on the head.
            float sz = (4.4F + 0.2F * Mth.m_14031_(age * 0.1F)) / 16.0F;
            ms.m_85841_(sz, sz, sz);
            ms.m_252880_(-0.5F, -0.5F, -0.5F);
            // The held block and its shades get the constant 0xF000F0 in place of the incoming l.
            Minecraft.m_91087_().m_91289_().m_110912_(fb.displayState(held), ms, b, 0xF000F0, ov);
            PurpleSculkClient.shades(ms, b, held, 0xF000F0);
            if (fb instanceof SunBlockItem && mode != ItemDisplayContext.GUI) {TrueBlockFx.aura(ms, b, 0xFFC830, Util.m_137550_() / 50.0F, 0.9F);}
            ms.m_85849_();
        } else {
            ms.m_85836_();
            ms.m_252880_(0, 1.21875F, 0);
            float p = 0.5F + 0.5F * Mth.m_14031_(age * 0.1F);
            for (int r = 0; r < 3; r++) {
                ms.m_85836_();
                ms.m_252781_(Axis.f_252436_.m_252977_(age * 2.0F + r * 30.0F));
                ms.m_252781_(Axis.f_252529_.m_252977_(r * 45.0F));
                box(ms, b, Blocks.f_50211_.m_49966_(), 0xF000F0, -2.3F, -2.3F, -2.3F, 2.3F, 2.3F, 2.3F);
                ms.m_85849_();
            }
            // c grows 0.3 per unit of p; p = 0.5 gives c = 1.35, a cube 2.7 sixteenths wide. It
            // sits between the three 4.6-wide rotating cubes and the fixed 1.2-wide core.
            float c = 1.2F + 0.3F * p;
            box(ms, b, Blocks.f_50203_.m_49966_(), 0xF000F0, -c, -c, -c, c, c, c);
            box(ms, b, Blocks.f_50386_.m_49966_(), 0xF000F0, -0.6F, -0.6F, -0.6F, 0.6F, 0.6F, 0.6F);
            ms.m_85849_();
        }

        ms.m_85836_();
        ms.m_252880_(0, 1.21875F, 0);
        ms.m_252781_(Axis.f_252403_.m_252977_(-8.0F));
        ms.m_252781_(Axis.f_252529_.m_252977_(12.0F));
        // Each slot is 360/22 ≈ 16.4 degrees. Skipping two slots leaves 20 pieces, and gold marks
        // slots 8 and 11 on either side of the gap.
        int runes = 22;
        float R = 5.6F;
        for (int i = 0; i < runes; i++) {
            // Leave a gap in the ring at pieces 9 and 10
            if (i >= 9 && i <= 10) {continue;}
            float y = 360.0F * i / runes;
            ms.m_85836_();
            ms.m_252781_(Axis.f_252436_.m_252977_(y));
            // Each piece spans R ± 0.5 along the rotated x axis, 0.9 high and 1.7 across.
            box(ms, b, (i == 8 || i == 11) ? gold : obs, l, R - 0.50F, -0.45F, -0.85F, R + 0.50F, 0.45F, 0.85F);
            ms.m_85849_();
        }
        ms.m_85849_();

        // Closes the entry opened after reading age, returning ms to its incoming state.
        ms.m_85849_();
    }
}
