/*
 * Draws a spinning item above each Mastery Table on every frame: a fixed idle item, or, while the
 * entity's progress is above zero, the item for the block named by ritualBlock. Time is the
 * world's game time plus the partial tick. The ritual fraction, progress divided by DURATION,
 * lifts the item up to 0.9 blocks higher and raises the spin from 1.5 to 19.5 degrees per tick.
 */
package com.ralsania.client;

import com.ralsania.mastery.Mastery;
import com.ralsania.mastery.MasteryTableBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Floats an item above the Mastery Table, slowly rotating; while a ritual runs
 * it shows the ritual's block instead.
 */
public class MasteryTableRenderer implements BlockEntityRenderer<MasteryTableBlockEntity> {

    public MasteryTableRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(MasteryTableBlockEntity table, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        // Without a world there is no game time to animate from, so nothing is drawn.
        if (table.m_58904_() == null) return;
        float time = table.m_58904_().m_46467_() + partial;
        boolean ritual = table.progress() > 0;
        // Ritual: full bright, rising and spinning faster as progress approaches 120.
        ItemStack stack = new ItemStack(Items.f_42690_);
        float ritualFraction = 0.0F;
        if (ritual) {
            Mastery.BlockInfo blk = Mastery.BLOCKS.get(table.ritualBlock());
            // An unknown ritual block id keeps the idle item but still gets the ritual motion and
            // light.
            if (blk != null) stack = new ItemStack(blk.block().get());
            // Capped at 1 so the partial tick cannot push the lift and spin past their maximum.
            ritualFraction = Math.min(1.0F, (table.progress() + partial) / MasteryTableBlockEntity.DURATION);
        }
        pose.m_85836_();
        // Centered on the block, 1.05 blocks up, with a gentle sine bob of plus or minus 0.05
        // blocks.
        pose.m_85837_(0.5, 1.05 + Mth.m_14031_(time * 0.07f) * 0.05 + ritualFraction * 0.9, 0.5);
        pose.m_252781_(Axis.f_252436_.m_252977_(time * (1.5f + ritualFraction * 18.0f)));
        pose.m_85841_(0.55f, 0.55f, 0.55f);
        // During a ritual, packed light 0xF000F0 (full block and sky light) replaces the world
        // light.
        Minecraft.m_91087_().m_91291_().m_269128_(
                stack, ItemDisplayContext.FIXED, ritual ? 0xF000F0 : light,
                OverlayTexture.f_118083_, pose, buffers, table.m_58904_(), 0);
        pose.m_85849_();
    }
}
