package com.ralsania.client;

import com.ralsania.block.ArcanePedestalBlock;
import com.ralsania.block.PedestalBlockEntity;
import com.ralsania.item.TeleportCrystalItem;
import com.ralsania.voiddim.ReturnPedestalBlock;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.joml.Matrix4f;

/**
 * Renders the item resting on a Pedestal with the regular {@link ItemRenderer}, posed according to
 * what kind of item it is. A Return Pedestal always draws a portal instead; an Arcane Pedestal holding
 * a bound Teleport Crystal draws the portal as well as the crystal.
 */
public class PedestalRenderer implements BlockEntityRenderer<PedestalBlockEntity> {

    /** How an item should sit on the pedestal before it spins. */
    private enum Kind { SWORD, PLANTED, UPRIGHT, TRIDENT_3D, HOVER_UPRIGHT, OTHER }

    public PedestalRenderer(BlockEntityRendererProvider.Context context) {}

    private static Kind kindOf(ItemStack stack) {
        Item item = stack.m_41720_();
        ResourceLocation key = BuiltInRegistries.f_257033_.m_7981_(item);
        String path = key.m_135815_();
        // This exact item is tested before the name checks so it gets TRIDENT_3D even though its
        // path could match "trident" below.
        if (item == Items.f_42713_)
            return Kind.TRIDENT_3D;
        // Name checks run before the SwordItem test, so a spear that subclasses SwordItem still
        // hovers upright.
        if (path.contains("spear") || path.contains("trident"))
            return Kind.HOVER_UPRIGHT;
        if (item instanceof SwordItem || stack.m_204117_(ItemTags.f_271388_))
            return Kind.SWORD;
        if (item instanceof AxeItem || item instanceof PickaxeItem
                || stack.m_204117_(ItemTags.f_271207_) || stack.m_204117_(ItemTags.f_271360_))
            return Kind.PLANTED;
        if (item instanceof ShovelItem || stack.m_204117_(ItemTags.f_271138_)
                || path.contains("mace"))
            return Kind.UPRIGHT;
        return Kind.OTHER;
    }

