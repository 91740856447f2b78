/*
 * Builds the wyrm's body each frame out of textured boxes and panels stretched between computed
 * joint points, and does the same for the entities registered under ModWyvernKing.KING. It also
 * draws the wyrm's gear, a starfield overlay, its breath, and a layered glowing fireball. m_7392_
 * first turns entity state into blend weights such as air, lie, walkSpeed, breath and skill
 * timers. It then places the spine, legs, tail, neck, head and wings through seg, spike and panel,
 * and hands the recorded bones to gear and the overlay passes. SPIKES and WING_PANELS are static
 * and are cleared and refilled inside each render call, so anything reading them must run after
 * the body build in the same call. The render also writes a rider seat offset back onto the
 * entity.
 */
package com.ralsania.client;

import com.ralsania.item.HiddenArmor;
import com.ralsania.voiddim.eclipse.EclipseWyrmEntity;
import com.ralsania.voiddim.eclipse.ModEclipse;
import com.ralsania.voiddim.eclipse.ModWyvernKing;
import com.ralsania.voiddim.eclipse.WyvernBardingItem;
import com.ralsania.voiddim.eclipse.WyvernFireballEntity;
import com.ralsania.voiddim.eclipse.WyvernKingEntity;
import com.ralsania.voiddim.eclipse.WyvernRelicItem;
import com.ralsania.voiddim.eclipse.WyvernSkill;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Subscribes on the client mod bus so registerEclipseRenderers runs when entity renderers are
 * registered.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.MOD)
public class EclipseWyrmRenderer extends EntityRenderer<EclipseWyrmEntity> {
    /**
     * Base texture for wyrms that are neither kings nor crowned; those two draw through Tint over
     * TEX_DYED instead.
     */
    static final ResourceLocation TEX =
            new ResourceLocation("ralsania", "textures/entity/eclipse_wyrm.png");

    /**
     * Tint tints texture tile indices 0, 1, 2 and 8 and recolors index 3. Those are the same first
     * arguments used here for scale, belly, wing, the head top and the eye skin.
     */
    private static final SkinBox.Face F_SCALE = SkinBox.tile(0, 4);
    private static final SkinBox.Face F_BELLY = SkinBox.tile(1, 4);
    private static final SkinBox.Face F_WING  = SkinBox.tile(2, 4);
    private static final SkinBox.Face F_GOLD  = SkinBox.tile(5, 4);
    /**
     * Scales on every side except the underside, which shows the belly tile; used for spine, legs,
     * tail, neck and wing bones.
     */
    static final SkinBox.Skin BODY =
            SkinBox.Skin.all(F_SCALE).bottom(F_BELLY);
    private static final SkinBox.Skin HEAD =
            SkinBox.Skin.all(F_SCALE).top(SkinBox.tile(8, 4)).bottom(F_BELLY);
    private static final SkinBox.Skin EYE  = SkinBox.Skin.all(SkinBox.tile(3, 4));
    private static final SkinBox.Skin HORN = SkinBox.Skin.all(SkinBox.tile(4, 4));
    static final SkinBox.Skin GOLD = SkinBox.Skin.all(F_GOLD);
    private static final SkinBox.Skin MOUTH = SkinBox.Skin.all(SkinBox.tile(6, 4));
    /**
     * Spikes show the gold tile on their top face.
     */
    private static final SkinBox.Skin SPIKE = SkinBox.Skin.all(SkinBox.tile(7, 4)).top(F_GOLD);
    private static final SkinBox.Skin TEETH = SkinBox.Skin.all(SkinBox.tile(9, 4));

