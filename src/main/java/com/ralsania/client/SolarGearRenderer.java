/*
 * Draws the Solar Spear and Solar Shield from colored boxes instead of a baked model. The item
 * extension gives Minecraft one lazily created shared renderer. Its render method picks a
 * transform from the item type and display context, then calls spear or shield. Those methods
 * build each shape from box calls, and octagon stacks three boxes into a rounded plate. box
 * converts model pixels to blocks and emits six quads through face. Every vertex samples a plain
 * white texture, so color comes only from the vertex color: the accent is taken per stack from
 * BeastArmorDye, and glowing parts use a fixed light value in place of the world light.
 */
package com.ralsania.client;

import com.ralsania.leviathan.BeastArmorDye;
import com.ralsania.voiddim.solar.SolarShieldItem;
import com.ralsania.voiddim.solar.SolarSpearItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Hand/ground/GUI render for the Solar Spear and Shield — colored block geometry in item-model
 * pixel units.
 */
public class SolarGearRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * A white texture lets the vertex colors show unchanged.
     */
    public static final ResourceLocation WHITE = new ResourceLocation("minecraft", "textures/misc/white.png");

    private static final int STEEL = 0xC9CED8;   // blade steel
    private static final int STEEL_D = 0x8F95A3; // darker steel toward the tip
    private static final int SHAFT = 0x3A3F4C;   // shaft
    private static final int ENAMEL = 0xF2F0E8;  // enamel bands
    private static final int GLOW = 0xFFF2B0;

    /**
     * Shared renderer, created on first request; its constructor reads dispatchers from the
     * Minecraft instance, so it can only be built once the client exists.
     */
    private static SolarGearRenderer instance;

    public SolarGearRenderer() {
        super(Minecraft.m_91087_().m_167982_(),
                Minecraft.m_91087_().m_167973_());
    }

    /**
     * Each call returns a new extensions object, but all of them hand out the same renderer.
     */
    public static IClientItemExtensions extensions() {
        return new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (instance == null) instance = new SolarGearRenderer();
                return instance;
            }
        };
    }

    /** Axis-aligned box in model pixels (px → blocks), 24 vertices with per-face normals. */
    public static void box(VertexConsumer vc, PoseStack pose, float x0, float y0, float z0,
                           float x1, float y1, float z1, int rgb, int light) {
        // Position and normal matrices both come from the current pose entry, so each box follows
        // whatever transforms the caller has pushed.
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();
        // Unpacks 0xRRGGBB; STEEL 0xC9CED8 gives r = 201, g = 206, b = 216. Alpha is fixed at 255
        // in face.
        int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
        // Pixels divided by 16 give blocks: the spear's -14 to 29 px becomes -0.875 to 1.8125
        // blocks.
        float a0 = x0 / 16.0F, b0 = y0 / 16.0F, c0 = z0 / 16.0F;
        float a1 = x1 / 16.0F, b1 = y1 / 16.0F, c1 = z1 / 16.0F;
        // Six faces in the order -Z, +Z, -X, +X, -Y, +Y, each with its own constant normal, so
        // shading is flat per face.
        face(vc, m, n, r, g, b, light, 0, 0, -1, a0, b0, c0, a1, b0, c0, a1, b1, c0, a0, b1, c0);
        face(vc, m, n, r, g, b, light, 0, 0, 1, a1, b0, c1, a0, b0, c1, a0, b1, c1, a1, b1, c1);
        face(vc, m, n, r, g, b, light, -1, 0, 0, a0, b0, c1, a0, b0, c0, a0, b1, c0, a0, b1, c1);
        face(vc, m, n, r, g, b, light, 1, 0, 0, a1, b0, c0, a1, b0, c1, a1, b1, c1, a1, b1, c0);
        face(vc, m, n, r, g, b, light, 0, -1, 0, a0, b0, c1, a1, b0, c1, a1, b0, c0, a0, b0, c0);
        face(vc, m, n, r, g, b, light, 0, 1, 0, a0, b1, c0, a1, b1, c0, a1, b1, c1, a0, b1, c1);
    }


    private static void face(VertexConsumer vc, Matrix4f m, Matrix3f n, int r, int g, int b, int light,
                             float nx, float ny, float nz,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz) {
        // Each corner gets the same color, a fixed texture coordinate of (0.5, 0.5) so every pixel
        // samples one spot of the white texture, no overlay, the given light and a normal
        // transformed by n.
        vc.m_252986_(m, ax, ay, az).m_6122_(r, g, b, 255).m_7421_(0.5F, 0.5F).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light).m_252939_(n, nx, ny, nz).m_5752_();
        vc.m_252986_(m, bx, by, bz).m_6122_(r, g, b, 255).m_7421_(0.5F, 0.5F).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light).m_252939_(n, nx, ny, nz).m_5752_();
        vc.m_252986_(m, cx, cy, cz).m_6122_(r, g, b, 255).m_7421_(0.5F, 0.5F).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light).m_252939_(n, nx, ny, nz).m_5752_();
        vc.m_252986_(m, dx, dy, dz).m_6122_(r, g, b, 255).m_7421_(0.5F, 0.5F).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light).m_252939_(n, nx, ny, nz).m_5752_();
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext displayContext, PoseStack pose,
                          MultiBufferSource buffer, int light, int overlay) {
        // One buffer serves every box of this item.
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(WHITE));
        int accent = BeastArmorDye.accent(stack);
        if (stack.m_41720_() instanceof SolarSpearItem) {
            pose.m_85836_();
            // In GUI, item-frame and ground displays the spear lies diagonally. Its midpoint at
            // 7.5 px (0.46875 blocks) becomes 0.20625 after the 0.44 Y-scale, so the downward
            // translate centers it on the slot. The scale also squeezes its 43-px length to about
            // 1.18 blocks.
            if (displayContext == ItemDisplayContext.GUI || displayContext == ItemDisplayContext.FIXED
                    || displayContext == ItemDisplayContext.GROUND) {
                pose.m_252880_(0.5F, 0.5F, 0.5F);
                pose.m_252781_(Axis.f_252403_.m_252977_(-45.0F));
                pose.m_252880_(0.0F, -0.20625F, 0.0F);
                pose.m_85841_(1.5F, 0.44F, 1.5F);
            } else {
                // model pixel → mirrored block space
                pose.m_252880_(0.0F, -1.125F, 0.0F);
                pose.m_85841_(1.0F, 1.0F, -1.0F);
            }
            spear(vc, pose, light, accent);
            pose.m_85849_();
        } else if (stack.m_41720_() instanceof SolarShieldItem) {
            pose.m_85836_();
            // Scaling both Y and Z by -1 equals a 180-degree turn about X, so the model flips
            // upright without being mirrored.
            pose.m_85841_(1.0F, -1.0F, -1.0F); // model pixel → upright block space
            shield(vc, pose, light, accent);
            pose.m_85849_();
        }
    }

    /** Pixel-space (model units); +Y up, spear base at -14, tip at 29. */
    public static void spear(VertexConsumer vc, PoseStack pose, int light, int accent) {
        // A fixed packed light value passed in place of light for the GLOW parts, so they look the
        // same in darkness and in daylight.
        int glow = 0xF000F0;
        // base weight, shaft, enamel bands, accent bindings
        box(vc, pose, -0.9F, -14.0F, -0.9F, 0.9F, -12.4F, 0.9F, accent, light);
        // The shaft is 30 px long, from the top of the base weight up into the guard and socket.
        box(vc, pose, -0.55F, -12.4F, -0.55F, 0.55F, 17.6F, 0.55F, SHAFT, light);
        // Bands are 1 px tall and 1.4 px wide over the 1.1-px shaft, so they stand out from it.
        for (float ty : new float[]{-9.0F, -6.5F, -4.0F}) {
            box(vc, pose, -0.7F, ty, -0.7F, 0.7F, ty + 1.0F, 0.7F, ENAMEL, light);
        }
        box(vc, pose, -0.75F, 3.0F, -0.75F, 0.75F, 4.0F, 0.75F, accent, light);
        box(vc, pose, -0.75F, 14.5F, -0.75F, 0.75F, 15.5F, 0.75F, accent, light);
        box(vc, pose, -3.2F, 17.4F, -0.8F, 3.2F, 18.6F, 0.8F, accent, light); // guard
        box(vc, pose, -1.0F, 17.1F, -1.0F, 1.0F, 18.9F, 1.0F, ENAMEL, light); // socket
        // The glow inset reaches ±1.15 in Z, past the socket's ±1.0, so it shows on both broad
        // sides.
        box(vc, pose, -0.5F, 17.5F, -1.15F, 0.5F, 18.5F, 1.15F, GLOW, glow);

        // two prongs angled back from the guard
        for (float side : new float[]{-1.0F, 1.0F}) {
            pose.m_85836_();
            // Each prong starts 3 px to its side at guard height (1.125 blocks); the rotation sign
            // is mirrored per side, so the pair splays symmetrically.
            pose.m_252880_(side * 3.0F / 16.0F, 1.125F, 0.0F);
            pose.m_252781_(Axis.f_252403_.m_252977_(side * -35.0F));
            box(vc, pose, -0.45F, 0.0F, -0.45F, 0.45F, 3.0F, 0.45F, accent, light);
            pose.m_85849_();
        }

        // head: blade from the socket, with side bands
        box(vc, pose, -1.6F, 18.6F, -0.35F, 1.6F, 22.0F, 0.35F, STEEL, light);
        box(vc, pose, -1.2F, 22.0F, -0.32F, 1.2F, 25.0F, 0.32F, STEEL, light);
        box(vc, pose, -0.75F, 25.0F, -0.30F, 0.75F, 27.4F, 0.30F, STEEL_D, light);
        box(vc, pose, -0.30F, 27.4F, -0.25F, 0.30F, 29.0F, 0.25F, STEEL_D, light);
        // The ridge is thicker in Z (±0.42) than the blade (about ±0.35 or less), so it shows on
        // both faces.
        box(vc, pose, -0.22F, 19.0F, -0.42F, 0.22F, 26.6F, 0.42F, GLOW, glow); // ridge of light
        box(vc, pose, -1.75F, 18.8F, -0.2F, -1.45F, 22.0F, 0.2F, 0xF4F7FB, light); // side bands
        box(vc, pose, 1.45F, 18.8F, -0.2F, 1.75F, 22.0F, 0.2F, 0xF4F7FB, light);
        box(vc, pose, -1.3F, 22.0F, -0.18F, -1.05F, 25.0F, 0.18F, 0xF4F7FB, light);
        box(vc, pose, 1.05F, 22.0F, -0.18F, 1.3F, 25.0F, 0.18F, 0xF4F7FB, light);
        box(vc, pose, -1.0F, 18.4F, -0.5F, 1.0F, 19.4F, 0.5F, accent, light); // socket band

        // alternating grip wraps
        for (int i = 0; i < 6; i++) {
            // Six wraps at 5, 6.5 … 12.5 px, each 0.4 px tall; the last ends at 12.9, below the
            // accent binding at 14.5.
            float ky = 5.0F + i * 1.5F;
            box(vc, pose, -0.65F, ky, -0.65F, 0.65F, ky + 0.4F, 0.65F, i % 2 == 0 ? accent : ENAMEL, light);
        }
    }

    /** Solar Shield: layered octagon face with a sun disc, corona and rim studs, plus the grip. */
    public static void shield(VertexConsumer vc, PoseStack pose, int light, int accent) {
        int glow = 0xF000F0;
        // Plates shrink in radius as they move toward negative Z, so each layer shows a ring of
        // the one behind it; the sun disc ends at -3.45.
        octagon(vc, pose, 8.6F, -2.5F, -1.2F, accent, light); // rim
        octagon(vc, pose, 7.6F, -2.75F, -1.3F, 0x5C6272, light); // inner ring
        octagon(vc, pose, 6.9F, -2.85F, -1.4F, 0x6B7080, light); // field
        octagon(vc, pose, 3.1F, -3.15F, -2.6F, accent, light);
        octagon(vc, pose, 1.5F, -3.45F, -3.0F, GLOW, glow); // sun disc
        // sun corona: eight alternating accent/enamel rays
        for (int i = 0; i < 8; i++) {
            pose.m_85836_();
            // Rays turn in 45-degree steps and start 3 px out; even rays reach 6.6 px and odd rays
            // 5.4 px.
            pose.m_252781_(Axis.f_252403_.m_252977_(i * 45.0F));
            int ray = i % 2 == 0 ? accent : ENAMEL;
            float reach = i % 2 == 0 ? 6.6F : 5.4F;
            box(vc, pose, -0.4F, 3.0F, -3.05F, 0.4F, reach, -2.75F, ray, light);
            pose.m_85849_();
        }
        // sixteen studs around the rim, every other one capped
        for (int i = 0; i < 16; i++) {
            pose.m_85836_();
            // The 11.25-degree offset puts each stud halfway between the 22.5-degree steps, on a
            // ring from 6.9 to 7.5 px.
            pose.m_252781_(Axis.f_252403_.m_252977_(i * 22.5F + 11.25F));
            box(vc, pose, -0.45F, 6.9F, -2.95F, 0.45F, 7.5F, -2.7F, SHAFT, light);
            if (i % 2 == 0) {
                box(vc, pose, -0.4F, 7.75F, -2.8F, 0.4F, 8.35F, -2.45F, 0xFFF0B0, light);
            }
            pose.m_85849_();
        }
        // center boss with the sun on top
        octagon(vc, pose, 3.6F, -3.0F, -2.7F, SHAFT, light);
        octagon(vc, pose, 3.1F, -3.15F, -2.6F, accent, light);
        octagon(vc, pose, 2.2F, -3.3F, -2.8F, 0xFFE9A0, light);
        octagon(vc, pose, 1.5F, -3.45F, -3.0F, GLOW, glow); // sun disc
        // grip with accent caps
        box(vc, pose, -1.0F, -3.0F, -1.2F, 1.0F, 3.0F, 4.0F, SHAFT, light);
        box(vc, pose, -1.2F, -3.2F, -1.3F, 1.2F, -2.6F, 4.1F, accent, light);
        box(vc, pose, -1.2F, 2.6F, -1.3F, 1.2F, 3.2F, 4.1F, accent, light);
    }

    private static void octagon(VertexConsumer vc, PoseStack pose, float r, float z0, float z1, int rgb, int light) {
        // A wide bar and a tall bar form a cross, and a centered square of half-width 0.71r fills
        // its corners, giving a roughly round plate; for r = 8.6, d ≈ 3.61 and e ≈ 6.11 px.
        float d = r * 0.42F, e = r * 0.71F;
        box(vc, pose, -r, -d, z0, r, d, z1, rgb, light);
        box(vc, pose, -d, -r, z0, d, r, z1, rgb, light);
        // The square is inset 0.01 in Z so its front and back faces don't coincide with the bars'
        // faces and flicker against them.
        box(vc, pose, -e, -e, z0 + 0.01F, e, e, z1 - 0.01F, rgb, light);
    }
}
