/*
 * Renders sword-type items in code. It picks a base item model by the stack's slime form or,
 * without slime, by sword type, and draws every render pass of it, with glint when the stack has
 * foil. It then adds at most one extra object. A stored slime tool becomes a spinning colored cube
 * pinned at a spot that depends on the tool form. Otherwise a stored floating block becomes a
 * spinning full-bright block, with an optional smaller inner block tumbling inside it. Each extra
 * draw has its own push and pop, so the caller's pose is left as it was.
 */
package com.ralsania.client;

import com.ralsania.item.FloatingBlock;
import com.ralsania.item.ManiliumSwordItem;
import com.ralsania.item.SlimeToolItem;
import com.ralsania.voiddim.solar.SolarSwordItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Item renderer for Manilium and Solar swords: draws the base item model and,
 * if present, the embedded slime cube or the stored floating block.
 */
public class ManiliumSwordRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Each location names an item model that modelFor can return and that is fetched from the
     * model manager on every render.
     */
    public static final ResourceLocation BASE_MODEL =
            new ResourceLocation("ralsania", "item/manilium_sword_base");
    public static final ResourceLocation PICKAXE_MODEL =
            new ResourceLocation("ralsania", "item/manilium_pickaxe_base");
    public static final ResourceLocation AXE_MODEL =
            new ResourceLocation("ralsania", "item/manilium_axe_base");
    public static final ResourceLocation SHOVEL_MODEL =
            new ResourceLocation("ralsania", "item/manilium_shovel_base");
    public static final ResourceLocation HOE_MODEL =
            new ResourceLocation("ralsania", "item/manilium_hoe_base");
    public static final ResourceLocation SOLAR_MODEL =
            new ResourceLocation("ralsania", "item/solar_sword_base");
    public static final ResourceLocation RADIANT_MODEL =
            new ResourceLocation("ralsania", "item/radiant_sword_base");

    /** Slime form = that tool's base model; no slime = the sword's own base model. */
    private static ResourceLocation modelFor(ItemStack stack) {
        // Without slime, a Solar sword picks radiant or plain Solar art, and any other stack falls
        // back to the Manilium sword base.
        if (!ManiliumSwordItem.hasSlime(stack)) {
            if (stack.m_41720_() instanceof SolarSwordItem solar) {
                return solar.radiant() ? RADIANT_MODEL : SOLAR_MODEL;
            }
            return BASE_MODEL;
        }
        // Slime forms other than the four tools, the sword form included, fall to the default and
        // keep the sword base.
        return switch (ManiliumSwordItem.slimeForm(stack)) {
            case PICKAXE -> PICKAXE_MODEL;
            case AXE -> AXE_MODEL;
            case SHOVEL -> SHOVEL_MODEL;
            case HOE -> HOE_MODEL;
            default -> BASE_MODEL;
        };
    }
    /** Position of the stored block on the item (in item units) and its scale. */
    private static final float GUARD_X = 0.34375F, GUARD_Y = 0.375F;
    /**
     * 0.16 item units is 2.56 of the item's 16 pixels; GUARD_X and GUARD_Y equal the sword slime
     * pin (5.5, 10) converted below, 5.5/16 = 0.34375 and 1 - 10/16 = 0.375.
     */
    private static final float BLOCK_SIZE = 0.16F;

    /**
     * Takes the client's block entity dispatcher and entity model set from the Minecraft instance,
     * which must therefore exist at construction time.
     */
    public ManiliumSwordRenderer() {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    /**
     * The display context is never read, so hand, GUI and ground views all use the same layout.
     */
    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
                           MultiBufferSource buffer, int light, int overlay) {
        Minecraft mc = Minecraft.m_91087_();
        // The base model is looked up by location on every render, not cached.
        BakedModel model = mc.m_91304_().getModel(modelFor(stack));
        // Each render pass, and each render type within it, gets its own vertex consumer; the
        // glint flag comes from the stack.
        for (BakedModel pass : model.getRenderPasses(stack, true)) {
            for (RenderType type : pass.getRenderTypes(stack, true)) {
                VertexConsumer vc = ItemRenderer.m_115222_(buffer, type, true, stack.m_41790_());
                mc.m_91291_().m_115189_(pass, stack, light, overlay, poseStack, vc);
            }
        }
        // The slime case is checked first and returns, so a stack holding a slime tool never draws
        // a floating block.
        ItemStack block = ManiliumSwordItem.getBlock(stack);
        // Embedded slime: a spinning cube in the slime's color, placed per tool form.
        if (block.m_41720_() instanceof SlimeToolItem) {
            // The push and its matching pop keep the transforms below out of the caller's pose.
            poseStack.m_85836_();
            float[] pin = switch (ManiliumSwordItem.slimeForm(stack)) {
                case PICKAXE -> new float[] { 10.5f, 5.5f };
                case AXE -> new float[] { 10.0f, 6.0f };
                case SHOVEL -> new float[] { 9.5f, 6.5f };
                case HOE -> new float[] { 11.0f, 5.0f };
                default -> new float[] { 5.5f, 10.0f }; // sword
            };
            // Pins are in pixels with y counted from the top: the pickaxe pin (10.5, 5.5) becomes
            // x 0.65625 and y 1 - 0.34375 = 0.65625, at mid depth 0.5.
            poseStack.m_252880_(pin[0] / 16.0f, 1.0f - pin[1] / 16.0f, 0.5f);
            // Tilted 45° about z, then spun about y by FireBlockRenderer's shared spin angle so it
            // turns in step with that animation.
            poseStack.m_252781_(Axis.f_252403_.m_252977_(45.0f));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(FireBlockRenderer.spinDegrees()));
            // 12/62.5 = 0.192 item units across.
            float s = 12.0f / 62.5f;
            poseStack.m_85841_(s, s, s);
            SlimeRenderer.drawSlimeCube(poseStack, buffer,
                    SlimeRenderer.color(block), light, overlay);
            poseStack.m_85849_();
            // Returning here skips the floating-block branch.
            return;
        }
        // Stored block: a spinning full-bright block, with its inner state
        // tumbling inside it on another axis.
        if (!block.m_41619_() && block.m_41720_() instanceof FloatingBlock fb) {
            poseStack.m_85836_();
            // Same pose order as the slime cube, plus a final -0.5 shift so the unit block's
            // center, not its corner, sits on the pin.
            poseStack.m_252880_(GUARD_X, GUARD_Y, 0.5f);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(45.0f));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(FireBlockRenderer.spinDegrees()));
            poseStack.m_85841_(BLOCK_SIZE, BLOCK_SIZE, BLOCK_SIZE);
            poseStack.m_252880_(-0.5f, -0.5f, -0.5f);
            // Drawn at packed light 0xF000F0, full block and sky light, whatever light was passed
            // in, so it stays bright in the dark.
            mc.m_91289_().m_110912_(fb.displayState(block), poseStack, buffer, 0xF000F0, overlay);
            PurpleSculkClient.shades(poseStack, buffer, block, 0xF000F0);
            BlockState inner = fb.innerState(block);
            // With no inner state, only the outer block is drawn.
            if (inner != null) {
                // Moves to the outer block's center, spins on x at spinDegrees(1.7), shrinks to a
                // quarter and re-centers, so the inner block is 0.25 × 0.16 = 0.04 item units wide
                // at the middle.
                poseStack.m_252880_(0.5f, 0.5f, 0.5f);
                poseStack.m_252781_(Axis.f_252529_.m_252977_(FireBlockRenderer.spinDegrees(1.7)));
                poseStack.m_85841_(0.25f, 0.25f, 0.25f);
                poseStack.m_252880_(-0.5f, -0.5f, -0.5f);
                mc.m_91289_().m_110912_(inner, poseStack, buffer, 0xF000F0, overlay);
            }
            // One pop undoes both blocks' transforms, since the inner ones were stacked on the
            // outer block's pose.
            poseStack.m_85849_();
        }
    }
}