    @Override
    public void m_6922_(PedestalBlockEntity be, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
            int light, int overlay) {
        ItemStack stack = be.getItem();
        // A Return Pedestal always draws the void portal, carried or not; an empty pedestal
        // otherwise draws nothing.
        if (be.m_58904_() != null && be.m_58900_().m_60734_() instanceof ReturnPedestalBlock) {
            portal(poseStack, buffer, be.m_58904_().m_46467_() + partialTick);
            return;
        }
        // A null level also means no game time, which every pose below needs.
        if (stack.m_41619_() || be.m_58904_() == null) return;
        BlockState blockState = be.m_58900_();
        // An ARCANE Pedestal holding a BOUND Teleport Crystal also draws its linked portal; the crystal
        // itself is still rendered below. Unlinked, only the item shows, so you can tell it apart.
        if (blockState.m_60734_() instanceof com.ralsania.block.ArcanePedestalBlock
                && TeleportCrystalItem.bound(stack)
                && !be.portalHidden()) {
            portal(poseStack, buffer, be.m_58904_().m_46467_() + partialTick);
        }
        ItemRenderer renderer = Minecraft.m_91087_().m_91291_();
        float time = be.m_58904_().m_46467_() + partialTick;
        // The packed position is narrowed to int; dropped high bits only change the render seed.
        int seed = (int) be.m_58899_().m_121878_();

        Kind kind = kindOf(stack);
        poseStack.m_85836_();
        // Arcane pedestals are taller, so the item is raised to sit on top of them.
        if (blockState.m_60734_() instanceof com.ralsania.block.ArcanePedestalBlock) {
            poseStack.m_85837_(0, 0.375, 0);
        }
        switch (kind) {
            case SWORD -> crossed(poseStack, buffer, light, stack, seed, be, 0.95, -135f, 1.1f);
            case PLANTED -> crossed(poseStack, buffer, light, stack, seed, be, 0.93, 45f, 1.1f);
            case UPRIGHT -> crossed(poseStack, buffer, light, stack, seed, be, 1.28, 45f, 1.1f);
            case HOVER_UPRIGHT -> crossed(poseStack, buffer, light, stack, seed, be,
                    1.55 + Mth.m_14031_(time / 12f) * 0.05, 45f, 1.5f);
            case TRIDENT_3D -> {
                float s = 0.8f;
                // With s = 0.8 the centre sits at 1.5 + 0.576 = 2.076, bobbing by up to 0.05.
                poseStack.m_85837_(0.5, 1.5 + 0.72 * s + Mth.m_14031_(time / 12f) * 0.05, 0.5);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(time * 1.5f));
                poseStack.m_85841_(s, s, s);
                IClientItemExtensions.of(stack).getCustomRenderer().m_108829_(stack,
                        ItemDisplayContext.NONE, poseStack, buffer, light, OverlayTexture.f_118083_);
            }
            default -> {
                poseStack.m_85837_(0.5, 0.95 + Mth.m_14031_(time / 10f) * 0.04, 0.5);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(time * 2f));
                poseStack.m_85841_(0.75f, 0.75f, 0.75f);
                renderer.m_269128_(stack, ItemDisplayContext.NONE, light,
                        OverlayTexture.f_118083_, poseStack, buffer, be.m_58904_(), seed);
            }
        }
        // Pops the push made before the arcane lift, undoing both the lift and the item pose.
        poseStack.m_85849_();
    }

    /**
     * A void portal over the pedestal: a glowing column rising from the pedestal to a camera-facing
     * ring with a halo, swirling layered discs with spiral arms, a flickering rim and a circle of runes.
     */
    private static void portal(PoseStack poseStack, MultiBufferSource buffer, float time) {
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110502_());
        Matrix4f m = poseStack.m_85850_().m_252922_();
        // Thin square beam from the pedestal top up to the ring, fading out toward the top.
        float w = 0.08f + 0.02f * Mth.m_14031_(time * 0.3f);
        float y0 = 0.9f;
        // Matches the ring's base height at 2.35, so the beam ends at the ring's centre.
        float y1 = 2.35f;
        // Each row is one side as two corners (ax, az, bx, bz), going round the square.
        float[][] faces = {{-w, -w, w, -w}, {w, -w, w, w}, {w, w, -w, w}, {-w, w, -w, -w}};
        for (float[] f : faces) {
            // Each side is emitted in both windings so it shows from either side.
            for (int pass = 0; pass < 2; pass++) {
                float ax = pass == 0 ? f[0] : f[2];
                float az = pass == 0 ? f[1] : f[3];
                float bx = pass == 0 ? f[2] : f[0];
                float bz = pass == 0 ? f[3] : f[1];
                vc.m_252986_(m, 0.5f + ax, y0, 0.5f + az).m_85950_(0.75f, 0.4f, 1.0f, 0.75f).m_5752_();
                vc.m_252986_(m, 0.5f + bx, y0, 0.5f + bz).m_85950_(0.75f, 0.4f, 1.0f, 0.75f).m_5752_();
                vc.m_252986_(m, 0.5f + bx, y1, 0.5f + bz).m_85950_(0.5f, 0.2f, 1.0f, 0.0f).m_5752_();
                vc.m_252986_(m, 0.5f + ax, y1, 0.5f + az).m_85950_(0.5f, 0.2f, 1.0f, 0.0f).m_5752_();
            }
        }

        // The ring itself, bobbing at the top of the beam and turned to face the camera.
        poseStack.m_85836_();
        poseStack.m_85837_(0.5, 2.35 + Mth.m_14031_(time * 0.08f) * 0.05, 0.5);
        // Applies the camera's rotation so the ring always faces the viewer.
        poseStack.m_252781_(Minecraft.m_91087_().f_91063_.m_109153_().m_253121_());
        float open = 0.95f + 0.05f * Mth.m_14031_(time * 0.15f);
        // The 1.25 on Y stretches the ring into an upright oval; open pulses between 0.90 and
        // 1.00.
        poseStack.m_85841_(open, open * 1.25f, open);
        float r0 = 0.62f;
        int n = 40;
        Matrix4f m1 = poseStack.m_85850_().m_252922_();

        // Soft halo band around the ring.
        float halo = r0 + 0.35f + 0.08f * Mth.m_14031_(time * 0.2f);
        for (int i = 0; i < n; i++) {
            // With n = 40 each segment spans 9 degrees.
            float a0 = i * 6.2831855f / n;
            float a1 = (i + 1) * 6.2831855f / n;
            quad(vc, m1, Mth.m_14089_(a0) * r0, Mth.m_14031_(a0) * r0, Mth.m_14089_(a1) * r0, Mth.m_14031_(a1) * r0,
                    Mth.m_14089_(a1) * halo, Mth.m_14031_(a1) * halo, Mth.m_14089_(a0) * halo, Mth.m_14031_(a0) * halo,
                    0.55f, 0.2f, 0.9f, 0.22f);
        }

        // Three shrinking discs spinning in alternating directions, each with four spiral arms.
        for (int layer = 0; layer < 3; layer++) {
            poseStack.m_85836_();
            // Each layer moves slightly further along -Z so the stacked discs do not share a
            // plane.
            poseStack.m_252880_(0.0f, 0.0f, -0.03f * layer);
            // Speeds in degrees per tick are -4, 3.5 and -7.2, so neighbouring layers turn in
            // opposite directions.
            poseStack.m_252781_(Axis.f_252403_.m_252977_(time * (layer % 2 == 0 ? -4.0f : 2.5f) * (1.0f + layer * 0.4f)));
            // Radii are 0.62, about 0.484 and about 0.347.
            float lr = r0 * (1.0f - layer * 0.22f);
            m1 = poseStack.m_85850_().m_252922_();
            for (int i = 0; i < n; i++) {
                float a0 = i * 6.2831855f / n;
                float a1 = (i + 1) * 6.2831855f / n;
                tri(vc, m1, 0.0f, 0.0f, Mth.m_14089_(a0) * lr, Mth.m_14031_(a0) * lr, Mth.m_14089_(a1) * lr,
                        Mth.m_14031_(a1) * lr, 0.05f, 0.0f, 0.15f, 0.7f, 0.4f, 0.1f, 0.85f, 0.3f);
            }
            for (int arm = 0; arm < 4; arm++) {
                float base = arm * 6.2831855f / 4.0f;
                // The arm stops one step short of the disc edge, so its widest segment stays
                // inside lr.
                for (float r = 0.04f; r < lr - 0.04f; r += 0.04f) {
                    // The angle grows by 7 radians per unit of radius, which curls the arm into a
                    // spiral.
                    float a0 = base + r * 7.0f;
                    float a1 = base + (r + 0.04f) * 7.0f;
                    float w1 = 0.02f + r * 0.07f;
                    // k runs from near 1 at the centre to near 0 at the edge, fading the arm
                    // outward.
                    float k = 1.0f - r / lr;
                    quad(vc, m1, Mth.m_14089_(a0) * (r - w1), Mth.m_14031_(a0) * (r - w1), Mth.m_14089_(a0) * (r + w1),
                            Mth.m_14031_(a0) * (r + w1), Mth.m_14089_(a1) * (r + 0.04f + w1),
                            Mth.m_14031_(a1) * (r + 0.04f + w1), Mth.m_14089_(a1) * (r + 0.04f - w1),
                            Mth.m_14031_(a1) * (r + 0.04f - w1), 0.7f + 0.3f * k, 0.35f + 0.5f * k, 1.0f,
                            0.25f + 0.35f * k);
                }
            }
            poseStack.m_85849_();
        }

        // Bright flickering rim just outside the discs.
        m1 = poseStack.m_85850_().m_252922_();
        // r1 = 0.69, a band 0.07 wide outside the largest disc.
        float r1 = r0 + 0.07f;
        for (int i = 0; i < n; i++) {
            float a0 = i * 6.2831855f / n;
            float a1 = (i + 1) * 6.2831855f / n;
            // Adding i offsets each segment's phase, so the flicker ripples around the rim.
            float flick = 0.75f + 0.25f * Mth.m_14031_(time * 0.6f + i);
            quad(vc, m1, Mth.m_14089_(a0) * r0, Mth.m_14031_(a0) * r0, Mth.m_14089_(a1) * r0, Mth.m_14031_(a1) * r0,
                    Mth.m_14089_(a1) * r1, Mth.m_14031_(a1) * r1, Mth.m_14089_(a0) * r1, Mth.m_14031_(a0) * r1, 0.85f,
                    0.55f, 1.0f, 0.85f * flick);
        }

        // Slowly turning circle of rune squares; every third one is gold.
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252403_.m_252977_(time * 1.5f));
        m1 = poseStack.m_85850_().m_252922_();
        int runes = 12;
        // rr = 0.82, outside both the rim and the halo's inner edge.
        float rr = r0 + 0.2f;
        for (int i = 0; i < runes; i++) {
            float a = i * 6.2831855f / runes;
            float cx = Mth.m_14089_(a) * rr;
            float cy = Mth.m_14031_(a) * rr;
            // Half-size varies between 0.03 and 0.06.
            float s = 0.045f + 0.015f * Mth.m_14031_(time * 0.3f + i);
            // Runes 0, 3, 6 and 9 use more green and less blue than the rest.
            float g = i % 3 == 0 ? 0.85f : 0.4f;
            quad(vc, m1, cx - s, cy - s, cx + s, cy - s, cx + s, cy + s, cx - s, cy + s, 1.0f, g,
                    i % 3 == 0 ? 0.3f : 1.0f, 0.85f);
        }
        poseStack.m_85849_();

        // Pops the ring pose pushed before the halo; pushes and pops here must stay paired.
        poseStack.m_85849_();
    }

    /** Double-sided triangle: the first vertex in one colour, the other two in a second colour. */
    private static void tri(VertexConsumer vc, Matrix4f m, float ax, float ay, float bx, float by, float cx0, float cy0, float r1, float g1, float b1, float a1, float r2, float g2, float b2, float a2) {
        // The third vertex is repeated so each winding is four vertices, the same grouping quad
        // and the beam use.
        vc.m_252986_(m, ax, ay, 0.0F).m_85950_(r1, g1, b1, a1).m_5752_();
        vc.m_252986_(m, bx, by, 0.0F).m_85950_(r2, g2, b2, a2).m_5752_();
        vc.m_252986_(m, cx0, cy0, 0.0F).m_85950_(r2, g2, b2, a2).m_5752_();
        vc.m_252986_(m, cx0, cy0, 0.0F).m_85950_(r2, g2, b2, a2).m_5752_();
        vc.m_252986_(m, cx0, cy0, 0.0F).m_85950_(r2, g2, b2, a2).m_5752_();
        vc.m_252986_(m, cx0, cy0, 0.0F).m_85950_(r2, g2, b2, a2).m_5752_();
        vc.m_252986_(m, bx, by, 0.0F).m_85950_(r2, g2, b2, a2).m_5752_();
        vc.m_252986_(m, ax, ay, 0.0F).m_85950_(r1, g1, b1, a1).m_5752_();
    }

    /** Flat single-colour quad emitted in both windings so it shows from either side. */
    private static void quad(VertexConsumer vc, Matrix4f m, float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3, float r, float g, float b, float a) {
        vc.m_252986_(m, x0, y0, 0.0F).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x1, y1, 0.0F).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x2, y2, 0.0F).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x3, y3, 0.0F).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x3, y3, 0.0F).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x2, y2, 0.0F).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x1, y1, 0.0F).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x0, y0, 0.0F).m_85950_(r, g, b, a).m_5752_();
    }

    /** Item centred at the given height, turned 45° about Y, then rolled about Z and scaled. */
    private void crossed(PoseStack poseStack, MultiBufferSource buffer, int light, ItemStack stack, int seed,
            PedestalBlockEntity be, double centerY, float roll, float scale) {
        ItemRenderer renderer = Minecraft.m_91087_().m_91291_();
        poseStack.m_85837_(0.5, centerY, 0.5);
        // The translate above is not pushed here, so callers must already hold their own pushed
        // pose; render pops it at the end.
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(45f));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(roll));
        poseStack.m_85841_(scale, scale, scale);
        renderer.m_269128_(stack, ItemDisplayContext.NONE, light,
                OverlayTexture.f_118083_, poseStack, buffer, be.m_58904_(), seed);
        poseStack.m_85849_();
    }
}