    public EclipseWyrmRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 1.0F;
    }

    /**
     * The wyrm and the king share this renderer, so m_7392_ handles both and checks isKing and
     * crowned where they differ. The fireball gets the nested FireballRenderer.
     */
    @SubscribeEvent
    public static void registerEclipseRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEclipse.WYRM.get(), EclipseWyrmRenderer::new);
        event.registerEntityRenderer(ModEclipse.FIREBALL.get(), EclipseWyrmRenderer.FireballRenderer::new);
        event.registerEntityRenderer(ModWyvernKing.KING.get(), EclipseWyrmRenderer::new);
        event.registerEntityRenderer(ModWyvernKing.SWARM.get(), WyvernSwarmRenderer::new);
        event.registerBlockEntityRenderer(ModWyvernKing.TROPHY_BE.get(), WyvernTrophyRenderer::new);
    }

    /** Tintable body texture used for kings and crowned wyrms */
    static final ResourceLocation TEX_DYED =
            new ResourceLocation("ralsania", "textures/entity/eclipse_wyrm_dyed.png");

    /**
     * Scale tint for kings, and for crowned wyrms whose relic is not a WyvernRelicItem; KING_EYES
     * always recolors the eye tile of both.
     */
    private static final int KING_SCALES = 0x5A2E8C;
    private static final int KING_EYES   = 0xFF2030;
    /**
     * Each entry holds four corners of one king wing membrane panel, in the order panel takes
     * them; refilled during every king render.
     */
    private static final List<Vec3[]> WING_PANELS = new ArrayList<>();

    /** Vertex wrapper that tints the scale tiles (and optionally the eye tile)
     *  of the texture before passing vertices on to the delegate. */
    static final class Tint implements VertexConsumer {
        /**
         * Receives each vertex only once its uv call arrives, with position and color replayed
         * just before the uv.
         */
        private final VertexConsumer delegate;
        /**
         * Per-channel multipliers in 0..1 taken from the scale color.
         */
        private final float r, g, b;
        /**
         * Packed eye color; any negative value leaves tile 3 at its texture color.
         */
        private final int eyes;
        /**
         * Position held back until the uv call decides the tint.
         */
        private double x, y, z;
        /**
         * Last color passed in, kept at opaque white until the caller sets one; multiplied by the
         * tint at flush time.
         */
        private int cr = 255, cg = 255, cb = 255, ca = 255;
        Tint(VertexConsumer delegate, int rgb, int eyes) {
            this.delegate = delegate;
            // Splits 0xRRGGBB into 0..1 factors, e.g. 0x5A2E8C gives 90/255 ≈ 0.353, 46/255 ≈
            // 0.180 and 140/255 ≈ 0.549.
            r = ((rgb >> 16) & 0xFF) / 255f;
            g = ((rgb >> 8) & 0xFF) / 255f;
            b = (rgb & 0xFF) / 255f;
            this.eyes = eyes;
        }

        // index of the 4x4 texture tile the uv falls into
        private static int tile(float u, float v) {
            // Row times four plus column on a 4x4 grid, e.g. u = 0.3, v = 0.6 gives (int) 2.4 = 2
            // for the row and (int) 1.2 = 1 for the column, so 2 * 4 + 1 = 9.
            return (int) (v * 4) * 4 + (int) (u * 4);
        }

        /**
         * Only stores the position and returns this; nothing reaches the delegate yet.
         */
        @Override public VertexConsumer m_5483_(double a, double b, double c) {
            x = a; y = b; z = c; return this;
        }
        /**
         * Only stores the color; it is scaled later, when the tile is known.
         */
        @Override public VertexConsumer m_6122_(int rr, int gg, int bb, int aa) {
            cr = rr; cg = gg; cb = bb; ca = aa; return this;
        }
        /**
         * Flushes the vertex. The tile, and with it the tint, depends on uv, so the position and
         * color buffered above are sent to the delegate here, in position, color, uv order.
         * Callers must therefore send position and color before uv, as vertex() in this file does.
         */
        @Override public VertexConsumer m_7421_(float u, float v) {
            int t = tile(u, v);
            float tr = 1f, tg = 1f, tb = 1f;
            // Scale, belly, wing and head-top tiles take the body tint; every other tile keeps
            // factor 1 unless it is the eye tile.
            if (t == 0 || t == 1 || t == 2 || t == 8) { tr = r; tg = g; tb = b; }
            else if (t == 3 && eyes >= 0) {
                tr = ((eyes >> 16) & 0xFF) / 255f;
                tg = ((eyes >> 8) & 0xFF) / 255f;
                tb = (eyes & 0xFF) / 255f;
            }
            delegate.m_5483_(x, y, z);
            // Integer truncation of each channel, e.g. white 255 times 0.353 gives 90; alpha
            // passes through untouched.
            delegate.m_6122_((int) (cr * tr), (int) (cg * tg), (int) (cb * tb), ca);
            delegate.m_7421_(u, v);
            return this;
        }
        /**
         * The remaining vertex calls come after uv and need no tint, so they are forwarded at
         * once.
         */
        @Override public VertexConsumer m_7122_(int a, int b) { delegate.m_7122_(a, b); return this; }
        @Override public VertexConsumer m_7120_(int a, int b) { delegate.m_7120_(a, b); return this; }
        @Override public VertexConsumer m_5601_(float a, float b, float c) { delegate.m_5601_(a, b, c); return this; }
        @Override public void m_5752_() { delegate.m_5752_(); }
        @Override public void m_7404_(int a, int b, int c, int d) { delegate.m_7404_(a, b, c, d); }
        @Override public void m_141991_() { delegate.m_141991_(); }
    }

    /** Five color layers of the fireball, per element */
    private static float[][] ballColors(int element) {
        return switch (element) {
            case -1 -> new float[][]{
                    {0.2f, 0.0f, 0.4f}, {0.45f, 0.1f, 0.85f}, {0.7f, 0.35f, 1f},
                    {0.95f, 0.8f, 1f}, {0.55f, 0.2f, 1f}};
            case 1 -> new float[][]{
                    {0.05f, 0.2f, 0.8f}, {0.15f, 0.45f, 1f}, {0.45f, 0.75f, 1f},
                    {0.85f, 0.95f, 1f}, {0.3f, 0.6f, 1f}};
            case 2 -> new float[][]{
                    {0.8f, 0.02f, 0.0f}, {1f, 0.15f, 0.02f}, {1f, 0.5f, 0.1f},
                    {1f, 0.9f, 0.6f}, {1f, 0.25f, 0.05f}};
            case 3 -> new float[][]{
                    {0.35f, 0.45f, 1f}, {0.6f, 0.7f, 1f}, {0.9f, 0.95f, 1f},
                    {1f, 1f, 1f}, {0.75f, 0.85f, 1f}};
            case 4 -> new float[][]{
                    {0.3f, 0.7f, 0.95f}, {0.55f, 0.9f, 1f}, {0.8f, 1f, 1f},
                    {1f, 1f, 1f}, {0.7f, 0.95f, 1f}};
            default -> new float[][]{
                    {0.75f, 0.08f, 0.0f}, {1f, 0.38f, 0.02f}, {1f, 0.75f, 0.15f},
                    {1f, 1f, 0.85f}, {1f, 0.5f, 0.05f}};
        };
    }

    /**
     * Draws the fireball as nested spinning translucent cubes plus five orbiting motes, sized by
     * the entity's size().
     */
    public static class FireballRenderer extends EntityRenderer<WyvernFireballEntity> {
        public FireballRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public ResourceLocation m_5478_(WyvernFireballEntity entity) {
            // A plain white texture, so all visible color comes from the vertex colors glowCube
            // writes.
            return SolarGearRenderer.WHITE;
        }

        @Override
        public void m_7392_(WyvernFireballEntity entity, float yaw, float partial,
                            PoseStack ps, MultiBufferSource buf, int light) {
            // With shaders active a textured type over WHITE is used, and the same flag is passed
            // to glowCube as lit so each vertex carries the uv, overlay, light and normal that
            // type expects; otherwise a color-only type is used and glowCube writes only position
            // and color.
            boolean shaders = ShaderCompat.active();
            var vc = buf.m_6299_(shaders ? RenderType.m_234338_(SolarGearRenderer.WHITE)
                    : RenderType.m_110502_());
            // Age in ticks plus the partial tick, so every spin and pulse below runs smoothly
            // between ticks.
            float age = entity.f_19797_ + partial;
            // Grows and shrinks the three outer layers about factor 1 by up to 0.08.
            float pulse = 1f + Mth.m_14031_(age * 0.9f) * 0.08f;
            float[][] c = ballColors(entity.element());
            ps.m_85836_();
            // Lifts the ball 0.35 before scaling, so the scale by size() leaves that offset
            // unscaled.
            ps.m_85837_(0, 0.35, 0);
            ps.m_85841_(entity.size(), entity.size(), entity.size());
            // Four shells of size 0.95, 0.72, 0.5 and 0.28 spin in alternating directions at
            // rising speed, and alpha rises inward from 0.35 to 1 so the core reads hottest. The
            // 0.28 core does not pulse.
            glowCube(ps, vc, shaders, 0, 0, 0, 0.95f * pulse, age * 0.31f,
                    c[0][0], c[0][1], c[0][2], 0.35f);
            glowCube(ps, vc, shaders, 0, 0, 0, 0.72f * pulse, -age * 0.43f,
                    c[1][0], c[1][1], c[1][2], 0.55f);
            glowCube(ps, vc, shaders, 0, 0, 0, 0.5f * pulse, age * 0.6f,
                    c[2][0], c[2][1], c[2][2], 0.8f);
            glowCube(ps, vc, shaders, 0, 0, 0, 0.28f, -age * 0.8f,
                    c[3][0], c[3][1], c[3][2], 1f);
            // Five motes sit 2π/5, that is 72 degrees, apart, circle at a radius of about 0.42 and
            // bob in y.
            for (int i = 0; i < 5; i++) {
                float a = age * 0.5f + i * (float) (Math.PI * 2) / 5f;
                float r = 0.42f + Mth.m_14031_(age * 0.7f + i) * 0.06f;
                glowCube(ps, vc, shaders, Mth.m_14089_(a) * r, Mth.m_14031_(a * 1.3f) * 0.2f,
                        Mth.m_14031_(a) * r, 0.16f, age,
                        c[4][0], c[4][1], c[4][2], 0.7f);
            }
            ps.m_85849_();
            // Called after the matching pop, so the base renderer's extras draw in entity space
            // rather than the ball's scaled space.
            super.m_7392_(entity, yaw, partial, ps, buf, light);
        }
    }

    @Override
    public ResourceLocation m_5478_(EclipseWyrmEntity entity) {
        // Always TEX; the body texture actually used is chosen in m_7392_ and may be TEX_DYED.
        return TEX;
    }

    @Override
    public boolean m_5523_(EclipseWyrmEntity entity, Frustum frustum,
                           double camX, double camY, double camZ) {
        // The frustum test uses the entity's box after m_82400_(3.0), since wings, tail and breath
        // reach well outside the entity's own box.
        return frustum.m_113029_(entity.m_20191_().m_82400_(3.0));
    }

    // =====================================================================

    /** Box stretched along a->b, overlapping slightly at both ends so
     *  neighbouring segments join without gaps. */
    static void seg(PoseStack ps, VertexConsumer vc, SkinBox.Skin s,
                       int light, int ov, Vec3 a, Vec3 b, float w, float h) {
        // Segment vector a to b; its length becomes the box depth.
        Vec3 d = b.m_82546_(a);
        double len = d.m_82553_();
        // A near-zero length gives no direction to aim along, so nothing is drawn.
        if (len < 0.001) return;
        // Overlap at each end is 30% of the thinner side, e.g. w 0.34 and h 0.2 give 0.06.
        float over = Math.min(w, h) * 0.30f;
        ps.m_85836_();
        ps.m_85837_(a.f_82479_, a.f_82480_, a.f_82481_);
        // Yaw about Y from atan2(dx, dz), then pitch about X from minus atan2(dy, horizontal
        // length), turn local +Z onto a to b. For a to b straight up, the yaw is 0 and the pitch
        // is -π/2.
        ps.m_252781_(Axis.f_252436_.m_252961_((float) Math.atan2(d.f_82479_, d.f_82481_)));
        ps.m_252781_(Axis.f_252529_.m_252961_((float) -Math.atan2(d.f_82480_,
                Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_))));
        // The box is centred on the axis in x and y and runs from -over to len + over along the
        // local z axis.
        SkinBox.box(ps, vc, s, light, ov, -w / 2, -h / 2, -over, w / 2, h / 2, (float) len + over);
        ps.m_85849_();
    }

    /**
     * A two-part spike: skin from base to 60% of the way to tip, then a gold point at half width
     * for the rest. Base y 0 and tip y 1 split at y 0.6.
     */
    private static void spike(PoseStack ps, VertexConsumer vc, int light, int ov,
                              Vec3 base, Vec3 tip, float w) {
        // recorded so the overlay passes can trace the spikes again
        SPIKES.add(new Bone(base, tip, w, w));
        Vec3 mid = base.m_165921_(tip, 0.6);
        seg(ps, vc, SPIKE, light, ov, base, mid, w, w);
        seg(ps, vc, GOLD, light, ov, mid, tip, w * 0.5f, w * 0.5f);
    }

    /** One skin panel spanning the quad a-b-c-d (wing membrane) */
    static void panel(PoseStack ps, VertexConsumer vc, int light, int ov,
                      Vec3 a, Vec3 b, Vec3 c, Vec3 d) {
        // Uses the current pose and normal matrices directly, so the corners are in the current
        // model space with no extra push.
        Matrix4f m = ps.m_85850_().m_252922_();
        Matrix3f n = ps.m_85850_().m_252943_();
        // Face normal from (b - a) × (d - a). If the corners are collinear or repeated its squared
        // length falls under 1e-6 and straight up is used rather than normalizing a zero vector.
        Vec3 nn = b.m_82546_(a).m_82537_(d.m_82546_(a));
        nn = nn.m_82556_() < 1e-6 ? new Vec3(0, 1, 0) : nn.m_82541_();
        SkinBox.Face f = F_WING;
        // Maps the wing tile onto the quad: a gets the (u0, v0) corner, b (u1, v0), c (u1, v1) and
        // d (u0, v1).
        vertex(vc, m, n, a, f.u0(), f.v0(), light, ov, nn);
        vertex(vc, m, n, b, f.u1(), f.v0(), light, ov, nn);
        vertex(vc, m, n, c, f.u1(), f.v1(), light, ov, nn);
        vertex(vc, m, n, d, f.u0(), f.v1(), light, ov, nn);
    }

    private static void vertex(VertexConsumer vc, Matrix4f m,
                               Matrix3f n, Vec3 p, float u, float v, int light, int ov,
                               Vec3 nn) {
        // Emits position, white color, uv, overlay, light and normal in that order, then ends the
        // vertex; Tint depends on uv coming after position and color.
        vc.m_252986_(m, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_85950_(1, 1, 1, 1).m_7421_(u, v).m_86008_(ov).m_85969_(light)
                .m_252939_(n, (float) nn.f_82479_, (float) nn.f_82480_, (float) nn.f_82481_)
                .m_5752_();
    }

    /** Spinning colored cube; when lit, vertices also carry uv, overlay,
     *  full-bright light and a normal. */
    static void glowCube(PoseStack ps, VertexConsumer vc, boolean lit,
                                float x, float y, float z, float s, float spin,
                                float r, float g, float b, float a) {
        ps.m_85836_();
        // Moves to the cube centre before spinning, so the cube turns about its own middle.
        ps.m_252880_(x, y, z);
        // Spins about Z by spin and about X by 0.7 × spin, so the cube tumbles instead of turning
        // flat.
        ps.m_252781_(Axis.f_252403_.m_252961_(spin));
        ps.m_252781_(Axis.f_252529_.m_252961_(spin * 0.7f));
        Matrix4f m = ps.m_85850_().m_252922_();
        float h = s / 2;
        // Six faces of four corners each, with x, y, z per corner (twelve floats per face), all at
        // ± half size.
        float[][] faces = {
                {-h, -h, h, h, -h, h, h, h, h, -h, h, h},
                {h, -h, -h, -h, -h, -h, -h, h, -h, h, h, -h},
                {-h, -h, -h, -h, -h, h, -h, h, h, -h, h, -h},
                {h, -h, h, h, -h, -h, h, h, -h, h, h, h},
                {-h, h, h, h, h, h, h, h, -h, -h, h, -h},
                {-h, -h, -h, h, -h, -h, h, -h, h, -h, -h, h}};
        for (float[] q : faces) for (int i = 0; i < 4; i++) {
            var vertex = vc.m_252986_(m, q[i * 3], q[i * 3 + 1], q[i * 3 + 2])
                    .m_85950_(r, g, b, a);
            // Only lit vertices get a fixed uv of 0.5, 0.5, full-bright light 0xF000F0 and the
            // same up normal on every face. The flag must match the vertex format of the buffer
            // passed in.
            if (lit) vertex.m_7421_(0.5f, 0.5f).m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(0xF000F0).m_252939_(ps.m_85850_().m_252943_(), 0f, 1f, 0f);
            vertex.m_5752_();
        }
        ps.m_85849_();
    }

    // breath palette per breath kind:
    // [start r,g,b, end r,g,b, core r,g,b, ember r,g,b]
    private static final float[][] PAL = {
            {0.85f, 0.45f, 1f, 0.3f, 0.04f, 0.7f, 0.95f, 0.7f, 1f, 1f, 0.85f, 0.45f},
            {0.45f, 0.75f, 1f, 0.05f, 0.2f, 0.8f, 0.8f, 0.95f, 1f, 0.7f, 0.9f, 1f},
            {1f, 0.7f, 0.2f, 0.8f, 0.04f, 0f, 1f, 0.95f, 0.6f, 1f, 0.55f, 0.1f},
            {0.95f, 0.97f, 1f, 0.35f, 0.5f, 1f, 1f, 1f, 1f, 0.8f, 0.9f, 1f},
            {0.85f, 1f, 1f, 0.35f, 0.75f, 0.95f, 0.95f, 1f, 1f, 0.9f, 1f, 1f},
            {1f, 0.85f, 0.3f, 1f, 0.6f, 0.1f, 1f, 1f, 0.85f, 1f, 0.95f, 0.6f},
            {0.6f, 0.25f, 1f, 0.2f, 0f, 0.4f, 0.7f, 0.4f, 1f, 0.6f, 0.3f, 1f},
    };

    /** Motes drawn in toward the maw plus a pulsing core while charging */
    private static void breathCharge(PoseStack ps, VertexConsumer vc,
                                     boolean lit, float age, float k, float[] c) {
        // Ten motes, each with a phase f in [0, 1) offset by 0.1 so they are evenly staggered, and
        // an angle of i × 2.4 radians to spread them around.
        for (int i = 0; i < 10; i++) {
            float f = (age * 0.08f + i * 0.1f) % 1f;
            float a = i * 2.4f;
            // The distance shrinks as f grows, so each mote falls toward the origin and also moves
            // in along z. It fades in with f: at f 0 d is 1.1 with alpha 0, and at f 0.9 d is 0.11
            // with alpha 0.72 × k.
            float d = (1f - f) * 1.1f;
            glowCube(ps, vc, lit, Mth.m_14089_(a) * d,
                    Mth.m_14031_(a) * d, 0.2f + d * 0.4f, 0.07f, age * 0.3f + i,
                    c[0], c[1], c[2], f * 0.8f * k);
        }
        // The core scales by 0.5 + k, so it is half size with no charge and 1.5 times at full
        // charge k = 1.
        float pulse = 0.14f + 0.05f * Mth.m_14031_(age * 1.2f);
        glowCube(ps, vc, lit, 0, 0, 0.05f, pulse * (0.5f + k), age * 0.2f,
                c[6], c[7], c[8], 0.7f * k);
    }

    /** The breath stream: a hot core along the beam and a fanning swarm of
     *  cubes flying out from the mouth. */
    private static void breathJet(PoseStack ps, VertexConsumer vc,
                                  boolean lit, float age, float in, float out,
                                  float len, float[] c) {
        // in ramps the stream up and out fades it, so the product fades both the start and the end
        // of the breath.
        float k = in * out;
        // hot core along the beam
        for (int i = 0; i < 14; i++) {
            // Core cubes are spaced 0.065 × len apart, so the last of the fourteen sits at 0.845 ×
            // len. They grow from 0.1 to 0.49 while alpha drops to 0.6 × k × 3/16.
            float z = i * len * 0.065f;
            glowCube(ps, vc, lit, 0, 0, z, 0.1f + i * 0.03f, age * 0.5f + i,
                    c[6], c[7], c[8], 0.6f * k * (1f - i / 16f));
        }
        // cube swarm, fanning out with distance
        for (int i = 0; i < 44; i++) {
            // Each swarm cube travels out on its own phase f; cubes beyond in are skipped, so
            // while in ramps up the stream only reaches that fraction of len.
            float f = (age * 0.06f + i / 44f) % 1f;
            if (f > in) continue;
            float z = f * len;
            // The fan widens with distance to 17% of the travelled length, with the vertical
            // spread held to 70% of the horizontal.
            float spread = f * len * 0.17f;
            float x = Mth.m_14031_(i * 12.9f + age * 0.21f) * spread;
            float y = Mth.m_14089_(i * 7.3f + age * 0.17f) * spread * 0.7f;
            float s = 0.14f + f * 0.85f;
            // Color runs from the palette start (c[0..2]) at the mouth to the end color (c[3..5])
            // at full length.
            float r = Mth.m_14179_(f, c[0], c[3]);
            float g = Mth.m_14179_(f, c[1], c[4]);
            float b = Mth.m_14179_(f, c[2], c[5]);
            // Fades in over the first 6% of travel, e.g. f 0.03 gives factor 0.5. Then it thins
            // with distance: f 0.5 gives 1 × 0.6 × 0.55 = 0.33 × k.
            float a = (f < 0.06f ? f / 0.06f : 1f) * (1f - f * 0.8f) * 0.55f * k;
            glowCube(ps, vc, lit, x, y, z, s, age * 0.15f + i * 1.7f, r, g, b, a);
            // Every third cube, fifteen of the forty-four, sheds a small ember pushed 1.6 times
            // further out and slightly up.
            if (i % 3 == 0)   // embers drifting off the stream
                glowCube(ps, vc, lit, x * 1.6f + Mth.m_14031_(i + age * 0.4f) * 0.2f,
                        y * 1.6f + 0.15f, z * 0.95f, 0.05f, age * 0.6f,
                        c[9], c[10], c[11], (1f - f) * 0.9f * k);
        }
    }

    /** Burst of cubes where the stream strikes */
    private static void impactBurst(PoseStack ps, VertexConsumer vc,
                                    boolean lit, float age, float len, float[] c) {
        // A shared pulse between 0 and 1 drives the ring radius, the cube size and both core
        // shells.
        float pulse = 0.5f + 0.5f * Mth.m_14031_(age * 0.5f);
        for (int i = 0; i < 14; i++) {
            float a = age * 0.18f + i * (float) (Math.PI * 2) / 14f;
            // Odd-numbered cubes sit 0.2 further out, so the ring alternates between two radii.
            float r = 0.55f + 0.35f * pulse + (i % 2) * 0.2f;
            glowCube(ps, vc, lit, Mth.m_14089_(a) * r, Mth.m_14031_(a) * r, len,
                    0.2f + 0.08f * pulse, a * 2f, c[0], c[1], c[2], 0.7f);
        }
        // An inner core in the core color and a larger, fainter shell in the end color, spinning
        // opposite ways at the beam end.
        glowCube(ps, vc, lit, 0, 0, len, 0.55f + 0.25f * pulse, age * 0.3f,
                c[6], c[7], c[8], 0.8f);
        glowCube(ps, vc, lit, 0, 0, len, 1f + 0.4f * pulse, -age * 0.2f,
                c[3], c[4], c[5], 0.4f);
        for (int i = 0; i < 6; i++) {   // debris climbing back off the impact
            // Six debris cubes climb back toward the mouth by up to 0.8 from the end while
            // spreading out and fading.
            float f = (age * 0.05f + i / 6f) % 1f;
            float a = i * 2.1f;
            glowCube(ps, vc, lit, Mth.m_14089_(a) * 0.4f * (1 + f),
                    Mth.m_14031_(a) * 0.4f * (1 + f), len - f * 0.8f, 0.1f,
                    age + i, c[9], c[10], c[11], (1f - f) * 0.9f);
        }
    }

    private static Vec3 rotX(Vec3 p, Vec3 pivot, float deg) {
        // Rotates p about pivot by moving pivot to the origin, rotating and moving back; degrees
        // become radians, e.g. 90 gives π/2.
        return p.m_82546_(pivot).m_82496_(deg * ((float) Math.PI / 180f)).m_82549_(pivot);
    }

    private static Vec3 rotY(Vec3 p, Vec3 pivot, float deg) {
        return p.m_82546_(pivot).m_82524_(deg * ((float) Math.PI / 180f)).m_82549_(pivot);
    }

    private static Vec3 rotZ(Vec3 p, Vec3 pivot, float deg) {
        return p.m_82546_(pivot).m_82535_(deg * ((float) Math.PI / 180f)).m_82549_(pivot);
    }

    /**
     * Mirrors a right-side point to the left for s = -1; y and z stay unchanged.
     */
    private static Vec3 side(Vec3 p, float s) { return new Vec3(p.f_82479_ * s, p.f_82480_, p.f_82481_); }

    private static Vec3 mix(Vec3 a, Vec3 b, float k) { return a.m_165921_(b, k); }

    // smoothstep — turns phase changes from directional snaps into blends
    private static float ease(float t) { t = Mth.m_14036_(t, 0, 1); return t * t * (3 - 2 * t); }

    /** Solid-colored box in model units, handed to SolarGearRenderer in
     *  sixteenths. */
    private static void gbox(PoseStack ps, VertexConsumer vc,
                             double x0, double y0, double z0, double x1, double y1, double z1,
                             int rgb, int light) {
        // Model units are multiplied by 16 because SolarGearRenderer.box takes sixteenths, e.g.
        // 0.25 becomes 4.
        SolarGearRenderer.box(vc, ps,
                (float) x0 * 16f, (float) y0 * 16f, (float) z0 * 16f,
                (float) x1 * 16f, (float) y1 * 16f, (float) z1 * 16f, rgb, light);
    }

    /**
     * Scales each channel and caps it at 255, e.g. 200 × 1.3 = 260 is kept at 255, while k 0.6
     * darkens.
     */
    private static int shade(int rgb, float k) {
        int r = (int) (((rgb >> 16) & 0xFF) * k);
        int g = (int) (((rgb >> 8) & 0xFF) * k);
        int b = (int) ((rgb & 0xFF) * k);
        return (Math.min(255, r) << 16) | (Math.min(255, g) << 8) | Math.min(255, b);
    }

    /** Saddlebags on both flanks with straps over the back */
    private void bags(PoseStack ps, MultiBufferSource buf, int light, Vec3 hips, Vec3 chest) {
        // Solid boxes over a plain white texture, so the rgb passed to gbox sets all the color.
        var vc = buf.m_6299_(RenderType.m_110458_(SolarGearRenderer.WHITE));
        // Bags hang at 42% of the way from hips to chest and reach 0.22 below to 0.06 above that
        // point.
        Vec3 mid = hips.m_165921_(chest, 0.42);
        double y0 = mid.f_82480_ - 0.22, y1 = mid.f_82480_ + 0.06;
        double z0 = mid.f_82481_ - 0.17, z1 = mid.f_82481_ + 0.17;
        int wood = 0x9A6431, dark = 0x5C3A1C, metal = 0xC8C8C8;
        for (int s = -1; s <= 1; s += 2) {
            double xi = s * 0.27, xo = s * 0.47;
            // Ordering the pair keeps min before max on both sides, e.g. s -1 gives -0.47 to
            // -0.27.
            double a = Math.min(xi, xo), b = Math.max(xi, xo);
            // pouch + lid + rim
            gbox(ps, vc, a, y0, z0, b, y1 - 0.07, z1, wood, light);
            // Lid, rim and band are inflated by 0.005 to 0.01, so their faces sit just outside the
            // pouch instead of on it.
            gbox(ps, vc, a - 0.005, y1 - 0.07, z0 - 0.005, b + 0.005, y1, z1 + 0.005,
                    shade(wood, 1.15f), light);
            gbox(ps, vc, a - 0.01, y1 - 0.085, z0 - 0.01, b + 0.01, y1 - 0.065, z1 + 0.01,
                    dark, light);
            // bottom band + a buckle on the outer face
            gbox(ps, vc, a - 0.01, y0, z0 - 0.01, b + 0.01, y0 + 0.02, z1 + 0.01, dark, light);
            // The buckle goes on the outer face, which is b on the right and a on the left.
            double fx = s > 0 ? b : a;
            gbox(ps, vc, fx - 0.012, y1 - 0.11, mid.f_82481_ - 0.03,
                    fx + 0.012, y1 - 0.05, mid.f_82481_ + 0.03, metal, light);
        }
        // straps over the back
        double back = mid.f_82480_ + 0.25;
        // Two straps at z ± 0.095 each get a bar across the back and a drop on each side from near
        // the lid up to the bar.
        for (double zc : new double[]{mid.f_82481_ - 0.095, mid.f_82481_ + 0.095}) {
            gbox(ps, vc, -0.31, back, zc - 0.025, 0.31, back + 0.03, zc + 0.025, 0x3A2414, light);
            for (int s = -1; s <= 1; s += 2) {
                double xa = s * 0.28, xb = s * 0.31;
                gbox(ps, vc, Math.min(xa, xb), y1 - 0.02, zc - 0.025,
                        Math.max(xa, xb), back + 0.03, zc + 0.025, 0x3A2414, light);
            }
        }
    }

    /** Spike positions recorded during the body build */
    private static final List<Bone> SPIKES = new ArrayList<>();
    /**
     * Bone ends a and b with the width and height used when the bone was drawn; gear and the
     * overlays redraw along them.
     */
    private record Bone(Vec3 a, Vec3 b, float w, float h) {}

    /** Solid-colored cuboid oriented a->b like seg, for the gear layer */
    private static void gseg(PoseStack ps, VertexConsumer vc,
                             Vec3 a, Vec3 b, float w, float y0, float y1, float over,
                             int rgb, int light) {
        // Same orientation maths as seg. Here the vertical span y0 to y1 is explicit instead of
        // centred, so plates can sit above the bone, and over is explicit rather than derived.
        Vec3 d = b.m_82546_(a);
        double len = d.m_82553_();
        if (len < 0.001) return;
        ps.m_85836_();
        ps.m_85837_(a.f_82479_, a.f_82480_, a.f_82481_);
        ps.m_252781_(Axis.f_252436_.m_252961_((float) Math.atan2(d.f_82479_, d.f_82481_)));
        ps.m_252781_(Axis.f_252529_.m_252961_((float) -Math.atan2(d.f_82480_,
                Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_))));
        gbox(ps, vc, -w / 2, y0, -over, w / 2, y1, len + over, rgb, light);
        ps.m_85849_();
    }

    /** Bags, barding and saddle following the body bones */
    private void gear(EclipseWyrmEntity entity, PoseStack ps, MultiBufferSource buf, int light,
                      Vec3 hips, Vec3 chest, Vec3 head, float headTurn, float headTilt, float headPitch,
                      List<Bone> spine, List<Bone> neck,
                      List<Bone> tail) {
        boolean saddle = entity.saddled();
        // Armor draws only when the barding item is a WyvernBardingItem and HiddenArmor does not
        // report it hidden.
        boolean armor = entity.barding().m_41720_() instanceof WyvernBardingItem
                && !HiddenArmor.hidden(entity.barding());
        // drawn first so saddle and plate sit over their straps
        if (entity.hasBags()) bags(ps, buf, light, hips, chest);
        if (!saddle && !armor) return;
        var vc = buf.m_6299_(RenderType.m_110458_(SolarGearRenderer.WHITE));
        // Plates and saddle are placed around 55% of the way from hips to chest, the same point
        // the rider seat uses.
        Vec3 mid = hips.m_165921_(chest, 0.55);
        double top = mid.f_82480_ + 0.25;
        if (armor) {
            WyvernBardingItem.Tier tier =
                    ((WyvernBardingItem) entity.barding().m_41720_()).tier();
            // Base tier color, a darker trim at 0.6 and a crest trim at 1.3. Three tiers replace
            // the crest color and make the crest full-bright.
            int c = tier.color;
            int dark = shade(c, 0.6f);
            int light2 = shade(c, 1.3f);   // crest trim
            int crestLight = light;
            switch (tier) {
                case UNSTABLE -> {
                    light2 = 0xE070FF;
                    crestLight = 0xF000F0;
                }
                case VOID -> {
                    light2 = 0xA048FF;
                    crestLight = 0xF000F0;
                }
                case SUNSTEEL -> {
                    light2 = 0xFFF2B0;
                    dark = 0xB07818;
                    crestLight = 0xF000F0;
                }
                default -> {}
            }
            // Each spine bone gets a plate from -0.12h to 0.55h, alternating base and 0.88 shade,
            // a darker band just below it and a thin crest on top. Plates are 1.12 times the bone
            // width, so they sit outside the body boxes.
            for (int i = 0; i < spine.size(); i++) {
                Bone b = spine.get(i);
                float w = b.w() * 1.12f;
                gseg(ps, vc, b.a(), b.b(), w, -b.h() * 0.12f, b.h() * 0.55f, 0, (i % 2 == 0) ? c : shade(c, 0.88f), light);
                gseg(ps, vc, b.a(), b.b(), w + 0.02f, -b.h() * 0.20f, -b.h() * 0.10f, 0, dark, light);
                gseg(ps, vc, b.a(), b.b(), 0.05f, b.h() * 0.55f, b.h() * 0.63f, 0, light2, crestLight);
            }
            // Neck bones have equal width and height, so their plate heights are measured off w.
            for (int i = 0; i < neck.size(); i++) {
                Bone b = neck.get(i);
                float w = b.w() * 1.20f;
                gseg(ps, vc, b.a(), b.b(), w, -b.w() * 0.15f, b.w() * 0.60f, 0.01f, (i % 2 == 0) ? c : shade(c, 0.88f), light);
                gseg(ps, vc, b.a(), b.b(), w + 0.015f, -b.w() * 0.22f, -b.w() * 0.13f, 0, dark, light);
                gseg(ps, vc, b.a(), b.b(), 0.04f, b.w() * 0.60f, b.w() * 0.68f, 0, light2, crestLight);
            }
            // At most the first six of the tail's ten bones get plates.
            for (int i = 0; i < Math.min(6, tail.size()); i++) { // first tail segments only
                Bone b = tail.get(i);
                float w = b.w() * 1.20f;
                gseg(ps, vc, b.a(), b.b(), w, -b.w() * 0.05f, b.w() * 0.58f, 0, (i % 2 == 0) ? c : shade(c, 0.88f), light);
                gseg(ps, vc, b.a(), b.b(), 0.035f, b.w() * 0.58f, b.w() * 0.66f, 0, light2, crestLight);
            }
            // Sunsteel extras draw before the breastplate, on the same buffer.
            if (tier == WyvernBardingItem.Tier.SUNSTEEL) sunDetails(ps, vc, chest, head,
                    headTurn, headTilt, headPitch, spine, neck, tail);
            // breastplate
            gbox(ps, vc, -0.21, chest.f_82480_ - 0.24, chest.f_82481_ + 0.14,
                    0.21, chest.f_82480_ + 0.14, chest.f_82481_ + 0.27, c, light);
            gbox(ps, vc, -0.14, chest.f_82480_ - 0.18, chest.f_82481_ + 0.26,
                    0.14, chest.f_82480_ + 0.08, chest.f_82481_ + 0.30, light2, light);
            gbox(ps, vc, -0.22, chest.f_82480_ - 0.27, chest.f_82481_ + 0.13,
                    0.22, chest.f_82480_ - 0.22, chest.f_82481_ + 0.28, dark, light);
            // Repeats the head's transform from m_7392_ (turn × 0.4, tilt, pitch at the head
            // point), so the head plates follow the skull.
            ps.m_85836_();
            ps.m_85837_(head.f_82479_, head.f_82480_, head.f_82481_);
            ps.m_252781_(Axis.f_252436_.m_252977_(-headTurn * 0.4f));
            ps.m_252781_(Axis.f_252403_.m_252977_(headTilt));
            ps.m_252781_(Axis.f_252529_.m_252977_(headPitch));
            gbox(ps, vc, -0.165, 0.06, -0.12, 0.165, 0.15, 0.22, c, light);   // skull plate
            gbox(ps, vc, -0.17, 0.055, -0.13, 0.17, 0.075, 0.23, dark, light);// brow band
            gbox(ps, vc, -0.105, 0.035, 0.20, 0.105, 0.075, 0.43, c, light);  // snout shell
            gbox(ps, vc, -0.03, 0.075, 0.22, 0.03, 0.10, 0.40, light2, light);// nose trim
            gbox(ps, vc, -0.03, 0.15, -0.11, 0.03, 0.23, 0.20, light2, crestLight);// crest fin
            gbox(ps, vc, -0.18, -0.07, -0.16, 0.18, 0.14, -0.11, shade(c, 0.85f), light); // nape armor
            for (int s = -1; s <= 1; s += 2) {
                gbox(ps, vc, s > 0 ? 0.13 : -0.165, -0.10, 0.0, s > 0 ? 0.165 : -0.13,
                        -0.01, 0.20, c, light);                       // cheek guard
                // Same h0 and h1 as the horn base in m_7392_, so the sheath wraps that horn
                // segment.
                Vec3 h0 = new Vec3(0.09 * s, 0.10, -0.02);
                Vec3 h1 = new Vec3(0.13 * s, 0.20, -0.16);
                gseg(ps, vc, h0, h1, 0.080f, -0.04f, 0.04f, 0, dark, light);        // horn sheath
                // k0 and k1 match the crown horn base drawn in m_7392_; k2 adds a short extension,
                // and the last sheath starts where the jaw spike starts.
                if (entity.isKing() || entity.crowned()) {
                    // sheaths for the larger crown horns
                    Vec3 k0 = new Vec3(0.10 * s, 0.11, 0.02);
                    Vec3 k1 = new Vec3(0.20 * s, 0.24, -0.16);
                    gseg(ps, vc, k0, k1, 0.095f, -0.05f, 0.05f, 0, c, light);
                    Vec3 k2 = k1.m_82549_(new Vec3(0.02 * s, 0.01, -0.06));
                    gseg(ps, vc, k1, k2, 0.100f, -0.05f, 0.05f, 0, light2, crestLight);
                    gseg(ps, vc, new Vec3(0.15 * s, -0.05, 0.12),
                            new Vec3(0.22 * s, -0.065, 0.04), 0.050f, -0.03f, 0.03f, 0, dark, light);
                }
            }
            ps.m_85849_();
        }
        if (saddle) {
            int trim = 0xA0663A, leather = 0x6B4226;
            // The saddle rises 0.04 when barding is present, so it rests on the plates.
            double up = armor ? 0.04 : 0.0; // lifted above the barding
            double z0 = mid.f_82481_ - 0.20, z1 = mid.f_82481_ + 0.16;
            gbox(ps, vc, -0.22, top + up, z0, 0.22, top + 0.08 + up, z1, leather, light);
            gbox(ps, vc, -0.16, top + 0.08 + up, z0, 0.16, top + 0.20 + up, z0 + 0.06,
                    leather, light);
            gbox(ps, vc, -0.06, top + 0.08 + up, z1 - 0.06, 0.06, top + 0.17 + up, z1,
                    shade(leather, 0.8f), light);
            gbox(ps, vc, -0.23, top + 0.07 + up, z0, 0.23, top + 0.10 + up, z1,
                    trim, light);
            for (int s = -1; s <= 1; s += 2) {
                // side strap down the flank and the stirrup at its end
                gbox(ps, vc, s * 0.26 - 0.015, mid.f_82480_ - 0.22, mid.f_82481_ - 0.03,
                        s * 0.26 + 0.015, top + 0.05 + up, mid.f_82481_ + 0.03,
                        shade(leather, 0.70f), light);
                gbox(ps, vc, s * 0.29 - 0.03, mid.f_82480_ - 0.30, mid.f_82481_ - 0.05,
                        s * 0.29 + 0.03, mid.f_82480_ - 0.26, mid.f_82481_ + 0.05,
                        trim, light);
            }
        }
        // manilium barding: starfield overlay over the armor plates
        if (armor && ((WyvernBardingItem) entity.barding().m_41720_()).tier()
                == WyvernBardingItem.Tier.MANILIUM) {
            // Starfield overlay drawn full-bright in white, so the cosmic render type supplies the
            // look. It reads SPIKES, which the body build filled earlier in this render call.
            var cos = buf.m_6299_(CosmicRender.armor(CosmicRender.STARS));
            int full = 0xF000F0;
            for (Bone sp : SPIKES) {
                // Spike shells are 1.25 times the spike width. The plate shells are a hair wider
                // than the plates (1.13 against 1.12 on the spine, 1.21 against 1.20 on neck and
                // tail), so the overlay sits just outside them.
                float w = sp.w() * 1.25f;
                gseg(ps, cos, sp.a(), sp.b(), w, -w * 0.5f, w * 0.5f, 0.02f, 0xFFFFFF, full);
            }
            for (Bone b : spine)
                gseg(ps, cos, b.a(), b.b(), b.w() * 1.13f, b.h() * 0.12f, b.h() * 0.56f, 0, 0xFFFFFF, full);
            for (Bone b : neck)
                gseg(ps, cos, b.a(), b.b(), b.w() * 1.21f, b.w() * 0.10f, b.w() * 0.61f, 0, 0xFFFFFF, full);
            for (int i = 0; i < Math.min(6, tail.size()); i++) {
                Bone b = tail.get(i);
                gseg(ps, cos, b.a(), b.b(), b.w() * 1.21f, b.w() * 0.15f, b.w() * 0.59f, 0, 0xFFFFFF, full);
            }
            // Same head transform as above, so the crest and snout overlays land on the helmet's
            // crest fin and snout shell.
            ps.m_85836_();
            ps.m_85837_(head.f_82479_, head.f_82480_, head.f_82481_);
            ps.m_252781_(Axis.f_252436_.m_252977_(-headTurn * 0.4f));
            ps.m_252781_(Axis.f_252403_.m_252977_(headTilt));
            ps.m_252781_(Axis.f_252529_.m_252977_(headPitch));
            gbox(ps, cos, -0.035, 0.15, -0.12, 0.035, 0.235, 0.21, 0xFFFFFF, full);  // crest
            gbox(ps, cos, -0.11, 0.074, 0.20, 0.11, 0.080, 0.43, 0xFFFFFF, full);    // snout
            ps.m_85849_();
        }
    }

    /** Extra full-bright trim for sunsteel barding: bands on spine, neck and
     *  tail, a sun rosette on the breastplate and a frill on the head. */
    private void sunDetails(PoseStack ps, VertexConsumer vc,
                            Vec3 chest, Vec3 head, float headTurn, float headTilt, float headPitch,
                            List<Bone> spine, List<Bone> neck,
                            List<Bone> tail) {
        // All trim here is full-bright, regardless of the light passed to gear.
        int full = 0xF000F0;
        int white = 0xFFF6D0, sun = 0xFF8A1E, bronze = 0x9A5A12;
        for (Bone b : spine) {
            // The sun band covers the middle of each spine bone, from 38% to 62%. A brighter inner
            // band runs 20% in from each end of that span.
            Vec3 a0 = b.a().m_165921_(b.b(), 0.38);
            Vec3 a1 = b.a().m_165921_(b.b(), 0.62);
            gseg(ps, vc, b.a(), b.b(), b.w() * 1.15f, b.h() * 0.50f, b.h() * 0.565f, 0, white, full);
            gseg(ps, vc, a0, a1, b.w() * 1.17f, b.h() * 0.12f, b.h() * 0.32f, 0, sun, full);
            gseg(ps, vc, a0.m_165921_(a1, 0.2), a1.m_165921_(a0, 0.2),
                    b.w() * 1.19f, b.h() * 0.16f, b.h() * 0.28f, 0, 0xFFD27A, full);
            gseg(ps, vc, b.a(), b.b(), b.w() * 1.13f, -b.h() * 0.06f, b.h() * 0.0f, 0, bronze, full);
        }
        // Every neck bone gets a top band; odd-numbered bones also get a sun band over their
        // middle 30%.
        for (int i = 0; i < neck.size(); i++) {
            Bone b = neck.get(i);
            gseg(ps, vc, b.a(), b.b(), b.w() * 1.22f, b.w() * 0.52f, b.w() * 0.59f, 0, white, full);
            if (i % 2 == 1) {
                Vec3 m0 = b.a().m_165921_(b.b(), 0.35);
                Vec3 m1 = b.a().m_165921_(b.b(), 0.65);
                gseg(ps, vc, m0, m1, b.w() * 1.24f, b.w() * 0.15f, b.w() * 0.35f, 0, sun, full);
            }
        }
        // The first six tail bones alternate white and sun bands.
        for (int i = 0; i < Math.min(6, tail.size()); i++) {
            Bone b = tail.get(i);
            gseg(ps, vc, b.a(), b.b(), b.w() * 1.22f, b.w() * 0.50f, b.w() * 0.57f, 0, (i % 2 == 0) ? white : sun, full);
        }
        // sun rosette on the breastplate
        double cz = chest.f_82481_ + 0.305, cy = chest.f_82480_ - 0.05;
        // Disc, raised centre and eight rays at 45 degree steps, 0.11 from the centre, all on the
        // breastplate front.
        gbox(ps, vc, -0.07, cy - 0.07, cz, 0.07, cy + 0.07, cz + 0.03, sun, full);
        gbox(ps, vc, -0.04, cy - 0.04, cz + 0.03, 0.04, cy + 0.04, cz + 0.04, 0xFFE9A0, full);
        for (int k = 0; k < 8; k++) { // rays
            double a = k * Math.PI / 4;
            double rx = Math.cos(a) * 0.11, ry = Math.sin(a) * 0.11;
            gbox(ps, vc, rx - 0.018, cy + ry - 0.018, cz, rx + 0.018, cy + ry + 0.018,
                    cz + 0.025, white, full);
        }
        // Same head transform as the head draw, so the frill and brow sun stay on the skull.
        ps.m_85836_();
        ps.m_85837_(head.f_82479_, head.f_82480_, head.f_82481_);
        ps.m_252781_(Axis.f_252436_.m_252977_(-headTurn * 0.4f));
        ps.m_252781_(Axis.f_252403_.m_252977_(headTilt));
        ps.m_252781_(Axis.f_252529_.m_252977_(headPitch));
        Vec3 o = new Vec3(0, 0.10, -0.12);
        // Seven frill spikes fan from -75 to +75 degrees in 25 degree steps. For example, k 3 is 0
        // degrees and points 0.24 straight up, then 0.08 back.
        for (int k = 0; k < 7; k++) { // head frill
            double a = Math.toRadians(-75 + k * 25);
            Vec3 tip = o.m_82520_(Math.sin(a) * 0.24, Math.cos(a) * 0.24, -0.08);
            gseg(ps, vc, o, tip, k % 2 == 0 ? 0.045f : 0.03f, -0.012f, 0.012f, 0,
                    k % 2 == 0 ? white : 0xFFC64A, full);
        }
        gbox(ps, vc, -0.05, 0.10, 0.0, 0.05, 0.16, 0.05, sun, full); // brow sun
        ps.m_85849_();
    }

    @Override
    public void m_7392_(EclipseWyrmEntity entity, float yaw, float partial,
                        PoseStack ps, MultiBufferSource buf, int light) {
        // Age in ticks plus the partial tick; it drives every idle cycle below.
        float age = entity.f_19797_ + partial;
        int state = entity.state();
        // Time in the current state; breath timings below are written against this value.
        float st = entity.stateAge() + partial;
        // remap the breath warning time onto the fixed 16-tick charge curve
        int warn = entity.breathWarn();
        // With warn 8, st 4 maps to 4 × 16 / 8 = 8 and st 10 maps to 10 - 8 + 16 = 18, so the blow
        // still starts at 16.
        if (state == 3 && warn != 16)
            st = st < warn ? st * 16f / warn : st - warn + 16f;
        // At st 30 the blow fade factor (40 - st) / 5 is 2, which clamps to 1, so the fade never
        // starts while the breath is ridden.
        if (entity.rideBreath()) st = Math.min(st, 30f); // ridden breath holds before fading
        // Repacks the light with its first unpacked component held at no less than 6 and the
        // second unchanged, so the body never goes fully dark.
        int lit = LightTexture.m_109885_(
                Math.max(LightTexture.m_109883_(light), 6), LightTexture.m_109894_(light));

        int glow = 0xF000F0;
        // -1 marks 'no relic color'.
        int crownColor = entity.relic().m_41720_() instanceof WyvernRelicItem
                ? WyvernRelicItem.scaleColor(entity.relic()) : -1;
        // Crowned wyrms are treated as kings for texture, crown horns, fangs, extra wing spikes
        // and the starfield pass.
        boolean king = entity.isKing() || entity.crowned();
        // kings and crowned wyrms use the tintable texture; a crowned wyrm
        // takes its relic's scale color
        VertexConsumer vc = king
                ? new Tint(buf.m_6299_(RenderType.m_110458_(TEX_DYED)),
                        crownColor >= 0 && !entity.isKing() ? crownColor : KING_SCALES,
                        KING_EYES)
                : buf.m_6299_(RenderType.m_110458_(TEX));
        WING_PANELS.clear(); // filled by the wing loop below, read by the cosmic pass
        // Overlay value from SkinBox for this entity, passed to every skin and overlay draw.
        int ov = SkinBox.overlay(entity);

        float bodyYaw = Mth.m_14189_(partial, entity.f_20884_, entity.f_20883_);
        // Air and lie blends are eased, so take-off and lying down blend instead of snapping.
        float air = ease(Mth.m_14179_(partial, entity.wingsO, entity.wings));
        float lie = ease(Mth.m_14179_(partial, entity.lieO, entity.lie))
                * (1f - air); // flying always beats lying down
        boolean weak = entity.weak();
        // Walk speed is scaled by 1.4, capped at 1 and zeroed when flying or lying, so leg swing
        // only shows on the ground.
        float walkPos = entity.f_267362_.m_267590_(partial);
        float walkSpeed = Math.min(1f, entity.f_267362_.m_267711_(partial) * 1.4f)
                * (1f - air) * (1f - lie);
        boolean flying = entity.flying();
        WyvernSkill sk = entity.skillActive();
        float skillAge = sk == null ? 0 : entity.skillAge() + partial;
        // A WyvernKingEntity in phase 3 and state 2 plays the death fall. Otherwise state 2, or a
        // predatory dive after 12 ticks, uses the dive pose.
        boolean kingFall = entity instanceof WyvernKingEntity k && k.phase() == 3 && state == 2;
        boolean skillDive = !kingFall
                && (state == 2 || sk == WyvernSkill.PREDATORY_DIVE && skillAge >= 12);
        // The tail strike winds back to -25 degrees over 3 ticks, then turns 385 more over 8
        // ticks, ending at 360 at skillAge 11.
        float skillYaw = sk == WyvernSkill.TAIL_STRIKE
                ? (skillAge < 3 ? -25f * ease(skillAge / 3f)
                : -25f + 385f * ease(Mth.m_14036_((skillAge - 3f) / 8f, 0, 1))) : 0f;
        // Spinning charge rolls 20 degrees per tick for kings and 36 for others; evasive spin
        // rolls 360 over 7 ticks. The death fall handles its own roll.
        float skillRoll = kingFall
                ? 0f
                : sk == WyvernSkill.SPINNING_CHARGE
                ? skillAge * (entity.isKing() ? 20f : 36f)
                : sk == WyvernSkill.EVASIVE_SPIN
                ? 360f * ease(Mth.m_14036_(skillAge / 7f, 0, 1)) : 0f;
        // Both roars ramp in over the first 5 ticks and out between ticks 19 and 24, e.g. skillAge
        // 2.5 gives 0.5 and 21.5 gives 0.5.
        float roar = (sk == WyvernSkill.ANCESTRAL_ROAR
                || sk == WyvernSkill.DISARMING_ROAR)
                ? Mth.m_14036_(skillAge / 5f, 0, 1) * Mth.m_14036_((24f - skillAge) / 5f, 0, 1) : 0f;
        // scratchAnim counts down; this rises from 0 when it is 10, peaks at 5 and falls back.
        float scratch = entity.scratchAnim() > 0
                ? Mth.m_14031_((10 - entity.scratchAnim() + partial) / 10f * (float) Math.PI) : 0f;
        // weak wyrms pant while lying down
        float breathe = weak
                ? Mth.m_14031_(age * 0.38f) * 0.028f * lie + Mth.m_14031_(age * 0.08f) * 0.012f * (1f - lie)
                : Mth.m_14031_(age * (0.08f - lie * 0.025f)) * (0.012f + lie * 0.01f);
        // flight direction weights: forward, brake, strafe, hover, descend
        float fF = Mth.m_14036_(entity.flyFwd, 0, 1) * air;
        float fB = Mth.m_14036_(-entity.flyFwd, 0, 1) * air;
        float fS = Mth.m_14036_(entity.flySide, -1, 1) * air;
        float hover = Mth.m_14036_(1f - Math.max(Math.max(fF, fB), Math.abs(fS)), 0, 1) * air;
        float fD = Mth.m_14036_(-entity.flyUp, 0, 1) * air;
        // A dive or state 1 forces pure forward flight, so none of the brake, strafe, hover or
        // descend poses mix in.
        if (skillDive || state == 1) { fF = air; fB = fS = fD = hover = 0f; }
        boolean breath = state == 3;
        // Inhale eases in over 14 ticks, the stream starts at 16, and blow ramps in over 4 ticks
        // and out from 35 to 40. For example, st 18 gives ease(0.5) = 0.5.
        float inhale = breath ? ease(st / 14f) : 0f;
        boolean blowing = breath && st >= 16f;
        float blow = blowing ? ease((st - 16f) / 4f) * Mth.m_14036_((40f - st) / 5f, 0, 1) : 0f;
        float charge = entity.charging() != null ? 0.55f + Mth.m_14031_(age * 0.9f) * 0.05f : 0f;
        // Rearing takes the strongest of inhale (as it gives way to blow), roar at 90% and the
        // charge hold.
        float rear = Math.max(Math.max(breath ? Math.max(inhale * (1f - blow), 0f) : 0f, roar * 0.9f), charge);
        // biteAnim counts down from 10, so bite runs 0 to 1 over a bite and sits at 1 otherwise.
        float bite = entity.biteAnim() > 0 ? (10 - entity.biteAnim() + partial) / 10f : 1f;
        // The first 35% pulls the head back to -0.4 and the rest lunges forward and returns, e.g.
        // bite 0.175 gives -ease(0.5) × 0.4 = -0.2.
        float biteStrike = bite < 1f
                ? (bite < 0.35f ? -ease(bite / 0.35f) * 0.4f : Mth.m_14031_((bite - 0.35f) / 0.65f * (float) Math.PI)) : 0f;
        float crouch = state == 1 && st < 7f ? Mth.m_14031_(st / 7f * (float) Math.PI) : 0f;
        float pant = weak ? (8f + Mth.m_14031_(age * 0.38f) * 5f) * lie : 0f;
        // Blowing holds the jaw near 30 degrees; otherwise the widest of the bite, inhale, pant
        // and roar openings wins. For bite 0.175, biteStrike is negative, so only the 15 degree
        // wind-up gape counts.
        float jaw = blowing ? 30f + Mth.m_14031_(age * 1.3f) * 4f
                : Math.max(Math.max(Math.max(Math.max(biteStrike, 0f) * 40f
                        + (bite < 0.35f ? ease(bite / 0.35f) * 30f : 0f), inhale * 14f), pant),
                        roar * (38f + Mth.m_14031_(age * 2.1f) * 3f));
        float flapPhase = Mth.m_14179_(partial, entity.flapTO, entity.flapT);
        float flapWave = Mth.m_14031_(flapPhase);
        // Flight pitch in degrees from the weights, e.g. full hover gives -24 and full braking
        // gives -34.
        float airPitch = 4f * fF - 24f * hover - 34f * fB - 6f * fD;
        float pitch = airPitch
                + air * (-4f + flapWave * 2.5f)
                + rear * -18f + blow * 6f;
        // State 1 pitches the body down by up to 16 degrees over 8 ticks; a dive fixes the pitch
        // at 38.
        if (state == 1) pitch -= 16f * ease(st / 8f); else if (skillDive) pitch = 38f;

        float roll = -fS * 26f;
        // Never positive: each step dips the body by up to 0.035.
        float walkBob = -Math.abs(Mth.m_14031_(walkPos * 0.75f)) * 0.035f * walkSpeed;
        float bob = air * -flapWave * (0.06f + hover * 0.04f)
                - crouch * 0.12f
                + walkBob;

        ps.m_85836_();
        float rs = entity.renderScale();
        if (rs != 1f) ps.m_85841_(rs, rs, rs);
        // Body yaw and the tail-strike turn apply first, so every later rotation is in the body's
        // frame.
        ps.m_252781_(Axis.f_252436_.m_252977_(-bodyYaw - skillYaw));
        // spins and the death fall pivot around this height
        double spinY = 1.188f;
        // Translate up, rotate, translate down: the fall's 90 degree tip and 24 degree per tick
        // roll turn about a point at spinY instead of the feet.
        if (kingFall) {
            ps.m_85837_(0, spinY, 0);
            ps.m_252781_(Axis.f_252529_.m_252977_(90f));
            ps.m_252781_(Axis.f_252403_.m_252977_(skillAge * 24f));
            ps.m_85837_(0, -spinY, 0);
        } else if (skillRoll != 0f) {
            ps.m_85837_(0, spinY, 0);
            // Kings also tilt by their interpolated m_146909_() value while spinning.
            if (entity.isKing())
                ps.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(partial,
                        entity.f_19860_, entity.m_146909_())));
            ps.m_252781_(Axis.f_252403_.m_252977_(skillRoll));
            ps.m_85837_(0, -spinY, 0);
        }
        // Every model coordinate below is in units of this 1.8 scale; the breath length divides
        // world distances by 1.8 to match.
        ps.m_85841_(1.8f, 1.8f, 1.8f); // body scale
        // body pitch and roll pivot around this point
        Vec3 pivot = new Vec3(0, 0.62, -0.30);
        // The bob is added only on the way to the pivot, so after rotating the whole body is
        // shifted by it.
        ps.m_85837_(0, pivot.f_82480_ + bob, pivot.f_82481_);
        ps.m_252781_(Axis.f_252529_.m_252977_(pitch));
        ps.m_252781_(Axis.f_252403_.m_252977_(roll));
        ps.m_85837_(0, -pivot.f_82480_, -pivot.f_82481_);

        // Side-to-side walk sway; the hips shift half as far as the chest and the other way.
        double sway = Mth.m_14031_(walkPos * 0.75f) * 0.03 * walkSpeed;
        // Each anchor blends the standing pose into the flying pose by air, then into the lying
        // pose by lie.
        Vec3 hips = mix(mix(new Vec3(0, 0.62, -0.34), new Vec3(0, 0.66, -0.34), air),
                new Vec3(0, 0.30, -0.34), lie).m_82520_(-sway * 0.5, 0, 0);
        Vec3 chest = mix(mix(new Vec3(0, 0.80 + breathe, 0.26), new Vec3(0, 0.70, 0.30), air),
                        new Vec3(0, 0.36 + breathe, 0.24), lie)
                .m_82520_(sway, 0, 0);
        // seat offset after pitch/roll, so the rider follows the body
        Vec3 seat = new Vec3(0, hips.m_165921_(chest, 0.55).f_82480_ + 0.33,
                hips.m_165921_(chest, 0.55).f_82481_);
        // The seat point relative to the pivot is rotated by the negated roll, then the negated
        // pitch, giving its posed position.
        Vec3 rel = seat.m_82546_(pivot).m_82535_(-roll * ((float) Math.PI / 180f))
                .m_82496_(-pitch * ((float) Math.PI / 180f));
        // The seat's displacement from its unposed spot, bob included, scaled by 1.8 into world
        // units.
        Vec3 moved = pivot.m_82520_(0, bob, 0).m_82549_(rel).m_82546_(seat).m_82490_(1.8f);
        entity.seatDx = (float) (moved.f_82479_ * rs);
        // The extra (rs - 1) term adds how far the seat moves when the model scales about its
        // origin, e.g. rs 2 and seat y 1.06 add 1.06 × 1.8 ≈ 1.91.
        entity.seatDy = (float) (moved.f_82480_ * rs
                + (rs - 1f) * seat.f_82480_ * 1.8f);
        entity.seatDz = (float) (moved.f_82481_ * rs
                + (rs - 1f) * seat.f_82481_ * 1.8f);
        entity.seatPitch = pitch;
        entity.seatRoll = roll;
        // spike() appends to SPIKES during the build below; clearing first keeps the previous
        // entity's spikes out of gear and the king pass.
        SPIKES.clear();
        List<Bone> spineBones = new ArrayList<>();
        List<Bone> neckBones = new ArrayList<>();
        List<Bone> tailBones = new ArrayList<>();
        // Per spine segment, widest at the middle segment, giving the belly its barrel shape.
        float[] tw = {0.34f, 0.44f, 0.50f, 0.46f, 0.32f}; // barrel belly
        float[] th = {0.32f, 0.40f, 0.46f, 0.44f, 0.30f};
        // spine from hips to chest, each segment drawn as a wide and a tall box
        Vec3 spinePrev = hips.m_82520_(0, 0.02, -0.14);
        for (int i = 0; i < 5; i++) {
            // k runs 0.2 to 1.0. The arch term peaks at the middle segment, and the last point is
            // pushed 0.06 forward into the chest.
            float k = (i + 1) / 5f;
            Vec3 p = hips.m_165921_(chest, k)
                    .m_82520_(0, Mth.m_14031_(k * (float) Math.PI) * 0.05 + breathe * k, i == 4 ? 0.06 : 0);
            // Only the middle segment's width breathes, by three times the breathe offset.
            float w = tw[i] * (1f + (i == 2 ? breathe * 3f : 0f));
            float h = th[i];
            // A wide, flat box and a narrow, tall box cross on each segment, giving a rounder
            // cross-section than one box.
            seg(ps, vc, BODY, lit, ov, spinePrev, p, w, h * 0.62f);
            seg(ps, vc, BODY, lit, ov, spinePrev, p, w * 0.64f, h);
            spineBones.add(new Bone(spinePrev, p, w, h));
            // Segments 1 to 3 get belly plates half a height below the spine, shortened by 8% at
            // the front.
            if (i >= 1 && i <= 3) { // belly plates
                Vec3 b0 = spinePrev.m_82520_(0, -h * 0.5, 0);
                Vec3 b1 = p.m_82520_(0, -h * 0.5, 0);
                seg(ps, vc, SkinBox.Skin.all(F_BELLY), lit, ov, b0, b1.m_165921_(b0, 0.08), w * 0.5f, 0.06f);
            }
            spinePrev = p;
        }
        // back spikes
        for (int i = 0; i < 4; i++) {
            // Spikes at 10%, 36%, 62% and 88% of the way from hips to chest, each 0.02 taller than
            // the last and leaning back.
            Vec3 b = hips.m_165921_(chest, 0.1 + i * 0.26).m_82520_(0, 0.21, 0);
            spike(ps, vc, lit, ov, b, b.m_82520_(0, 0.15 + i * 0.02, -0.12), 0.08f);
        }
        // hind legs
        float hangSwing = Mth.m_14031_(age * 0.11f) * 7f * hover;
        for (int s = -1; s <= 1; s += 2) {
            // The left leg's phase is offset by π, so the legs step in turn.
            float ph = walkPos * 0.75f + (s > 0 ? 0f : (float) Math.PI);
            float swing = Mth.m_14031_(ph) * 30f * walkSpeed + hangSwing * s;
            // The foot lifts only during the positive half of the cycle.
            float lift = Math.max(0f, Mth.m_14089_(ph)) * 0.09f * walkSpeed;
            Vec3 hip = side(new Vec3(0.2, hips.f_82480_ - 0.04, hips.f_82481_ + 0.02), s);
            Vec3 knee = side(new Vec3(0.27, 0.38 + crouch * -0.06, -0.14 + crouch * 0.06), s);
            Vec3 ankle = side(new Vec3(0.27, 0.16 + crouch * 0.02, -0.38), s);
            Vec3 toe = side(new Vec3(0.27, 0.02, -0.26), s);
            knee = mix(knee, side(new Vec3(0.33, 0.2, -0.04), s), lie);
            ankle = mix(ankle, side(new Vec3(0.33, 0.06, -0.38), s), lie);
            toe = mix(toe, side(new Vec3(0.31, 0.02, -0.2), s), lie);
            Vec3 kAir = mix(side(new Vec3(0.24, 0.5, -0.36), s), side(new Vec3(0.26, 0.4, -0.24), s), hover);
            Vec3 aAir = mix(side(new Vec3(0.24, 0.44, -0.66), s), side(new Vec3(0.26, 0.13, -0.36), s), hover);
            Vec3 tAir = mix(side(new Vec3(0.24, 0.36, -0.8), s), side(new Vec3(0.26, 0.0, -0.27), s), hover);
            // braking or descending reaches the legs forward
            float reach = Math.max(fB, fD) / Math.max(air, 0.001f);
            kAir = mix(kAir, side(new Vec3(0.27, 0.42, -0.04), s), reach);
            aAir = mix(aAir, side(new Vec3(0.27, 0.18, 0.02), s), reach);
            tAir = mix(tAir, side(new Vec3(0.27, 0.08, 0.16), s), reach);
            knee = mix(knee, kAir, air);
            ankle = mix(ankle, aAir, air);
            toe = mix(toe, tAir, air);
            // The dive pose replaces the legs outright, while the scratch only blends in, at full
            // strength for the right leg and 70% for the left.
            if (skillDive) {
                knee = side(new Vec3(0.24, 0.42, -0.1), s);
                ankle = side(new Vec3(0.24, 0.24, 0.0), s);
                toe = side(new Vec3(0.24, 0.16, 0.14), s);
            } else if (scratch > 0f) {
                float k = scratch * (s > 0 ? 1f : 0.7f);
                knee = mix(knee, side(new Vec3(0.24, 0.5, 0.12), s), k);
                ankle = mix(ankle, side(new Vec3(0.24, 0.36, 0.38), s), k);
                toe = mix(toe, side(new Vec3(0.24, 0.3, 0.56), s), k);
            }
            // Swing rotates the lower joints about the hip, with the toe at 60%. The lift is added
            // after the rotation, so it stays vertical.
            knee = rotX(knee, hip, -swing);
            ankle = rotX(ankle, hip, -swing).m_82520_(0, lift, 0);
            toe = rotX(toe, hip, -swing * 0.6f).m_82520_(0, lift, 0);
            seg(ps, vc, BODY, lit, ov, hip, knee, 0.17f, 0.19f);
            seg(ps, vc, BODY, lit, ov, knee, ankle, 0.11f, 0.11f);
            seg(ps, vc, BODY, lit, ov, ankle, toe, 0.1f, 0.07f);
            // claws + heel spur
            Vec3 fwd = toe.m_82546_(ankle).m_82541_();
            // Three claws at x -0.04, 0 and 0.04 reach 0.08 along the foot, splay out by 0.02 and
            // dip by 0.03.
            for (int c = -1; c <= 1; c++) {
                Vec3 base = toe.m_82520_(c * 0.04, 0, 0);
                seg(ps, vc, GOLD, lit, ov, base, base.m_82549_(fwd.m_82490_(0.08)).m_82520_(c * 0.02, -0.03, 0),
                        0.03f, 0.03f);
            }
            seg(ps, vc, GOLD, lit, ov, ankle, ankle.m_82520_(0, -0.02, -0.07), 0.03f, 0.03f);
        }
        // tail
        Vec3 prev = hips.m_82520_(0, 0, -0.12);
        int segs = 10;
        // Swish grows with walk speed and drops by up to 70% when lying.
        float swish = (0.6f + walkSpeed * 0.8f) * (1f - lie * 0.7f);
        for (int i = 1; i <= segs; i++) {
            float k = (float) i / segs;
            // Each segment's ground height steps down 0.12 from the hips, but never below 0.05.
            double ground = Math.max(0.05, hips.f_82480_ - 0.12 * i); // tail rests on the floor
            // A wave travels down the tail, growing with i and damped 60% in flight, plus a
            // sideways curl when lying and a lean into strafes.
            double x = Mth.m_14031_(age * 0.09f - i * 0.55f) * 0.05 * i * swish * (1f - air * 0.6f)
                    + Mth.m_14031_(k * (float) Math.PI * 0.9f) * 0.6 * k * lie // curls aside when lying
                    - fS * 0.03 * i; // strafing bends the tail into the turn
            // Blends the resting ground height toward the flying height by air.
            double y = Mth.m_14139_(air, ground, hips.f_82480_ - 0.02 * i
                    + Mth.m_14031_(age * 0.2f - i * 0.5f) * 0.025 * i);
            y -= (hover * 0.035 + fB * 0.04) * i;
            // Segments sit 0.19 apart, shortened by up to 35% toward the tip when lying.
            double z = hips.f_82481_ - 0.12 - i * 0.19 * (1.0 - 0.35 * lie * k);
            Vec3 p = new Vec3(x, y + (skillDive ? 0.03 * i : 0), z);
            // Width tapers from 0.24 to 0.06, e.g. i 5 (k 0.5) gives 0.15.
            float w = Mth.m_14179_(k, 0.24f, 0.06f);
            seg(ps, vc, BODY, lit, ov, prev, p, w, w * 0.85f);
            tailBones.add(new Bone(prev, p, w, w * 0.85f));
            // Spikes sit on segments 2, 4, 6 and 8, four in all; the last segment gets the blade
            // instead.
            if (i % 2 == 0 && i < segs) spike(ps, vc, lit, ov, prev.m_165921_(p, 0.5).m_82520_(0, w * 0.4, 0),
                    prev.m_165921_(p, 0.5).m_82520_(0, w * 0.4 + 0.1, -0.07), 0.05f);
            prev = p;
        }
        // glowing tail blade
        Vec3 tail_p = prev;
        // The blade points along the last segment, and bladeSide is the horizontal perpendicular
        // to it.
        Vec3 tailDir = tail_p.m_82546_(tailBones.get(tailBones.size() - 1).a()).m_82541_();
        Vec3 bladeSide = new Vec3(-tailDir.f_82481_, 0, tailDir.f_82479_).m_82541_();
        Vec3 tipEnd = tail_p.m_82549_(tailDir.m_82490_(0.3));
        // Passing tipEnd twice collapses the quad to a triangle pointing along the tail, drawn at
        // full-bright light.
        panel(ps, vc, glow, ov, tail_p.m_82549_(bladeSide.m_82490_(0.1)), tipEnd, tipEnd,
                tail_p.m_82549_(bladeSide.m_82490_(-0.1)));
        seg(ps, vc, GOLD, glow, ov, tail_p, tipEnd, 0.025f, 0.025f);

        // neck + head
        float headTurn = Mth.m_14036_(Mth.m_14177_(
                Mth.m_14189_(partial, entity.f_20886_, entity.f_20885_) - bodyYaw), -60f, 60f)
                * (1f - lie * 0.6f);
        float lookPitch = Mth.m_14179_(partial, entity.f_19860_, entity.m_146909_());
        float idleTilt = Mth.m_14031_(age * 0.031f) * 6f * (1f - air)
                + (weak ? 20f * lie : 0f);   // heavy-headed when spent
        // The neck starts just above and in front of the chest.
        Vec3 neck0 = chest.m_82520_(0, 0.06, 0.10);
        Vec3 headGround = new Vec3(0, 1.50, 0.62)
                .m_82520_(0, 0, Mth.m_14031_(walkPos * 1.5f) * 0.03 * walkSpeed);
        // Dividing by air recovers the raw strafe and pitch, so the air head position is rotated
        // about the body pivot by the full flight pitch.
        Vec3 headAir = rotX(new Vec3(fS / Math.max(air, 0.001f) * 0.25, 1.02, 1.12), pivot, airPitch / Math.max(air, 0.001f));
        // Rearing lifts and draws the head back, while blowing and the bite lunge push it forward
        // and down.
        Vec3 headPos = mix(headGround, headAir, air)
                .m_82520_(0, rear * 0.12 - blow * 0.42 - biteStrike * 0.4,
                        -rear * 0.26 + blow * 0.42 + biteStrike * 0.5);
        // A weak wyrm lays its head low and to one side; otherwise the head rests near 0.44 with a
        // slow drift.
        Vec3 headRest = weak ? new Vec3(0.12, 0.17, 1.02)
                : new Vec3(0, 0.44 + Mth.m_14031_(age * 0.04f) * 0.02, 0.98);
        headPos = mix(headPos, headRest, lie);
        if (skillDive) headPos = new Vec3(0, 0.95, 1.10);
        // The head point swings about the neck base by 60% of the turn; the remaining 40% is
        // applied as a head rotation below, making the full headTurn.
        headPos = rotY(headPos, neck0, -headTurn * 0.6f);
        // The roar shakes the head sideways and lifts it by up to 0.08.
        if (roar > 0) headPos = headPos.m_82520_(Mth.m_14031_(age * 2.4f) * 0.07 * roar, 0.08 * roar, 0);
        // Bezier control points: c1 rises from the chest (flattened when lying), c2 sits below and
        // behind the head, and c2 is never lower than 0.12.
        Vec3 c1 = neck0.m_82520_(0, 0.12 * (1f - lie), 0.20);
        Vec3 c2 = new Vec3(headPos.f_82479_ * 0.6,
                Math.max(0.12, headPos.f_82480_ - 0.32 * (1f - lie * 0.8f)),
                headPos.f_82481_ - 0.22 * (1f - air));
        Vec3 last = neck0;
        int nseg = 6;
        for (int i = 1; i <= nseg; i++) { // cubic bezier from the chest to the head
            float t = (float) i / nseg, u = 1f - t;
            Vec3 p = neck0.m_82490_(u * u * u).m_82549_(c1.m_82490_(3 * u * u * t))
                    .m_82549_(c2.m_82490_(3 * u * t * t)).m_82549_(headPos.m_82490_(t * t * t));
            // Neck width tapers from 0.27 to 0.16. Spikes go on the first five joints, not on the
            // head end.
            float w = Mth.m_14179_(t, 0.27f, 0.16f);
            seg(ps, vc, BODY, lit, ov, last, p, w, w);
            neckBones.add(new Bone(last, p, w, w));
            if (i < nseg) spike(ps, vc, lit, ov, p.m_82520_(0, w * 0.45, 0), p.m_82520_(0, w * 0.45 + 0.08, -0.07), 0.045f);
            last = p;
        }

        Vec3 head = headPos;
        // Head pitch combines look, flight, rear, blow, bite, dive and rest offsets, then
        // subtracts airPitch so the body's flight pitch does not tip the head.
        float headPitchDeg = Mth.m_14036_(lookPitch * 0.6f, -30f, 30f) * (1f - lie)
                + air * 8f - rear * 30f + blow * 28f + biteStrike * 22f
                + (skillDive ? 30f : 0f) + lie * (weak ? 16f : 6f)
                // cancel the flight pitch so the head stays level
                - airPitch;
        // Head frame: translate to the head point, then turn, tilt and pitch in that order; gear
        // and sunDetails repeat this order.
        ps.m_85836_();
        ps.m_85837_(head.f_82479_, head.f_82480_, head.f_82481_);
        ps.m_252781_(Axis.f_252436_.m_252977_(-headTurn * 0.4f));
        ps.m_252781_(Axis.f_252403_.m_252977_(idleTilt));
        ps.m_252781_(Axis.f_252529_.m_252977_(headPitchDeg));
        SkinBox.box(ps, vc, HEAD, lit, ov, -0.14f, -0.10f, -0.10f, 0.14f, 0.12f, 0.20f);
        // snout
        SkinBox.box(ps, vc, HEAD, lit, ov, -0.09f, -0.08f, 0.20f, 0.09f, 0.04f, 0.44f);
        // brow
        SkinBox.box(ps, vc, HEAD, lit, ov, -0.15f, 0.06f, 0.04f, 0.15f, 0.12f, 0.20f);
        // eyes glow, and narrow while a weak wyrm lies down
        float eyeTop = weak ? 0.070f - 0.055f * lie : 0.070f;
        int eyeLight = weak && lie > 0.5f ? lit : glow;
        SkinBox.box(ps, vc, EYE, eyeLight, ov, 0.115f, -0.010f, 0.085f, 0.157f, eyeTop, 0.18f);
        SkinBox.box(ps, vc, EYE, eyeLight, ov, -0.157f, -0.010f, 0.085f, -0.115f, eyeTop, 0.18f);
        // nostrils
        SkinBox.box(ps, vc, GOLD, glow, ov, 0.03f, -0.010f, 0.43f, 0.06f, 0.020f, 0.45f);
        SkinBox.box(ps, vc, GOLD, glow, ov, -0.06f, -0.010f, 0.43f, -0.03f, 0.020f, 0.45f);
        // horns (gold tip) and cheek spikes
        for (int s = -1; s <= 1; s += 2) {
            // h0 and h1 are also the horn points the barding sheath uses in gear.
            Vec3 h0 = new Vec3(0.09 * s, 0.10, -0.02);
            Vec3 h1 = new Vec3(0.13 * s, 0.20, -0.16);
            Vec3 h2 = new Vec3(0.13 * s, 0.21, -0.34);
            seg(ps, vc, HORN, lit, ov, h0, h1, 0.06f, 0.06f);
            seg(ps, vc, GOLD, lit, ov, h1, h2, 0.04f, 0.04f);
            seg(ps, vc, SPIKE, lit, ov, new Vec3(0.13 * s, -0.04, -0.04), new Vec3(0.20 * s, -0.02, -0.18), 0.03f, 0.03f);
        }
        if (king) {
            // larger crown horns, jaw spikes and brow hooks
            for (int s = -1; s <= 1; s += 2) {
                // k0 and k1 match the crown-horn sheath in gear.
                Vec3 k0 = new Vec3(0.10 * s, 0.11, 0.02);
                Vec3 k1 = new Vec3(0.20 * s, 0.24, -0.16);
                Vec3 k2 = new Vec3(0.27 * s, 0.27, -0.40);
                Vec3 k3 = new Vec3(0.24 * s, 0.18, -0.60);
                seg(ps, vc, HORN, lit, ov, k0, k1, 0.075f, 0.075f);
                seg(ps, vc, HORN, lit, ov, k1, k2, 0.060f, 0.060f);
                seg(ps, vc, SPIKE, lit, ov, k2, k3, 0.040f, 0.040f);
                seg(ps, vc, SPIKE, lit, ov, new Vec3(0.15 * s, -0.05, 0.12), new Vec3(0.30 * s, -0.08, -0.06), 0.040f, 0.025f);
                seg(ps, vc, SPIKE, lit, ov, new Vec3(0.15 * s, -0.03, 0.02),  new Vec3(0.28 * s, -0.12, -0.14), 0.035f, 0.020f);
                seg(ps, vc, HORN, lit, ov, new Vec3(0.10 * s, 0.12, 0.16), new Vec3(0.14 * s, 0.20, 0.10), 0.030f, 0.030f);
            }
        }
        // lower jaw, hinged below the skull
        ps.m_85836_();
        // The jaw hinges 0.08 below and 0.04 behind the head origin and opens by jaw degrees.
        ps.m_85837_(0, -0.08, -0.04);
        ps.m_252781_(Axis.f_252529_.m_252977_(jaw));
        SkinBox.box(ps, vc, HEAD, lit, ov, -0.085f, -0.060f, 0.0f, 0.085f, 0.0f, 0.45f);
        SkinBox.box(ps, vc, TEETH, lit, ov, -0.075f, 0.0f, 0.24f, 0.075f, 0.03f, 0.43f);
        if (king) {   // fangs
            for (int s = -1; s <= 1; s += 2)
                seg(ps, vc, TEETH, lit, ov, new Vec3(0.07 * s, -0.02, 0.36),
                        new Vec3(0.085 * s, 0.09, 0.40), 0.025f, 0.025f);
        }
        // Pops the jaw frame only; the head frame stays active for the mouth cavity.
        ps.m_85849_();
        // open-mouth cavity: dark throat + tooth rows, only while jaw is down
        if (jaw > 6f) {
            // throat glows while charging or breathing
            SkinBox.box(ps, vc, MOUTH, blowing || inhale > 0.5f ? glow : lit, ov, -0.075f, -0.090f, 0.04f, 0.075f, -0.070f, 0.40f);
            SkinBox.box(ps, vc, TEETH, lit, ov, -0.085f, -0.100f, 0.24f, 0.085f, -0.080f, 0.43f);
        }
        // Ends the head frame pushed before the skull boxes.
        ps.m_85849_();

        // wings: ground pose and air pose blended by air/spread, then flapped
        float down = state == 1 && st < 7f ? -ease(st / 7f) * 40f : 0f;
        // Rearing and blowing half-open the wings on the ground, but not while lying.
        float spread = (blow * 0.35f + rear * 0.55f) * (1f - lie);
        for (int s = -1; s <= 1; s += 2) {
            // Phase is the opposite of the hind leg on the same side, so each wing arm steps
            // against that leg.
            float ph = walkPos * 0.75f + (s > 0 ? (float) Math.PI : 0f);
            double stepZ = Mth.m_14031_(ph) * 0.22 * walkSpeed;
            double stepY = Math.max(0f, Mth.m_14089_(ph)) * 0.16 * walkSpeed;
            Vec3 shoulder = side(new Vec3(0.22, chest.f_82480_ + 0.10, chest.f_82481_ - 0.02), s);
            // ground pose: wing arm walks as a front leg, fingers folded up
            Vec3 gElbow = side(new Vec3(0.44 + lie * 0.08, chest.f_82480_ - 0.12 + crouch * 0.05 + stepY * 0.7, chest.f_82481_ + 0.14 + stepZ * 0.5), s);
            Vec3 gWrist = side(new Vec3(0.50 + lie * 0.14, 0.05 + stepY, chest.f_82481_ + 0.30 + stepZ - lie * 0.10), s);
            Vec3 fingerStep = new Vec3(0, stepY * 0.35, stepZ * 0.35);
            Vec3 gF1 = side(mix(new Vec3(0.58, 1.08, chest.f_82481_ - 0.36),
                    new Vec3(0.78, 0.50, chest.f_82481_ - 0.30), lie).m_82549_(fingerStep), s);
            Vec3 gF2 = side(mix(new Vec3(0.55, 0.82, chest.f_82481_ - 0.70),
                    new Vec3(0.80, 0.30, chest.f_82481_ - 0.66), lie).m_82549_(fingerStep), s);
            Vec3 gF3 = side(mix(new Vec3(0.46, 0.52, chest.f_82481_ - 0.82),
                    new Vec3(0.62, 0.14, chest.f_82481_ - 0.80), lie).m_82549_(fingerStep), s);
            // air pose: wings spread out
            Vec3 aElbow = side(new Vec3(0.75, chest.f_82480_ + 0.20, chest.f_82481_ - 0.02), s);
            Vec3 aWrist = side(new Vec3(1.25, chest.f_82480_ + 0.26, chest.f_82481_ - 0.08), s);
            Vec3 aF1 = side(new Vec3(2.35, chest.f_82480_ + 0.30, chest.f_82481_ - 0.40), s);
            Vec3 aF2 = side(new Vec3(2.00, chest.f_82480_ + 0.20, chest.f_82481_ - 1.00), s);
            Vec3 aF3 = side(new Vec3(1.35, chest.f_82480_ + 0.10, chest.f_82481_ - 1.22), s);
            // dive pose: wings swept back
            if (skillDive) {
                aElbow = side(new Vec3(0.6, chest.f_82480_ + 0.18, chest.f_82481_ - 0.20), s);
                aWrist = side(new Vec3(0.95, chest.f_82480_ + 0.20, chest.f_82481_ - 0.55), s);
                aF1 = side(new Vec3(1.50, chest.f_82480_ + 0.18, chest.f_82481_ - 1.35), s);
                aF2 = side(new Vec3(1.15, chest.f_82480_ + 0.12, chest.f_82481_ - 1.45), s);
                aF3 = side(new Vec3(0.70, chest.f_82480_ + 0.08, chest.f_82481_ - 1.30), s);
            }
            // Wings open by whichever is larger, flight or spread.
            float open = Math.max(air, spread);
            Vec3 elbow = mix(gElbow, aElbow, open);
            Vec3 wrist = mix(gWrist, aWrist, open);
            Vec3 f1 = mix(gF1, aF1, open);
            Vec3 f2 = mix(gF2, aF2, open);
            Vec3 f3 = mix(gF3, aF3, open);
            // descending while hovering glides with held, flatter wings
            float glide = fD * hover / Math.max(air, 0.001f);
            float amp = 38f + hover * 10f - glide * 28f;
            // flapA swings the whole arm and flapB lags by 0.7 radians for the fingers. The strafe
            // term raises one wing and lowers the other, while the dive holds both still.
            float flapA = skillDive ? 0f
                    : air * (Mth.m_14031_(flapPhase) * amp + glide * 32f - fS * s * 12f) + down;
            float flapB = skillDive ? 0f
                    : air * (Mth.m_14031_(flapPhase - 0.7f) * (22f - glide * 12f) + glide * 14f) + down * 0.5f;
            // Hover sweeps the wings fore and aft, and braking sweeps them forward by 32 degrees.
            float sweep = skillDive ? 0f
                    : Mth.m_14089_(flapPhase) * 26f * hover * (1f - glide) + 32f * fB;
            // A small flutter while spread on the ground.
            if (spread > 0f && air < 0.5f) flapA += Mth.m_14031_(age * 1.7f) * 2f * spread;
            elbow = rotY(rotZ(elbow, shoulder, flapA * s), shoulder, -sweep * s);
            wrist = rotY(rotZ(wrist, shoulder, flapA * s), shoulder, -sweep * s);
            // The fingers take the shoulder flap, then a second flap about the wrist as moved on
            // the line above, then the sweep.
            f1 = rotY(rotZ(rotZ(f1, shoulder, flapA * s), wrist, flapB * s), shoulder, -sweep * s);
            f2 = rotY(rotZ(rotZ(f2, shoulder, flapA * s), wrist, flapB * s), shoulder, -sweep * s);
            f3 = rotY(rotZ(rotZ(f3, shoulder, flapA * s), wrist, flapB * s), shoulder, -sweep * s);
            // A trailing point at the hips anchors the back edge of the membrane.
            Vec3 root = side(new Vec3(0.18, hips.f_82480_ + 0.05, hips.f_82481_ - 0.06), s);
            seg(ps, vc, BODY, lit, ov, shoulder, elbow, 0.1f, 0.1f);
            seg(ps, vc, BODY, lit, ov, elbow, wrist, 0.075f, 0.075f);
            seg(ps, vc, BODY, lit, ov, wrist, f1, 0.045f, 0.045f);
            seg(ps, vc, BODY, lit, ov, wrist, f2, 0.04f, 0.04f);
            seg(ps, vc, BODY, lit, ov, wrist, f3, 0.035f, 0.035f);
            seg(ps, vc, GOLD, lit, ov, wrist, wrist.m_82549_(side(new Vec3(0.03, -0.04, 0.09), s)), 0.035f, 0.035f);
            seg(ps, vc, GOLD, lit, ov, f1, f1.m_82549_(f1.m_82546_(wrist).m_82541_().m_82490_(0.08)), 0.025f, 0.025f);
            // membrane panels between the fingers
            Vec3 n12 = f1.m_165921_(f2, 0.5).m_165921_(wrist, 0.18);
            Vec3 n23 = f2.m_165921_(f3, 0.5).m_165921_(wrist, 0.16);
            Vec3 n3r = f3.m_165921_(root, 0.5).m_165921_(wrist, 0.2);
            panel(ps, vc, lit, ov, wrist, f1, n12, f2);
            panel(ps, vc, lit, ov, wrist, f2, n23, f3);
            panel(ps, vc, lit, ov, wrist, f3, n3r, root);
            panel(ps, vc, lit, ov, shoulder, elbow, wrist, root);
            // Kings record the same four panels for the starfield pass and get two extra finger
            // spikes.
            if (king) {
                WING_PANELS.add(new Vec3[]{wrist, f1, n12, f2});
                WING_PANELS.add(new Vec3[]{wrist, f2, n23, f3});
                WING_PANELS.add(new Vec3[]{wrist, f3, n3r, root});
                WING_PANELS.add(new Vec3[]{shoulder, elbow, wrist, root});
                seg(ps, vc, SPIKE, lit, ov, f2, f2.m_82549_(f2.m_82546_(wrist).m_82541_().m_82490_(0.12)), 0.03f, 0.03f);
                seg(ps, vc, SPIKE, lit, ov, f3, f3.m_82549_(f3.m_82546_(wrist).m_82541_().m_82490_(0.1)), 0.03f, 0.03f);
            }
        }
        // Runs after the body build, since it needs the bone lists, the head transform values and
        // the filled SPIKES.
        gear(entity, ps, buf, lit, hips, chest, head, headTurn, idleTilt, headPitchDeg, spineBones, neckBones, tailBones);
        // Reuses the king's wing panels and every recorded spike; the spike shells reach 1.7 times
        // the spike length and 1.6 times its width.
        if (king) {
            // starfield overlay on the wing membranes and spikes
            var cos = buf.m_6299_(CosmicRender.armor(CosmicRender.STARS));
            int full = 0xF000F0;
            for (Vec3[] q : WING_PANELS)
                panel(ps, cos, full, ov, q[0], q[1], q[2], q[3]);
            for (Bone sp : SPIKES) {
                float w = sp.w() * 1.6f;
                Vec3 tip = sp.a().m_82549_(sp.b().m_82546_(sp.a()).m_82490_(1.7));
                gseg(ps, cos, sp.a(), tip, w, -w * 0.5f, w * 0.5f, 0.02f, 0xFFFFFF, full);
            }
        }
        // breath, emitted from the mouth
        if (breath) {
            ps.m_85836_();
            // Breath frame: head point, turn and pitch but no tilt, then forward 0.44 to the snout
            // front.
            ps.m_85837_(head.f_82479_, head.f_82480_, head.f_82481_);
            ps.m_252781_(Axis.f_252436_.m_252977_(-headTurn * 0.4f));
            ps.m_252781_(Axis.f_252529_.m_252977_(headPitchDeg));
            ps.m_85837_(0, -0.05, 0.44);
            // Cancels the head and body pitch, then aims by entity.m_146909_() doubled when
            // ridden, 32 degrees when flying and 9 otherwise.
            ps.m_252781_(Axis.f_252529_.m_252977_(-headPitchDeg - pitch
                    + (entity.rideBreath() ? entity.m_146909_() * 2f : flying ? 32f : 9f)));
            boolean shaders = ShaderCompat.active();
            // Unridden breaths keep kinds 2, 5 and 6 and fall back to palette 0 otherwise; the
            // index is clamped to the seven PAL rows.
            int kind = (entity.rideBreath() || entity.breathKind() == 2
                    || entity.breathKind() == 5 || entity.breathKind() == 6) ? entity.breathKind() : 0;
            float[] pal = PAL[Mth.m_14045_(kind, 0, PAL.length - 1)];
            if (kind == 5) {
                // glowing orb at the mouth instead of a stream
                var fire = buf.m_6299_(shaders ? RenderType.m_234338_(SolarGearRenderer.WHITE)
                        : RenderType.m_110502_());
                // The orb keeps the charge effect at full strength once blowing starts and adds
                // two pulsing shells.
                breathCharge(ps, fire, shaders, age, Math.max(inhale, blowing ? 1f : 0f), pal);
                if (blowing) {
                    float p = 0.22f + 0.05f * Mth.m_14031_(age * 2f);
                    glowCube(ps, fire, shaders, 0, 0, 0.1f, p, age * 0.4f, 1f, 0.95f, 0.7f, 0.9f);
                    glowCube(ps, fire, shaders, 0, 0, 0.1f, p * 1.8f, -age * 0.3f, 1f, 0.75f, 0.2f, 0.35f);
                }
            } else {
                var fire = buf.m_6299_(shaders ? RenderType.m_234338_(SolarGearRenderer.WHITE)
                        : RenderType.m_110502_());
                if (!blowing) {
                    breathCharge(ps, fire, shaders, age, inhale, pal);
                } else {
                    float vs = entity.voidSize();
                    // World length 11 × voidSize, or 22 when ridden, divided by the 1.8 body
                    // scale, e.g. 11 / 1.8 ≈ 6.11 model units.
                    float len = (float) (entity.rideBreath() ? 22.0 * vs : 11.0 * vs) / 1.8f;
                    boolean hit = false;
                    if (entity.rideBreath() && entity.m_6688_() != null) {
                        // shorten the beam to the block the rider is looking at
                        Entity rider = entity.m_6688_();
                        Vec3 dir = rider.m_20252_(partial);
                        // The ray starts 2.79 ahead of the wyrm along the rider's yaw and 1.8 up,
                        // and runs 22 × voidSize along the rider's view, stopping at block
                        // colliders and ignoring fluids.
                        Vec3 m = entity.m_20318_(partial)
                                .m_82549_(Vec3.m_82498_(0, rider.m_5675_(partial)).m_82490_(2.79f))
                                .m_82520_(0, 1.8f, 0);
                        BlockHitResult bh =
                                entity.m_9236_().m_45547_(new ClipContext(
                                        m, m.m_82549_(dir.m_82490_(22.0 * vs)),
                                        ClipContext.Block.COLLIDER,
                                        ClipContext.Fluid.NONE, entity));
                        if (bh.m_6662_() == HitResult.Type.BLOCK) {
                            // world distance -> model units (undo the 1.8 body scale)
                            len = (float) (bh.m_82450_().m_82554_(m) / 1.8f);
                            hit = true;
                        }
                    }
                    // The stream ramps in from tick 16 to tick 20.
                    float in = Math.min(1f, (st - 16f) / 4f);
                    // widen the stream with the void size, keep its length
                    if (vs != 1f) { ps.m_85836_(); ps.m_85841_(vs, vs, 1f); }
                    breathJet(ps, fire, shaders, age, in,
                            Mth.m_14036_((40f - st) / 5f, 0, 1), len, pal);
                    if (vs != 1f) ps.m_85849_();
                    // The impact burst shows only for ridden breath once the stream is fully out,
                    // drawn at the beam end len.
                    if (entity.rideBreath() && in >= 1f) impactBurst(ps, fire, shaders, age, len, pal);
                }
            }
            ps.m_85849_(); // matches the mouth-block push above
        }
        ps.m_85849_(); // matches ps.m_85836_ at the top of m_7392_
        // Called after every pop, so the base renderer's extras draw in plain entity space.
        super.m_7392_(entity, yaw, partial, ps, buf, light);
    }
}
