package com.ralsania.client;

import com.ralsania.ancestral.ModAncestral;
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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Item renderer that builds the staff from stretched block models, with the stored block floating
 * above it.
 */
public class AncestralStaffRenderer extends BlockEntityWithoutLevelRenderer {

    public AncestralStaffRenderer() {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    // Draws the block state stretched over a box given in pixel units (1/16 block).
    private static void box(PoseStack pose, MultiBufferSource buffer, BlockState s, int light,
                          float x0, float y0, float z0, float x1, float y1, float z1) {
        // Translating before scaling keeps the offset in unscaled pixels. The unit cube is then
        // stretched to the box size; for example, a width of 3 pixels becomes a scale of 3/16.
        pose.m_85836_();
        pose.m_252880_(x0 / 16.0F, y0 / 16.0F, z0 / 16.0F);
        pose.m_85841_((x1 - x0) / 16.0F, (y1 - y0) / 16.0F, (z1 - z0) / 16.0F);
        BlockBoxCache.render(pose, buffer, s, light, OverlayTexture.f_118083_);
        pose.m_85849_();
    }

    // A vertical column of width w centred on x = cx and depth d centred on z = 0,
    // running from y0 to y1.
    private static void col(PoseStack pose, MultiBufferSource buffer, BlockState s, int light,
                          float cx, float w, float y0, float y1, float d) {
        // Example: cx 0.2 with w 2.2 spans x from -0.9 to 1.3.
        box(pose, buffer, s, light, cx - w / 2.0F, y0, -d / 2.0F, cx + w / 2.0F, y1, d / 2.0F);
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext tc, PoseStack pose, MultiBufferSource buffer,
                         int light, int overlay) {
        BlockState wood = ModAncestral.STRIPPED_LOG.get().m_49966_();
        BlockState bark = ModAncestral.LOG.get().m_49966_();
        BlockState gold = Blocks.f_50074_.m_49966_();

        // Everything is drawn around the centre of the item's unit cube.
        pose.m_85836_();
        // All pixel coordinates below are relative to the cube centre. The model runs from about y
        // -17 to 22, so it extends past the unit cube.
        pose.m_252880_(0.5F, 0.5F, 0.5F);

        // Tapering gold tip at the lower end, slightly tilted.
        pose.m_85836_();
        // Only the tip is tilted. The pop restores the pose so the haft stays upright.
        pose.m_252781_(Axis.f_252403_.m_252977_(-6.0F));
        // The steps narrow from 3 to 2.2 to 1.2 while cx moves from 0 to 0.2 to 0.4, so the point
        // leans off centre.
        col(pose, buffer, gold, light, 0.0F, 3.0F, -13.5F, -12.0F, 3.0F);   // 3-wide bevel step
        col(pose, buffer, gold, light, 0.2F, 2.2F, -15.5F, -13.5F, 2.2F);
        col(pose, buffer, gold, light, 0.4F, 1.2F, -17.0F, -15.5F, 1.2F);
        pose.m_85849_();

        // Vertical haft: stripped wood sections, gold bands and a bark grip.
        col(pose, buffer, wood, light, 0.0F, 2.0F, -12.0F, -3.5F, 2.0F);
        // The bands are wider than the wood and bark and cover the joints at y -3.5/-3 and 3/4.
        col(pose, buffer, gold, light, 0.0F, 3.2F, -4.0F, -3.0F, 3.2F);
        col(pose, buffer, bark, light, 0.0F, 3.0F, -3.0F, 3.0F, 3.0F);
        col(pose, buffer, gold, light, 0.0F, 3.2F, 3.0F, 4.0F, 3.2F);
        col(pose, buffer, wood, light, 0.0F, 2.0F, 4.0F, 12.0F, 2.0F);
        // Angled bark crosspiece with a gold end cap.
        pose.m_85836_();
        // 0.8125 blocks is 13 pixels. The crosspiece's y range of -1 to 1 fills the gap between
        // the haft top at 12 and the upper shaft at 14.
        pose.m_252880_(0.0F, 0.8125F, 0.0F);
        pose.m_252781_(Axis.f_252403_.m_252977_(-7.0F));
        box(pose, buffer, bark, light, -3.0F, -1.0F, -2.0F, 6.5F, 1.0F, 2.0F);
        box(pose, buffer, gold, light, -3.2F, -1.2F, -2.1F, -2.2F, 1.2F, 2.1F);
        pose.m_85849_();

        // Upper shaft, offset to the left, topped by an angled bark branch.
        col(pose, buffer, wood, light, -1.6F, 2.0F, 14.0F, 20.0F, 2.0F);
        pose.m_85836_();
        // 1.3125 blocks is 21 pixels. With y from -1 to 1.4 the branch runs from 20 to 22.4,
        // starting at the top of the upper shaft.
        pose.m_252880_(-0.1F, 1.3125F, 0.0F);
        pose.m_252781_(Axis.f_252403_.m_252977_(-5.0F));
        box(pose, buffer, bark, light, -2.6F, -1.0F, -1.6F, 7.5F, 1.4F, 1.6F);
        box(pose, buffer, bark, light, -2.6F, -2.8F, -1.6F, -0.4F, -1.0F, 1.6F);
        // Gold cap at the branch end
        box(pose, buffer, gold, light, 6.5F, -1.2F, -1.7F, 7.7F, 1.6F, 1.7F);
        pose.m_85849_();

        // Thin column near the branch end
        col(pose, buffer, Blocks.f_50184_.m_49966_(), light, 3.2F, 0.8F, 18.3F, 20.2F, 0.8F);

        // Stored block floating and spinning above the top; a placeholder block
        // is drawn small when none is stored.
        ItemStack block = AncestralStaffItem.getBlock(stack);
        float spin = FireBlockRenderer.spinDegrees();
        // In the GUI there is no bob, so the icon stays still. Elsewhere the block moves by up to
        // 0.3 pixels, driven by wall-clock time.
        float bob = (tc == ItemDisplayContext.GUI) ? 0.0F
                : Mth.m_14031_(Util.m_137550_() / 300.0F) * 0.3F;
        pose.m_85836_();
        pose.m_252880_(0.2F, (16.0F + bob) / 16.0F, 0.0F);
        pose.m_252781_(Axis.f_252436_.m_252977_(spin));
        // 0.28125 is 4.5/16, so the block is drawn 4.5 pixels wide. The -0.5 translation that
        // follows makes it spin about its own centre.
        float s = 0.28125F;
        pose.m_85841_(s, s, s);
        pose.m_252880_(-0.5F, -0.5F, -0.5F);
        // Only FloatingBlock items provide display states. An empty slot or any other stored item
        // falls back to the small placeholder.
        if (!block.m_41619_() && block.m_41720_() instanceof FloatingBlock fb) {
            Minecraft.m_91087_().m_91289_().m_110912_(fb.displayState(block),
                    pose, buffer, 0xF000F0, overlay);
            PurpleSculkClient.shades(pose, buffer, block, 0xF000F0);
            // A stored Sun also gets its aura, except in the GUI
            if (fb instanceof SunBlockItem && tc != ItemDisplayContext.GUI) {
                TrueBlockFx.aura(pose, buffer, 0xFFC830, Util.m_137550_() / 50.0F, 0.9F);
            }
            BlockState inner = fb.innerState(block);
            if (inner != null) {
                // The inner state is drawn at a quarter of the size, centred inside the stored
                // block.
                pose.m_252880_(0.5F, 0.5F, 0.5F);
                pose.m_85841_(0.25F, 0.25F, 0.25F);
                pose.m_252880_(-0.5F, -0.5F, -0.5F);
                Minecraft.m_91087_().m_91289_().m_110912_(inner,
                        pose, buffer, 0xF000F0, overlay);
            }
        } else {
            // Translating by 0.3 and scaling by 0.4 puts the placeholder at 0.3 to 0.7, centred in
            // the same space.
            pose.m_252880_(0.3F, 0.3F, 0.3F);
            pose.m_85841_(0.4F, 0.4F, 0.4F);
            Minecraft.m_91087_().m_91289_().m_110912_(Blocks.f_50203_.m_49966_(),
                    pose, buffer, 0xF000F0, overlay);
        }
        // This pop matches the push at 312 and discards the inner-block transforms. The next pop
        // matches the push at 267.
        pose.m_85849_();

        pose.m_85849_();
    }

    /** Model location of the staff's base item model. */
    public static final ResourceLocation BASE_MODEL =
            new ResourceLocation("ralsania", "item/ancestral_staff_base");
}
