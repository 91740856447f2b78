/*
 * Keeps a client-side list of effects received as ModNetwork.Fx and draws each one until its
 * lifetime runs out. add stores new entries and merges repeated warning shapes. onRender expires
 * old entries and draws the rest in three batches: textured block-atlas geometry using sprites
 * such as packed ice, water and fire, then two untextured passes for warning shapes, beams and
 * swept effects. While ShaderCompat.active() is true, onShaderWarnings also traces the warning and
 * beam outlines with dust particles on every other clock tick. The integer type of each Fx picks
 * the drawing routine, and each routine reads the fields a to d, duration and entity in its own
 * way.
 */
package com.ralsania.client;

import com.ralsania.network.ModNetwork;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class FxClient {
    /**
     * Pairs a received effect with the clock reading taken in add. age divides the elapsed clock
     * difference by 50, and that is the value life, fade and the drawing routines compare with
     * Fx.duration. For example, an entry stored 400 clock units earlier has age 8.
     */
    private record Live(ModNetwork.Fx fx, long start) {
        float age(float partial) { return (float) (net.minecraft.Util.m_137550_() - start) / 50f; }
    }

    /**
     * Shared state for the whole class. add appends or replaces entries, and onRender removes
     * expired ones or clears the list when no level exists. Both onRender and onShaderWarnings
     * iterate it, so an entry lasts across frames until its age passes life.
     */
    private static final List<Live> LIVE = new ArrayList<>();

    /**
     * Minimum lifetime, in age units, for warning types 5 to 7; see life.
     */
    private static final float WARN_LIFE = 8f;
    /**
     * Length of the closing fade for warnings: fade drops from 1 to 0 over the last 3 age units of
     * their life.
     */
    private static final float WARN_FADE = 3f;

    private FxClient() {}

    /**
     * Types 5, 6 and 7 are the flat markers that onRender draws as a circle, a lane and a square.
     * Only these are merged in add, lengthened by life and faded by fade.
     */
    private static boolean warning(ModNetwork.Fx f) {
        return f.type() >= 5 && f.type() <= 7;
    }

    /**
     * Example: a warning with duration 5 lives 8, and one with duration 20 stays at 20.
     */
    private static float life(ModNetwork.Fx f) {
        return warning(f) ? Math.max(WARN_LIFE, f.duration()) : f.duration();
    }

    /**
     * Decides whether a new warning repeats a live one. The type must match, the centres must lie
     * within 0.35 on x and on z and within 0.6 on y, and some type-specific fields must match. Two
     * circles at x 10.0 and 10.3 with equal b and c match; at 10.4 they do not.
     */
    private static boolean same(ModNetwork.Fx a, ModNetwork.Fx b) {
        if (a.type() != b.type() || Math.abs(a.x() - b.x()) > 0.35 || Math.abs(a.z() - b.z()) > 0.35
                || Math.abs(a.y() - b.y()) > 0.6) return false;
        return switch (a.type()) {
            // Circles must agree on b, their colour, and on c, which chooses filled or
            // outline-only drawing.
            case 5 -> a.b() == b.b() && a.c() == b.c();
            // Lanes must agree on colour d. The difference in yaw a is turned from radians to
            // degrees, passed through Mth.m_14177_, and must stay under 3.
            case 6 -> a.d() == b.d() && Math.abs(net.minecraft.util.Mth.m_14177_((a.a() - b.a()) * 57.2957795f)) < 3f;
            // Squares match on colour b alone, so a change of size a still counts as the same
            // marker.
            default -> a.b() == b.b();
        };
    }


    /**
     * Sprays coloured dust along the outlines of live warnings and beams. It acts only at the END
     * phase, with mc.f_91073_ present, with mc.m_91104_() false, with LIVE non-empty, on even
     * ClientClock.now() values and while ShaderCompat.active() is true. If any of these fails,
     * nothing is spawned that tick.
     */
    @SubscribeEvent
    public static void onShaderWarnings(TickEvent.ClientTickEvent e) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        if (e.phase != TickEvent.Phase.END || mc.f_91073_ == null || mc.m_91104_()) return;
        if (LIVE.isEmpty() || (com.ralsania.client.ClientClock.now() % 2) != 0) return;
        if (!ShaderCompat.active()) return;
        for (Live l : LIVE) {
            ModNetwork.Fx f = l.fx();
            if (f.type() < 5 || f.type() > 8) continue;
            // The colour is packed as 0xRRGGBB. Beams keep it in entity, lanes in d, and circles
            // and squares in b, which is the same choice onRender's glow pass makes. Beam dust is
            // size 1 and outline dust is size 1.4.
            int c = f.type() == 8 ? f.entity() : (int) (f.type() == 6 ? f.d() : f.b());
            net.minecraft.core.particles.DustParticleOptions dust = new net.minecraft.core.particles.DustParticleOptions(
                    new org.joml.Vector3f(((c >> 16) & 255) / 255f, ((c >> 8) & 255) / 255f, (c & 255) / 255f),
                    f.type() == 8 ? 1f : 1.4f);
            // Outline dots sit 0.15 above the effect's y; the beam branch uses f.y() directly.
            double y = f.y() + 0.15;
            switch (f.type()) {
                case 5 -> {
                    float r = f.a();
                    // The dot count scales with the circumference so dots stay about 0.45 apart,
                    // bounded by 12 and 56. Radius 3 gives 18.85 / 0.45, so 41 dots.
                    int ring = net.minecraft.util.Mth.m_14045_((int) (r * 6.2831855f / 0.45f), 12, 56);
                    // A random fraction of one step shifts the starting angle on each spray, so
                    // new dots fall between earlier ones instead of on the same spots.
                    double z0 = mc.f_91073_.f_46441_.m_188500_();
                    for (int i = 0; i < ring; i++) {
                        double ang = 6.2831855f * (i + z0) / ring;
                        dot(mc, dust, f.x() + Math.cos(ang) * r, y, f.z() + Math.sin(ang) * r);
                    }
                    // A c below 0.5 marks a filled circle, so up to 24 extra dots are scattered
                    // inside: r² × 1.5 + 3 of them, which is 16 for radius 3. The square root of
                    // the random value spreads them evenly over the disc's area instead of
                    // crowding the centre.
                    if (f.c() < 0.5f)
                        for (int i = 0, n = Math.min(24, (int) (r * r * 1.5f) + 3); i < n; i++) {
                            double ang = mc.f_91073_.f_46441_.m_188500_() * 6.2831855f;
                            double rr = Math.sqrt(mc.f_91073_.f_46441_.m_188500_()) * r;
                            dot(mc, dust, f.x() + Math.cos(ang) * rr, y, f.z() + Math.sin(ang) * rr);
                        }
                }
                case 6 -> {
                    // The lane has yaw a, width b and length c and starts at the effect's
                    // position. (dx, dz) runs along the lane and (-dz, dx) runs across it. The
                    // step is at least 0.45; length 20 gives about 0.71, so at most about 29
                    // samples per lane.
                    double dx = Math.cos(f.a()), dz = Math.sin(f.a()), w = f.b() / 2, step = Math.max(0.45, f.c() / 28.0);
                    for (double s = 0; s <= f.c(); s += step) {
                        // Each step puts one dot on each long edge. A random draw hits zero about
                        // one step in three, and those steps also get a centre-line dot.
                        dot(mc, dust, f.x() + dx * s - dz * w, y, f.z() + dz * s + dx * w);
                        dot(mc, dust, f.x() + dx * s + dz * w, y, f.z() + dz * s - dx * w);
                        if (mc.f_91073_.f_46441_.m_188503_(3) == 0)
                            dot(mc, dust, f.x() + dx * s, y, f.z() + dz * s);
                    }
                }
                case 7 -> {
                    double h = f.a();
                    // The square has half-size h. It is sampled every max(0.45, h / 12) along each
                    // side.
                    for (double off = -h; off <= h; off += Math.max(0.45, h / 12))
                        for (int s = 0; s < 4; s++) {
                            // s 0 and 1 walk the edges at z = -h and z = h with x varying; s 2 and
                            // 3 walk the edges at x = -h and x = h with z varying.
                            double a = s == 0 ? -h : s == 1 ? h : s == 2 ? -h : h;
                            dot(mc, dust, f.x() + (s < 2 ? off : a), y, f.z() + (s < 2 ? a : off));
                        }
                }
                default -> {
                    // The beam runs from the effect's position along the vector (a, b, c).
                    // Math.max(0.001, len) keeps the division finite, so a zero vector yields one
                    // dot at the start. The step is at least 0.35, giving at most about 40 dots.
                    net.minecraft.world.phys.Vec3 v = new net.minecraft.world.phys.Vec3(f.a(), f.b(), f.c());
                    double len = v.m_82553_();
                    for (double s = 0; s <= len; s += Math.max(0.35, len / 40))
                        dot(mc, dust, f.x() + v.m_82490_(s / Math.max(0.001, len)).f_82479_, f.y() + v.m_82490_(s / Math.max(0.001, len)).f_82480_,
                                f.z() + v.m_82490_(s / Math.max(0.001, len)).f_82481_);
                }
            }
        }
    }

    /**
     * Adds one particle with zero motion to mc.f_91073_; every caller has already checked that it
     * is not null.
     */
    private static void dot(net.minecraft.client.Minecraft mc,
            net.minecraft.core.particles.ParticleOptions p, double x, double y, double z) {
        mc.f_91073_.m_6485_(p, true, x, y, z, 0, 0, 0);
    }

    /**
     * Receives effects. Effects that arrive while mc.f_91073_ is null are dropped, and any effect
     * KingFightClient.handle returns true for is not stored here. A warning that same() matches
     * against a live entry replaces that entry with a new start time, so a repeatedly sent marker
     * keeps one copy instead of stacking. Every other effect is appended.
     */
    public static void add(ModNetwork.Fx f) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        if (com.ralsania.client.KingFightClient.handle(f)) return;
        long now = net.minecraft.Util.m_137550_();
        if (warning(f))
            for (int i = 0; i < LIVE.size(); i++)
                if (same(LIVE.get(i).fx(), f)) {
                    LIVE.set(i, new Live(f, now));
                    return;
                }
        LIVE.add(new Live(f, now));
    }

    private static float fade(Live l) {
        // The alpha multiplier for warnings, clamped to 0..1, shrinks over the last WARN_FADE
        // units: with life 8 and age 6.5 it is 0.5. Other types get 1.
        return warning(l.fx()) ? net.minecraft.util.Mth.m_14036_((life(l.fx()) - l.age(0)) / WARN_FADE, 0, 1) : 1f;
    }

    /**
     * Finds a sprite in the atlas named by InventoryMenu.f_39692_, which is also the texture of
     * the render type onRender uses for its textured batch.
     */
    private static TextureAtlasSprite sprite(String id) {
        return net.minecraft.client.Minecraft.m_91087_()
                .m_91258_(net.minecraft.world.inventory.InventoryMenu.f_39692_)
                .apply(new ResourceLocation(id));
    }

    /**
     * Draws every live effect once per frame at the AFTER_PARTICLES stage. Geometry is placed
     * relative to the camera. A new PoseStack takes the camera's two angles (the second plus 180
     * degrees), and each entry is translated by its position minus the camera position.
     */
    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || LIVE.isEmpty()) return;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        // With no level, the list is cleared, so no effect carries over into the next level.
        if (mc.f_91073_ == null) { LIVE.clear(); return; }
        float partial = e.getPartialTick();
        long tick = com.ralsania.client.ClientClock.now();
        // Expiry happens only here, so entries age out only while frames are rendered.
        LIVE.removeIf(l -> l.age(0) > life(l.fx()));

        Vec3 cam = e.getCamera().m_90583_();
        PoseStack pose = new PoseStack();
        pose.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(e.getCamera().m_90589_()));
        pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(e.getCamera().m_90590_() + 180f));
        MultiBufferSource.BufferSource buf = mc.m_91269_().m_110104_();
        RenderType rt = RenderType.m_110473_(net.minecraft.world.inventory.InventoryMenu.f_39692_);
        // All textured effects share this one buffer, and the four sprites are looked up once per
        // frame for the routines that need them.
        VertexConsumer vc = buf.m_6299_(rt);
        TextureAtlasSprite iceTex = sprite("block/packed_ice");
        TextureAtlasSprite waterTex = sprite("block/water_still");
        TextureAtlasSprite flowTex = sprite("block/water_flow");
        TextureAtlasSprite fireTex = sprite("block/fire_0");

        for (Live l : LIVE) {
            ModNetwork.Fx f = l.fx();
            // This pass takes types 0 to 4, 9 to 11 and 16 upward; types 5 to 8 and 12 to 15 wait
            // for the glow passes. Types 18 and 19 also pass this test but land in the empty
            // default.
            if (f.type() >= 5 && f.type() != 9 && f.type() != 10 && f.type() != 11
                    && f.type() < 16) continue;
            float age = l.age(partial);
            // A push and pop around each routine keep its own translations and rotations from
            // reaching the next entry. bubble pops this level and pushes a new one, so the count
            // stays balanced.
            pose.m_85836_();
            pose.m_85837_(f.x() - cam.f_82479_, f.y() - cam.f_82480_, f.z() - cam.f_82481_);
            switch (f.type()) {
                case 0 -> iceSpike(pose, vc, iceTex, f, age);
                case 1 -> wave(pose, vc, waterTex, f, age);
                case 2 -> geyser(pose, vc, flowTex, waterTex, f, age);
                case 3 -> bubble(pose, vc, waterTex, f, age, mc, cam, partial);
                case 4 -> whirl(pose, vc, waterTex, f, age);
                case 9 -> flyingFire(pose, vc, fireTex, f, age);
                case 10 -> fireRing(pose, vc, fireTex, f, age);
                case 11 -> meteor(pose, vc, fireTex, f, age);
                case 16 -> rockLane(pose, vc, f, age, mc);
                case 17 -> rockRing(pose, vc, f, age, mc);
                default -> { }
            }
            pose.m_85849_();
        }

        // Pushes the model-view stack, changes it through m_166856_ and applies it before the
        // textured batch is drawn. It stays that way through both glow passes and is popped and
        // reapplied at the end, so this push must stay paired with that pop.
        com.mojang.blaze3d.systems.RenderSystem.getModelViewStack().m_85836_();
        com.mojang.blaze3d.systems.RenderSystem.getModelViewStack().m_166856_();
        com.mojang.blaze3d.systems.RenderSystem.applyModelViewMatrix();
        // Flushes the textured batch before the untextured passes open their own buffers.
        buf.m_109912_(rt);
        // t is ClientClock.now() plus the frame fraction; it drives the pulse, the chevron
        // scrolling and the dash scrolling.
        float t = tick + partial;
        boolean dual = ShaderCompat.active();
        // Pass 0 draws types 5 to 7, 18 and 19, and pass 1 draws the meta entries: beams (8) and
        // types 12 to 15. When ShaderCompat.active() is true, pass 0 uses a render type textured
        // with WHITE and wraps its consumer in Lit. That matters because these routines supply
        // only position and colour.
        for (int pass = 0; pass < 2; pass++) {
            RenderType gRt = pass == 0 ? (dual ? RenderType.m_234338_(WHITE) : RenderType.m_269166_())
                    : RenderType.m_110502_();
            VertexConsumer gVc = pass == 0 && dual ? new Lit(buf.m_6299_(gRt)) : buf.m_6299_(gRt);
            for (Live l : LIVE) {
                ModNetwork.Fx f = l.fx();
                boolean meta = f.type() == 8 || (f.type() >= 12 && f.type() <= 15);
                if (f.type() < 5 || f.type() == 9 || f.type() == 10 || f.type() == 11
                        || (f.type() >= 16 && f.type() != 18 && f.type() != 19) || meta != (pass == 1))
                    continue;
                pose.m_85836_();
                // Lifts the entry 0.04 above its y so flat markers sit just over the surface; the
                // beam case takes this offset back out.
                pose.m_85837_(f.x() - cam.f_82479_, f.y() - cam.f_82480_ + 0.04, f.z() - cam.f_82481_);
                Matrix4f m = pose.m_85850_().m_252922_();
                // Worked example: colour 0xFFB020 gives channels 1.0, about 0.69 and about 0.13.
                int c = meta ? f.entity()
                        : (int) (f.type() == 5 || f.type() == 7 ? f.b() : f.d());
                float cr = ((c >> 16) & 255) / 255f, cg = ((c >> 8) & 255) / 255f, cb = (c & 255) / 255f;
                // pulse depends only on t, so every pulsing marker in a frame stays in step.
                float pulse = 0.5f + 0.5f * net.minecraft.util.Mth.m_14031_(t * 0.6f);
                float k = fade(l);
                // Warm colours (red above 0.9, green above 0.6, blue below 0.45) get an extra dark
                // band 0.14 wide outside a circle's rim or outside each lane edge. 0xFFB020
                // qualifies; 0xFF4020 does not, because its green is about 0.25.
                boolean warmband = !meta && cr > 0.9f && cg > 0.6f && cb < 0.45f;
                if (warmband && f.type() == 5) {
                    float ro = f.a();
                    annulus(m, gVc, ro, ro + 0.14f, 0.22f, 0.14f, 0.0f, 0.80f * k);
                } else if (warmband && f.type() == 6) {
                    // Copies the entry matrix into a scratch stack and turns it by -a, the same
                    // turn lane applies, so the band strips line up with the lane's edges.
                    PoseStack p2 = new PoseStack();
                    p2.m_85850_().m_252922_().set(m);
                    p2.m_252781_(com.mojang.math.Axis.f_252436_.m_252961_(-f.a()));
                    float w = f.b() / 2;
                    rect(p2.m_85850_().m_252922_(), gVc, 0, -w - 0.14f, f.c(), -w, 0.22f, 0.14f, 0.0f, 0.80f * k);
                    rect(p2.m_85850_().m_252922_(), gVc, 0, w, f.c(), w + 0.14f, 0.22f, 0.14f, 0.0f, 0.80f * k);
                }
                switch (f.type()) {
                    case 5 -> {
                        float r = f.a();
                        // Filled circles (c below 0.5) get a pulsing translucent disc and a faint
                        // ring 0.12 wide at half the radius. Every circle gets the solid rim 0.16
                        // wide.
                        if (f.c() < 0.5f) {
                            annulus(m, gVc, 0, r, cr, cg, cb, (0.28f + 0.14f * pulse) * k);
                            annulus(m, gVc, r * 0.5f - 0.06f, r * 0.5f + 0.06f, cr, cg, cb, 0.25f * k);
                        }
                        annulus(m, gVc, r - 0.16f, r, cr, cg, cb, 0.85f * k);
                    }
                    case 6 -> lane(m, gVc, f.a(), f.b(), f.c(), cr, cg, cb, pulse, t, k);
                    case 7 -> {
                        float h = f.a();
                        rect(m, gVc, -h, -h, h, h, cr, cg, cb, (0.28f + 0.14f * pulse) * k);
                        float b = 0.14f;
                        rect(m, gVc, -h, -h, h, -h + b, cr, cg, cb, 0.85f * k);
                        rect(m, gVc, -h, h - b, h, h, cr, cg, cb, 0.85f * k);
                        rect(m, gVc, -h, -h, -h + b, h, cr, cg, cb, 0.85f * k);
                        rect(m, gVc, h - b, -h, h, h, cr, cg, cb, 0.85f * k);
                    }
                    case 8 -> {
                        // Removes the 0.04 lift so the beam starts exactly at the effect's
                        // position. The matrix must be read again after this translate.
                        pose.m_85837_(0, -0.04, 0);
                        m = pose.m_85850_().m_252922_();
                        net.minecraft.world.phys.Vec3 to = new net.minecraft.world.phys.Vec3(f.a(), f.b(), f.c());
                        float w = f.d();
                        // The beam is drawn as a coloured sheath of width d, then a core 0.4 as
                        // wide whose channels are raised by 0.5 and capped at 1.
                        beam(m, gVc, net.minecraft.world.phys.Vec3.f_82478_, to, w, cr, cg, cb, 0.55f);
                        beam(m, gVc, net.minecraft.world.phys.Vec3.f_82478_, to, w * 0.4f,
                                Math.min(1, cr + 0.5f), Math.min(1, cg + 0.5f), Math.min(1, cb + 0.5f), 0.85f);
                    }
                    case 12 -> shockwave(m, gVc, f, l.age(partial), cr, cg, cb);
                    case 13 -> dashTrail(m, gVc, f, l.age(partial), cr, cg, cb);
                    case 14 -> windCrescent(m, gVc, f, l.age(partial), cr, cg, cb);
                    case 15 -> groundCrack(m, gVc, f, l.age(partial), cr, cg, cb);
                    case 18 -> {
                        // This is the camera's offset from the sphere centre. Within radius plus 2
                        // of the centre, the alpha drops to 35 percent.
                        Vec3 camLoc = new Vec3(cam.f_82479_ - f.x(), cam.f_82480_ - f.y(), cam.f_82481_ - f.z());
                        sphere3d(m, gVc, f.a(), cr, cg, cb, pulse,
                                k * (camLoc.m_82553_() < f.a() + 2 ? 0.35f : 1f));
                    }
                    // The camera offset lets dashed leave out dashes near the viewer.
                    case 19 -> dashed(m, gVc, new Vec3(f.a(), f.b(), f.c()), f.d(), cr, cg, cb, t, pulse, k,
                            new Vec3(cam.f_82479_ - f.x(), cam.f_82480_ - f.y(), cam.f_82481_ - f.z()));
                    default -> {}
                }
                pose.m_85849_();
            }
            // Each pass is flushed with its own render type before the next one starts.
            buf.m_109912_(gRt);
        }
        // Pops the push made before the textured flush.
        com.mojang.blaze3d.systems.RenderSystem.getModelViewStack().m_85849_();
        com.mojang.blaze3d.systems.RenderSystem.applyModelViewMatrix();
    }


    /**
     * Texture of the pass 0 render type while shaders are active; Lit samples it at the fixed UV
     * 0.5, 0.5.
     */
    static final net.minecraft.resources.ResourceLocation WHITE =
            new net.minecraft.resources.ResourceLocation("ralsania",
                    "textures/misc/fx_white.png");

    // Passes position and colour through; uv, overlay, full-bright light and an up normal are filled in on finish.
    static final class Lit implements VertexConsumer {
        private final VertexConsumer d;
        Lit(VertexConsumer d) { this.d = d; }

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            d.m_5483_(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int r, int g, int b, int a) {
            d.m_6122_(r, g, b, a);
            return this;
        }

        /**
         * UV, overlay, light and normal calls are dropped, so the fixed values written in m_5752_
         * are the only ones the wrapped consumer gets.
         */
        @Override
        public VertexConsumer m_7421_(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            return this;
        }

        /**
         * Adds the fixed UV, overlay, light and normal after the forwarded position and colour,
         * then ends the vertex. Callers that write only position and colour still produce complete
         * vertices this way.
         */
        @Override
        public void m_5752_() {
            d.m_7421_(0.5f, 0.5f)
                    .m_86008_(net.minecraft.client.renderer.texture.OverlayTexture.f_118083_)
                    .m_85969_(0x00F000F0).m_5601_(0f, 1f, 0f).m_5752_();
        }

        @Override
        public void m_7404_(int r, int g, int b, int a) { }

        @Override
        public void m_141991_() { }
    }

    /**
     * Draws a flat ring in the local XZ plane between radii r0 and r1, using at least 24 segments:
     * r1 = 5 gives 50. With r0 = 0 the inner edge collapses, giving a filled disc.
     */
    private static void annulus(Matrix4f m, VertexConsumer vc, float r0, float r1, float r, float g, float b, float a) {
        int seg = Math.max(24, (int) (r1 * 10));
        for (int i = 0; i < seg; i++) {
            float a0 = 6.2831855f * i / seg, a1 = 6.2831855f * (i + 1) / seg;
            flat(m, vc, net.minecraft.util.Mth.m_14089_(a0) * r0, net.minecraft.util.Mth.m_14031_(a0) * r0,
                    net.minecraft.util.Mth.m_14089_(a1) * r0, net.minecraft.util.Mth.m_14031_(a1) * r0,
                    net.minecraft.util.Mth.m_14089_(a1) * r1, net.minecraft.util.Mth.m_14031_(a1) * r1,
                    net.minecraft.util.Mth.m_14089_(a0) * r1, net.minecraft.util.Mth.m_14031_(a0) * r1, r, g, b, a);
        }
    }

    /**
     * Draws an axis-aligned rectangle in the local XZ plane from corner (x0, z0) to corner (x1,
     * z1).
     */
    private static void rect(Matrix4f m, VertexConsumer vc, float x0,float z0,float x1,float z1,
                             float r,float g,float b,float a){ flat(m,vc,x0,z0,x1,z0,x1,z1,x0,z1,r,g,b,a); }

    /**
     * Works in a frame turned by -dyaw, so local x runs along the lane from 0 to len and z spans
     * its width. It draws a pulsing fill, two solid edge strips 0.14 wide, and chevrons every 2.5
     * that scroll forward 0.35 per unit of t. The modulo keeps the scrolling offset below one
     * spacing.
     */
    private static void lane(Matrix4f base, VertexConsumer vc, float dyaw, float width, float len,
                             float r, float g, float b, float pulse, float t, float k) {
        PoseStack p = new PoseStack();
        p.m_85850_().m_252922_().set(base);
        p.m_252781_(com.mojang.math.Axis.f_252436_.m_252961_(-dyaw));
        Matrix4f m = p.m_85850_().m_252922_();
        float w = width / 2;
        rect(m, vc, 0, -w, len, w, r, g, b, (0.25f + 0.12f * pulse) * k);
        rect(m, vc, 0, -w, len, -w + 0.14f, r, g, b, 0.85f * k);
        rect(m, vc, 0, w - 0.14f, len, w, r, g, b, 0.85f * k);
        float spacing = 2.5f;
        // The chevron half-width is 80 percent of the lane half-width, capped at 1.2: width 4
        // gives 1.2 and width 2 gives 0.8.
        float cw = Math.min(w * 0.8f, 1.2f);
        float off = (t * 0.35f) % spacing;
        for (float s = off; s < len - 0.6f; s += spacing) {
            // Each chevron is two slanted quads meeting on the centre line, with the tip pointing
            // toward +x.
            flat(m, vc, s, -cw, s + 0.25f, -cw, s + 0.85f, 0, s + 0.6f, 0, r, g, b, 0.85f * k);
            flat(m, vc, s + 0.6f, 0, s + 0.85f, 0, s + 0.25f, cw, s, cw, r, g, b, 0.7f * k);
        }
    }

    /**
     * Emits corners a, b, c, d and then the same four in reverse, so the surface exists in both
     * windings and shows from above and below. All corners sit at local y = 0.
     */
    private static void flat(Matrix4f m, VertexConsumer vc, float ax, float az, float bx, float bz,
                             float cx, float cz, float dx, float dz, float r, float g, float b, float a) {
        vc.m_252986_(m, ax, 0, az).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, bx, 0, bz).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, cx, 0, cz).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, dx, 0, dz).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, dx, 0, dz).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, cx, 0, cz).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, bx, 0, bz).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, ax, 0, az).m_85950_(r, g, b, a).m_5752_();
    }

    /**
     * Draws streaks toward the vector (a, b, c). The far end stays fixed while the near end moves
     * from the origin to it, arriving at t ≈ 0.77 (1 / 1.3); after that, beam draws nothing. Three
     * streaks at heights 0.2, 0.95 and 1.6 fade with 1 - t; the middle one is full width d and the
     * others 0.55 of it.
     */
    private static void dashTrail(Matrix4f m, VertexConsumer vc, ModNetwork.Fx f, float age, float r, float g, float b) {
        float t = Math.min(1f, age / f.duration());
        Vec3 dst = new Vec3(f.a(), f.b(), f.c());
        Vec3 from = dst.m_82490_(Math.min(1, t * 1.3));
        float fade = 1f - t;
        float[] hs = {0.2f, 0.95f, 1.6f};
        for (int h = 0; h < hs.length; h++) {
            float a = hs[h], s = f.d() * (h == 1 ? 1f : 0.55f) * (0.6f + 0.4f * fade);
            beam(m, vc, from.m_82520_(0, a, 0), dst.m_82520_(0, a, 0), s, r, g, b, 0.55f * fade);
            // A bright core at 35 percent of the streak width, with red fixed at 1 and green and
            // blue raised.
            beam(m, vc, from.m_82520_(0, a, 0), dst.m_82520_(0, a, 0), s * 0.35f,
                    1f, Math.min(1, g + 0.6f), Math.min(1, b + 0.5f), 0.8f * fade);
        }
    }

    /**
     * Draws a crescent slash that sweeps along yaw a at speed d per age unit until it has covered
     * b. Its radius grows from 80 percent of c to all of c over the first 3 age units. It fades
     * over the final 30 percent of duration, and nothing is drawn once age exceeds duration.
     */
    private static void windCrescent(Matrix4f m, VertexConsumer vc, ModNetwork.Fx f, float age, float r, float g, float b) {
        float life = f.duration();
        if (age > life) return;
        float fade = age > life * 0.7f ? (life - age) / (life * 0.3f) : 1f;
        Vec3 fwd = new Vec3(Math.cos(f.a()), 0, Math.sin(f.a()));
        Vec3 side = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
        float dist = Math.min(f.b(), f.d() * age);
        float rad = f.c() * (0.8f + 0.2f * Math.min(1f, age / 3f));
        // three trailing arcs, each fainter than the one ahead of it
        for (int layer = 0; layer < 3; layer++) {
            // Each trailing arc sits 0.9 further back than the one ahead of it. The arcs tilt
            // vertically by -0.06, 0 and 0.06 times the radius.
            Vec3 c = fwd.m_82490_(dist - layer * 0.9f);
            float a = (layer == 0 ? 0.9f : layer == 1 ? 0.4f : 0.18f) * fade;
            float tilt = (layer - 1) * 0.06f;
            int n = 14;
            for (int i = 0; i < n; i++) {
                // The 14 slices span -80 to 80 degrees. The outer edge bulges forward by half the
                // radius and the inner edge by 0.12 of it, so the band is widest in the middle and
                // thins toward the tips.
                double t0 = Math.toRadians(-80.0 + 160.0 * i / n);
                double t1 = Math.toRadians(-80.0 + 160.0 * (i + 1) / n);
                Vec3 o0 = c.m_82549_(fwd.m_82490_(Math.cos(t0) * rad * 0.5)).m_82549_(side.m_82490_(Math.sin(t0) * rad))
                        .m_82520_(0, tilt * Math.sin(t0) * rad, 0);
                Vec3 o1 = c.m_82549_(fwd.m_82490_(Math.cos(t1) * rad * 0.5)).m_82549_(side.m_82490_(Math.sin(t1) * rad))
                        .m_82520_(0, tilt * Math.sin(t1) * rad, 0);
                Vec3 in0 = c.m_82549_(fwd.m_82490_(Math.cos(t0) * rad * 0.12)).m_82549_(side.m_82490_(Math.sin(t0) * rad * 0.97));
                Vec3 in1 = c.m_82549_(fwd.m_82490_(Math.cos(t1) * rad * 0.12)).m_82549_(side.m_82490_(Math.sin(t1) * rad * 0.97));
                quad(m, vc, o0, o1, in1, in0, r, g, b, a, 0f);
                Vec3 e0 = c.m_82549_(fwd.m_82490_(Math.cos(t0) * rad * 0.44)).m_82549_(side.m_82490_(Math.sin(t0) * rad * 0.99));
                Vec3 e1 = c.m_82549_(fwd.m_82490_(Math.cos(t1) * rad * 0.44)).m_82549_(side.m_82490_(Math.sin(t1) * rad * 0.99));
                // The lead arc also gets a white sheen from the outer edge back to the 0.44 curve,
                // fading to a fifth of its alpha on the inner side.
                if (layer == 0)
                    quad(m, vc, o0, o1, e1, e0, 1f, 1f, 1f, a, a * 0.2f);
            }
        }
    }

    // Deterministic pseudo-random value in [0, 1) for a seed and index.
    private static float hash(float seed, int i) {
        // Equal seeds and indices give equal values, so layouts seeded by f.c() stay fixed from
        // frame to frame. Different index offsets give each property its own value.
        float x = net.minecraft.util.Mth.m_14031_(seed * 12.9898f + i * 78.233f) * 43758.5453f;
        return x - (float) Math.floor(x);
    }

    /**
     * Draws a jagged crack that grows along yaw a from length 1 by 1.2 per age unit, up to b; with
     * b = 6 it reaches full length at age about 4.2. It fades over the second half of duration.
     * Each segment advances 0.6 and shifts sideways by up to 0.45 either way, using hash seeded by
     * c. Width tapers from 0.32 toward 0.16 at length b.
     */
    private static void groundCrack(Matrix4f m, VertexConsumer vc, ModNetwork.Fx f, float age, float r, float g, float b) {
        float life = f.duration();
        if (age > life) return;
        float fade = age > life * 0.5f ? (life - age) / (life * 0.5f) : 1f;
        Vec3 fwd = new Vec3(Math.cos(f.a()), 0, Math.sin(f.a()));
        Vec3 side = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
        float len = Math.min(f.b(), age * 1.2f + 1);
        float step = 0.6f;
        int segs = (int) (len / step);
        Vec3 prev = Vec3.f_82478_.m_82520_(0, 0.03, 0);
        for (int i = 1; i <= segs; i++) {
            float jag = (hash(f.c(), i) - 0.5f) * 0.9f;
            Vec3 cur = fwd.m_82490_(i * step).m_82549_(side.m_82490_(jag)).m_82520_(0, 0.03, 0);
            float w = 0.32f * (1f - 0.5f * i / Math.max(1, f.b() / step));
            crackSeg(m, vc, prev, cur, w, r, g, b, fade);
            // Segments 2, 6, 10 and so on sprout a branch 0.6 forward and 0.9 to 1.9 to a side
            // chosen by hash, drawn at 60 percent width.
            if (i % 4 == 2) {
                double dj = (hash(f.c(), i + 50) < 0.5f ? -1 : 1) * (0.9 + hash(f.c(), i + 90));
                Vec3 br = cur.m_82549_(fwd.m_82490_(0.6)).m_82549_(side.m_82490_(dj));
                crackSeg(m, vc, cur, br, w * 0.6f, r, g, b, fade);
            }
            prev = cur;
        }
    }

    /**
     * Draws one crack segment as three double-sided quads. Two halos reach 1.8 × w to each side
     * and fade to clear away from the line. A core reaches 0.35 × w each side and is brightened in
     * green and blue.
     */
    private static void crackSeg(Matrix4f m, VertexConsumer vc, Vec3 a, Vec3 b, float w,
                                 float r, float g, float bl, float fade) {
        Vec3 d = b.m_82546_(a);
        Vec3 n = new Vec3(-d.f_82481_, 0, d.f_82479_).m_82541_();
        double t = w * 1.8;
        quad(m, vc, a.m_82549_(n.m_82490_(t)), b.m_82549_(n.m_82490_(t)), b, a, r, g, bl, 0f, 0.45f * fade);
        quad(m, vc, a, b, b.m_82546_(n.m_82490_(t)), a.m_82546_(n.m_82490_(t)), r, g, bl, 0.45f * fade, 0f);
        quad(m, vc, a.m_82549_(n.m_82490_(w * 0.35)), b.m_82549_(n.m_82490_(w * 0.35)),
                b.m_82546_(n.m_82490_(w * 0.35)), a.m_82546_(n.m_82490_(w * 0.35)),
                1f, Math.min(1, g + 0.5f), Math.min(1, bl + 0.4f), 0.95f * fade, 0.95f * fade);
    }

    /**
     * Draws a quad through four arbitrary points in both windings. The first two corners take
     * alpha av and the last two take ad, so callers can fade a quad across its width.
     */
    private static void quad(Matrix4f m, VertexConsumer vc, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                             float r, float g, float bl, float av, float ad) {
        Vec3[] pts = {a, b, c, d, d, c, b, a};
        float[] al = {av, av, ad, ad, ad, ad, av, av};
        for (int i = 0; i < 8; i++)
            vc.m_252986_(m, (float) pts[i].f_82479_, (float) pts[i].f_82480_, (float) pts[i].f_82481_)
                    .m_85950_(r, g, bl, al[i]).m_5752_();
    }

    /**
     * Segment count for each circle of sphere3d; each segment is one beam.
     */
    private static final int SPHERE_SEG = 40;

    /**
     * Draws a wire sphere of radius R as three circles in the XZ, XY and YZ planes. A fourth
     * horizontal circle of radius R × (0.35 + 0.6 × pulse) is drawn at half alpha. Line width
     * grows slightly with size: R = 10 gives 0.05.
     */
    private static void sphere3d(Matrix4f m, VertexConsumer vc, float R, float r, float g, float b, float pulse, float k) {
        float w = 0.03f + R * 0.002f;
        float a = (0.12f + 0.10f * pulse) * k;
        float swell = R * (0.35f + 0.60f * pulse);
        for (int ring = 0; ring < 4; ring++) {
            float rad = ring == 3 ? swell : R;
            for (int i = 0; i < SPHERE_SEG; i++) {
                float aa0 = 6.2831855f * i / SPHERE_SEG, aa1 = 6.2831855f * (i + 1) / SPHERE_SEG;
                Vec3 p0 = ringPoint(ring, rad, aa0), p1 = ringPoint(ring, rad, aa1);

                beam(m, vc, p0, p1, w, r, g, b, ring == 3 ? a * 0.5f : a);
            }
        }
    }

    /**
     * Draws a scrolling dashed line from the origin along dirFull: dashes are 1.4 long with gaps
     * of 1.0, and the pattern shifts 0.12 per unit of t. A vector shorter than 0.001 draws
     * nothing.
     */
    private static void dashed(Matrix4f m, VertexConsumer vc, Vec3 dirFull, float w, float r, float g, float b,
                               float t, float pulse, float k, Vec3 camLocal) {
        double len = dirFull.m_82553_();
        if (len < 0.001) return;
        Vec3 dir = dirFull.m_82490_(1 / len);
        double dash = 1.4, gap = 1.0, speed = 0.12;
        double off = (t * speed) % (dash + gap);
        float a = (0.16f + 0.10f * pulse) * k;
        // Starting one period before 0 lets a dash that has scrolled past the origin still show
        // the part that remains. For t = 25 the offset is 3 mod 2.4 = 0.6. The first dash then
        // spans -1.8 to -0.4, clamps to an empty range and is skipped; the next spans 0.6 to 2.0.
        for (double s = off - (dash + gap); s < len; s += dash + gap) {
            double a0 = Math.max(0, s), b0 = Math.min(len, s + dash);
            if (dir.m_82490_((a0 + b0) * 0.5).m_82554_(camLocal) < 6) continue;
            if (b0 <= a0) continue;
            beam(m, vc, dir.m_82490_(a0), dir.m_82490_(b0), w, r, g, b, a);
        }
    }

    /**
     * Rings 0 and 3 lie in the XZ plane, ring 1 in XY and ring 2 in YZ.
     */
    private static Vec3 ringPoint(int ring, float R, float aa) {
        float u = net.minecraft.util.Mth.m_14089_(aa) * R, v = net.minecraft.util.Mth.m_14031_(aa) * R;
        return switch (ring) {
            case 0 -> new Vec3(u, 0, v);
            case 1 -> new Vec3(u, v, 0);
            case 2 -> new Vec3(0, u, v);
            default -> new Vec3(u, 0, v);
        };
    }

    /**
     * Draws a square-section prism of half-width w from p0 to p1, with its four sides in both
     * windings and no end caps. Segments shorter than 0.001 are skipped. The side vector comes
     * from crossing the direction with straight up; within about 18 degrees of vertical, where
     * that product nearly vanishes, the x axis is used instead.
     */
    private static void beam(Matrix4f m, VertexConsumer vc, Vec3 p0, Vec3 p1, float w,
                             float cr, float cg, float cb, float a) {
        Vec3 d = p1.m_82546_(p0);
        if (d.m_82556_() < 1.0e-6) return;
        d = d.m_82541_();
        Vec3 s = Math.abs(d.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : d.m_82537_(new Vec3(0, 1, 0)).m_82541_();
        Vec3 u = s.m_82537_(d).m_82541_();
        Vec3[] off = {s.m_82490_(w), u.m_82490_(w), s.m_82490_(-w), u.m_82490_(-w)};
        for (int o = 0; o < 4; o++) {
            Vec3 offA = off[o], offB = off[(o + 1) % 4];
            Vec3[] q = {p0.m_82549_(offA), p0.m_82549_(offB), p1.m_82549_(offB), p1.m_82549_(offA)};
            for (Vec3 c : new Vec3[]{q[0], q[1], q[2], q[3], q[3], q[2], q[1], q[0]})
                vc.m_252986_(m, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_)
                        .m_85950_(cr, cg, cb, a).m_5752_();
        }
    }

    /**
     * Draws three ice shards that grow over the first 4 age units and shrink over the last 8 of
     * duration. a is the main shard's height, b its yaw and c its tilt; the two smaller shards are
     * offset from these. Nothing is drawn at a scale of 0.01 or less.
     */
    private static void iceSpike(PoseStack pose, VertexConsumer vc, TextureAtlasSprite tex, ModNetwork.Fx f, float age) {
        float grow = Math.min(1, age / 4f);
        float fade = Math.min(1, (f.duration() - age) / 8f);
        float s = grow * Math.max(0, fade);
        if (s <= 0.01f) return;
        float h = f.a();
        shard(pose, vc, tex, 0, 0, h * s, 0.32f * (0.5f + 0.5f * s), f.b(), f.c(), 0.9f);
        shard(pose, vc, tex, 0.35f, 0.2f, h * 0.55f * s, 0.2f, f.b() + 2.1f, f.c() + 0.25f, 0.85f);
        shard(pose, vc, tex, -0.3f, -0.25f, h * 0.45f * s, 0.18f, f.b() - 1.9f, f.c() + 0.3f, 0.85f);
    }


    /**
     * Sprite pools for rock effects: entity 1 selects MOSSY, and any other value selects EARTH.
     */
    private static final String[] EARTH = {"block/coarse_dirt", "block/rooted_dirt", "block/cobblestone",
            "block/stone", "block/dirt", "block/andesite"};
    private static final String[] MOSSY = {"block/mossy_cobblestone", "block/moss_block", "block/cobblestone",
            "block/rooted_dirt", "block/mossy_stone_bricks"};

    /**
     * Rise scale of a rock: it starts at burstStart, eases up over 3 age units and sinks over the
     * last 10 of life, taking the smaller of the two. For example, 1.5 units after burstStart
     * gives up = 0.5, eased to 0.75.
     */
    private static float rise(float age, float burstStart, float life) {
        float up = net.minecraft.util.Mth.m_14036_((age - burstStart) / 3f, 0, 1);
        float down = net.minecraft.util.Mth.m_14036_((life - age) / 10f, 0, 1);
        up = 1f - (1f - up) * (1f - up);
        return Math.min(up, down);
    }

    /**
     * Samples the LevelRenderer light value at the block 0.6 above the point. Rocks use it in
     * place of the fixed light the other routines write.
     */
    private static int light(net.minecraft.client.Minecraft mc, double x, double y, double z) {
        return net.minecraft.client.renderer.LevelRenderer.m_109541_(mc.f_91073_,
                net.minecraft.core.BlockPos.m_274561_(x, y + 0.6, z));
    }

    /**
     * Draws a burst of rocks along yaw a over length b, spread up to d to either side. There are
     * 2.4 rocks per unit of length, at least 4, each jittered within its slot by hash seeded with
     * c. A rock's rise starts later the further along it sits, up to 7 age units at the far end.
     * Rocks off the centre line get less of their random size bonus.
     */
    private static void rockLane(PoseStack pose, VertexConsumer vc, ModNetwork.Fx f, float age, net.minecraft.client.Minecraft mc) {
        float len = f.b(), half = f.d();
        float ux = net.minecraft.util.Mth.m_14089_(f.a()), uz = net.minecraft.util.Mth.m_14031_(f.a());
        int n = Math.max(4, (int) (len * 2.4f));
        String[] pool = f.entity() == 1 ? MOSSY : EARTH;
        for (int i = 0; i < n; i++) {
            float s = (i + hash(f.c(), i * 3)) / n * len;
            float side = (hash(f.c(), i * 3 + 1) * 2 - 1) * half;
            float k = rise(age, s / len * 7f, f.duration());
            if (k <= 0.01f) continue;
            float x = ux * s - uz * side, z = uz * s + ux * side;
            float sz = 0.45f + hash(f.c(), i * 3 + 2) * 0.55f *(1 - Math.abs(side) / Math.max(0.5f, half) * 0.5f);
            rock(pose, vc, sprite(pool[(int) (hash(f.c(), i * 7 + 5) * pool.length) % pool.length]),
                    x, z, sz, k, hash(f.c(), i * 5 + 3), light(mc, f.x() + x, f.y(), f.z() + z));
        }
    }

    /**
     * Draws a ring of at least 6 rocks (b of them when b is larger) at 75 to 110 percent of radius
     * a, with jittered angles. Rocks further out rise later, by up to about 5.5 age units.
     */
    private static void rockRing(PoseStack pose, VertexConsumer vc, ModNetwork.Fx f, float age, net.minecraft.client.Minecraft mc) {
        int n = Math.max(6, (int) f.b());
        String[] pool = f.entity() == 1 ? MOSSY : EARTH;
        for (int i = 0; i < n; i++) {
            float ang = 6.2831855f * (i + hash(f.c(), i) * 0.6f) / n;
            float r = f.a() * (0.75f + hash(f.c(), i + 40) * 0.35f);
            float k = rise(age, r / f.a() * 5f, f.duration());
            if (k <= 0.01f) continue;
            float x = net.minecraft.util.Mth.m_14089_(ang) * r, z = net.minecraft.util.Mth.m_14031_(ang) * r;
            float sz = 0.5f + hash(f.c(), i + 80) * 0.6f;
            rock(pose, vc, sprite(pool[(int) (hash(f.c(), i + 120) * pool.length) % pool.length]),
                    x, z, sz, k, hash(f.c(), i + 160), light(mc, f.x() + x, f.y(), f.z() + z));
        }
    }

    /**
     * Draws one rock as a textured box turned by angles from seed. Its height offset goes from
     * -0.9 × sz - 0.15 at k = 0 to 0.15 × sz - 0.15 at k = 1; for sz 1 that is -1.05 to 0. Faces
     * are shaded by direction: top 1.0, two sides 0.8, two sides 0.62, bottom 0.5.
     */
    private static void rock(PoseStack pose, VertexConsumer vc, TextureAtlasSprite tex,
                             float ox, float oz, float sz, float k, float seed, int light) {
        pose.m_85836_();
        pose.m_252880_(ox, -sz * 0.9f + sz * 1.05f * k - 0.15f, oz);
        pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252961_(seed * 6.2831855f));
        pose.m_252781_(com.mojang.math.Axis.f_252529_.m_252961_(0.25f + seed * 0.5f));
        pose.m_252781_(com.mojang.math.Axis.f_252403_.m_252961_((seed - 0.5f) * 0.6f));
        float s = sz * 0.5f, h = sz * (0.8f + seed * 0.6f);
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f nrm = pose.m_85850_().m_252943_();
        rockQuad(vc, m, nrm, tex, light, 1.0f, -s, h, -s, -s, h, s, s, h, s, s, h, -s);
        rockQuad(vc, m, nrm, tex, light, 0.80f, -s, 0, s, s, 0, s, s, h, s, -s, h, s);
        rockQuad(vc, m, nrm, tex, light, 0.80f, s, 0, -s, -s, 0, -s, -s, h, -s, s, h, -s);
        rockQuad(vc, m, nrm, tex, light, 0.62f, -s, 0, -s, -s, 0, s, -s, h, s, -s, h, -s);
        rockQuad(vc, m, nrm, tex, light, 0.62f, s, 0, s, s, 0, -s, s, h, -s, s, h, s);
        rockQuad(vc, m, nrm, tex, light, 0.5f, -s, 0, -s, s, 0, -s, s, 0, s, -s, 0, s);
        pose.m_85849_();
    }

    /**
     * Maps the quad's four corners to the sprite's full 0 to 16 texture range.
     */
    private static void rockQuad(VertexConsumer vc, Matrix4f m, Matrix3f nrm, TextureAtlasSprite tex, int light, float shade,
                           float x0, float y0, float z0, float x1, float y1, float z1,
                           float x2, float y2, float z2, float x3, float y3, float z3) {
        rockVertex(vc, m, nrm, x0, y0, z0, tex.m_118367_(0), tex.m_118393_(16), shade, light);
        rockVertex(vc, m, nrm, x1, y1, z1, tex.m_118367_(16), tex.m_118393_(16), shade, light);
        rockVertex(vc, m, nrm, x2, y2, z2, tex.m_118367_(16), tex.m_118393_(0), shade, light);
        rockVertex(vc, m, nrm, x3, y3, z3, tex.m_118367_(0), tex.m_118393_(0), shade, light);
    }

    /**
     * Writes an opaque grey vertex with the overlay constant, the sampled light and an upward
     * normal on every face.
     */
    private static void rockVertex(VertexConsumer vc, Matrix4f m, Matrix3f nrm, float px, float py, float pz,
                                   float u, float v, float shade, int light) {
        vc.m_252986_(m, px, py, pz).m_85950_(shade, shade, shade, 1f).m_7421_(u, v)
                .m_86008_(net.minecraft.client.renderer.texture.OverlayTexture.f_118083_).m_85969_(light)
                .m_252939_(nrm, 0, 1, 0).m_5752_();
    }

    /**
     * Draws a four-sided pyramid sunk 0.2 below its origin. Each face is a triangle sent as a quad
     * with the apex repeated. Faces alternate between shade 0.8 and 1.0, with a bluish base and a
     * paler apex.
     */
    private static void shard(PoseStack pose, VertexConsumer vc, TextureAtlasSprite tex,
                              float ox, float oz, float h, float w, float yaw, float tilt, float a) {
        pose.m_85836_();
        pose.m_252880_(ox, -0.2f, oz);
        pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252961_(yaw));
        pose.m_252781_(com.mojang.math.Axis.f_252529_.m_252961_(tilt));
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f nrm = pose.m_85850_().m_252943_();
        float[][] base = {{-w, -w}, {w, -w}, {w, w}, {-w, w}};
        for (int c = 0; c < 4; c++) {
            float[] b0 = base[c], b1 = base[(c + 1) % 4];
            float shade = 0.8f + 0.2f * (c % 2);
            vertex(vc, m, nrm, b0[0], 0, b0[1], tex.m_118367_(0), tex.m_118393_(16), 0.75f * shade, 0.90f * shade, 1.0f, a);
            vertex(vc, m, nrm, b1[0], 0, b1[1], tex.m_118367_(16), tex.m_118393_(16), 0.75f * shade, 0.90f * shade, 1.0f, a);
            vertex(vc, m, nrm, 0, h, 0, tex.m_118367_(8), tex.m_118393_(0), 0.95f, 1.0f, 1.0f, a);
            vertex(vc, m, nrm, 0, h, 0, tex.m_118367_(8), tex.m_118393_(0), 0.95f, 1.0f, 1.0f, a);
        }
        pose.m_85849_();
    }

    /**
     * Wave profile as (forward offset, height) pairs, running from the trailing foot up to a crest
     * that curls back; wave extrudes it across its width.
     */
    private static final float[][] WAVE = {
            {-1.4f, 0f}, {-0.7f, 1.1f}, {0f, 2.1f}, {0.45f, 2.8f}, {1.0f, 3.0f}, {1.35f, 2.6f}, {1.2f, 2.1f}
    };

    /**
     * Draws a water wall that moves along yaw a at speed c per age unit until it has gone d. It is
     * b wide and split into at least 2 segments across the width. Each segment bobs with amplitude
     * 0.25 based on age and its z. Profile edges from the fourth point on are paler and more
     * opaque. The wall fades over the last 6 age units.
     */
    private static void wave(PoseStack pose, VertexConsumer vc, TextureAtlasSprite tex, ModNetwork.Fx f, float age) {
        float dist = Math.min(f.d(), age * f.c());
        float fade = Math.min(1, (f.duration() - age) / 6f);
        pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252961_(-f.a()));
        pose.m_252880_(dist, 0, 0);
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f nrm = pose.m_85850_().m_252943_();
        float half = f.b() / 2;
        int segs = Math.max(2, (int) f.b());
        for (int j = 0; j < segs; j++) {
            float z0 = -half + f.b() * j / segs, z1 = -half + f.b() * (j + 1) / segs;
            float dy0 = 0.25f * net.minecraft.util.Mth.m_14031_(age * 0.5f + z0), dy1 = 0.25f * net.minecraft.util.Mth.m_14031_(age * 0.5f + z1);
            for (int p = 0; p < WAVE.length - 1; p++) {
                float[] a = WAVE[p], b = WAVE[p + 1];
                float red = p >= 3 ? 0.85f : 0.25f, gr = p >= 3 ? 0.95f : 0.5f;
                float alph = (p >= 3 ? 0.85f : 0.75f) * fade;
                float v0 = p / (float) (WAVE.length - 1) * 16, v1 = (p + 1) / (float) (WAVE.length - 1) * 16;
                vertex(vc, m, nrm, a[0], a[1] + dy0, z0, tex.m_118367_(0), tex.m_118393_(v0), red, gr, 1.0f, alph);
                vertex(vc, m, nrm, a[0], a[1] + dy1, z1, tex.m_118367_(16), tex.m_118393_(v0), red, gr, 1.0f, alph);
                vertex(vc, m, nrm, b[0], b[1] + dy1, z1, tex.m_118367_(16), tex.m_118393_(v1), red, gr, 1.0f, alph);
                vertex(vc, m, nrm, b[0], b[1] + dy0, z0, tex.m_118367_(0), tex.m_118393_(v1), red, gr, 1.0f, alph);
            }
        }
    }

    /**
     * Draws a water column of height b that rises over 3 age units with a small wobble and turns
     * 0.2 radians per age unit, in 14 slices. Each slice has a tapering side from radius r to 0.6
     * r using the flowing sprite. A skirt then runs out to 1.3 r and 0.7 down, using the still
     * sprite. The radius shrinks to 80 percent of a as the column fades over the last 5 units.
     */
    private static void geyser(PoseStack pose, VertexConsumer vc, TextureAtlasSprite flow, TextureAtlasSprite still,
                               ModNetwork.Fx f, float age) {
        float grow = Math.min(1, age / 3f);
        float fade = Math.min(1, (f.duration() - age) / 5f);
        float h = f.b() * grow * (0.9f + 0.1f * net.minecraft.util.Mth.m_14031_(age * 1.3f));
        float r = f.a() * (0.8f + 0.2f * fade);
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f nrm = pose.m_85850_().m_252943_();
        int seg = 14;
        for (int i = 0; i < seg; i++) {
            float a0 = 6.2831855f * i / seg + age * 0.2f, a1 = 6.2831855f * (i + 1) / seg + age * 0.2f;
            float c0 = net.minecraft.util.Mth.m_14089_(a0), s0 = net.minecraft.util.Mth.m_14031_(a0);
            float c1 = net.minecraft.util.Mth.m_14089_(a1), s1 = net.minecraft.util.Mth.m_14031_(a1);
            {
                float rr = r * 0.6f;
                vertex(vc, m, nrm, c0*r, 0, s0*r, flow.m_118367_(0), flow.m_118393_(16), 0.35f, 0.65f, 1f, 0.8f * fade);
                vertex(vc, m, nrm, c1*r, 0, s1*r, flow.m_118367_(8), flow.m_118393_(16), 0.35f, 0.65f, 1f, 0.8f * fade);
                vertex(vc, m, nrm, c1*rr, h, s1*rr, flow.m_118367_(8), flow.m_118393_(0), 0.6f, 0.85f, 1f, 0.8f * fade);
                vertex(vc, m, nrm, c0*rr, h, s0*rr, flow.m_118367_(0), flow.m_118393_(0), 0.6f, 0.85f, 1f, 0.8f * fade);
            }
            {
                float rr = r * 0.6f, rc = r * 1.3f;
                vertex(vc, m, nrm, c0*rr, h, s0*rr, still.m_118367_(0), still.m_118393_(0), 0.9f, 0.95f, 1f, 0.9f * fade);
                vertex(vc, m, nrm, c1*rr, h, s1*rr, still.m_118367_(8), still.m_118393_(0), 0.9f, 0.95f, 1f, 0.9f * fade);
                vertex(vc, m, nrm, c1*rc, h - 0.7f, s1*rc, still.m_118367_(8), still.m_118393_(8), 0.7f, 0.85f, 1f, 0.7f * fade);
                vertex(vc, m, nrm, c0*rc, h - 0.7f, s0*rc, still.m_118367_(0), still.m_118393_(8), 0.7f, 0.85f, 1f, 0.7f * fade);
            }
        }
    }

    /**
     * Draws a translucent sphere that follows the entity whose id is in entity; if that entity is
     * absent, nothing is drawn. The sphere is centred half of ent.m_20206_() above the position
     * ent.m_20318_ gives for the frame fraction. It pops the entry's pose level and pushes a new
     * one, so this position replaces the effect's own, and onRender's pop still balances. The
     * radius grows to a over 4 age units.
     */
    private static void bubble(PoseStack pose, VertexConsumer vc, TextureAtlasSprite tex, ModNetwork.Fx f,
                               float age, net.minecraft.client.Minecraft mc, Vec3 cam, float partial) {
        net.minecraft.world.entity.Entity ent = mc.f_91073_.m_6815_(f.entity());
        if (ent == null) return;
        pose.m_85849_();
        pose.m_85836_();
        Vec3 wc = ent.m_20318_(partial).m_82520_(0, ent.m_20206_() * 0.5, 0);
        pose.m_85837_(wc.f_82479_ - cam.f_82479_, wc.f_82480_ - cam.f_82480_, wc.f_82481_ - cam.f_82481_);
        float squash = 1f + 0.05f * net.minecraft.util.Mth.m_14031_(age * 0.7f);
        // x and z widen by up to 5 percent while y narrows by the same factor, and the reverse,
        // giving a wobble.
        pose.m_85841_(squash, 1f / squash, squash);
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f nrm = pose.m_85850_().m_252943_();
        float R = f.a() * Math.min(1f, age / 4f);
        // Uses 8 latitude bands from pole to pole and 14 longitude slices, with texture
        // coordinates spread over the whole sprite.
        int lat = 8, lon = 14;
        for (int i = 0; i < lat; i++) {
            float p0 = (float) Math.PI * i / lat - 1.5707964f;
            float p1 = (float) Math.PI * (i + 1) / lat - 1.5707964f;
            for (int j = 0; j < lon; j++) {
                float t0 = 6.2831855f * j / lon, t1 = 6.2831855f * (j + 1) / lon;
                float u0 = tex.m_118367_(16f * j / lon), u1 = tex.m_118367_(16f * (j + 1) / lon);
                float w0 = tex.m_118393_(16f * i / lat), w1 = tex.m_118393_(16f * (i + 1) / lat);
                vertex(vc, m, nrm, net.minecraft.util.Mth.m_14089_(p0)*net.minecraft.util.Mth.m_14089_(t0)*R, net.minecraft.util.Mth.m_14031_(p0)*R, net.minecraft.util.Mth.m_14089_(p0)*net.minecraft.util.Mth.m_14031_(t0)*R, u0, w0, 0.55f, 0.85f, 1f, 0.40f);
                vertex(vc, m, nrm, net.minecraft.util.Mth.m_14089_(p0)*net.minecraft.util.Mth.m_14089_(t1)*R, net.minecraft.util.Mth.m_14031_(p0)*R, net.minecraft.util.Mth.m_14089_(p0)*net.minecraft.util.Mth.m_14031_(t1)*R, u1, w0, 0.55f, 0.85f, 1f, 0.40f);
                vertex(vc, m, nrm, net.minecraft.util.Mth.m_14089_(p1)*net.minecraft.util.Mth.m_14089_(t1)*R, net.minecraft.util.Mth.m_14031_(p1)*R, net.minecraft.util.Mth.m_14089_(p1)*net.minecraft.util.Mth.m_14031_(t1)*R, u1, w1, 0.55f, 0.85f, 1f, 0.40f);
                vertex(vc, m, nrm, net.minecraft.util.Mth.m_14089_(p1)*net.minecraft.util.Mth.m_14089_(t0)*R, net.minecraft.util.Mth.m_14031_(p1)*R, net.minecraft.util.Mth.m_14089_(p1)*net.minecraft.util.Mth.m_14031_(t0)*R, u0, w1, 0.55f, 0.85f, 1f, 0.40f);
            }
        }
    }

    /**
     * Draws three spiral arms 120 degrees apart, turning 0.22 radians per age unit. Each arm is
     * made of bands 0.6 apart in radius out to a, twisting 0.45 radians per unit of radius and
     * dipping to 0.8 below the surface at the centre. It fades in over the first 6 age units and
     * out over the last 6.
     */
    private static void whirl(PoseStack pose, VertexConsumer vc, TextureAtlasSprite tex, ModNetwork.Fx f, float age) {
        float fade = Math.min(1, Math.min(age / 6f, (f.duration() - age) / 6f));
        pose.m_252880_(0, 0.06f, 0);
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f nrm = pose.m_85850_().m_252943_();
        float R = f.a();
        for (int arm = 0; arm < 3; arm++) {
            float base = arm * 6.2831855f / 3 + age * 0.22f;
            for (float r = 0.6f; r < R; r += 0.6f) {
                float a0 = base + r * 0.45f, a1 = base + (r + 0.6f) * 0.45f;
                float w = 0.5f + r * 0.08f;
                float y0 = (1 - r / R) * 0.8f, y1 = (1 - (r + 0.6f) / R) * 0.8f;
                vertex(vc, m, nrm, net.minecraft.util.Mth.m_14089_(a0)*(r-w), -y0, net.minecraft.util.Mth.m_14031_(a0)*(r-w), tex.m_118367_(0), tex.m_118393_(0), 0.3f, 0.6f, 1f, 0.75f * fade);
                vertex(vc, m, nrm, net.minecraft.util.Mth.m_14089_(a0)*(r+w), -y0, net.minecraft.util.Mth.m_14031_(a0)*(r+w), tex.m_118367_(16), tex.m_118393_(0), 0.3f, 0.6f, 1f, 0.75f * fade);
                vertex(vc, m, nrm, net.minecraft.util.Mth.m_14089_(a1)*(r+0.6f+w), -y1, net.minecraft.util.Mth.m_14031_(a1)*(r+0.6f+w), tex.m_118367_(16), tex.m_118393_(8), 0.6f, 0.85f, 1f, 0.75f * fade);
                vertex(vc, m, nrm, net.minecraft.util.Mth.m_14089_(a1)*(r+0.6f-w), -y1, net.minecraft.util.Mth.m_14031_(a1)*(r+0.6f-w), tex.m_118367_(0), tex.m_118393_(8), 0.6f, 0.85f, 1f, 0.75f * fade);
            }
        }
    }

    /**
     * Draws a flame block with four sides whose tops lean in to 65 percent of the half-width, plus
     * two planes across the interior, all using the full fire sprite. soul lowers green and blue.
     */
    private static void fireBlock(PoseStack pose, VertexConsumer vc, TextureAtlasSprite atlas,
                                  float size, float h, boolean soul, float alpha) {
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f nrm = pose.m_85850_().m_252943_();
        float s = size * 0.5f, narrow = s * 0.65f;
        float r = 1f, g = soul ? 0.3f : 1f, b = soul ? 0.34f : 1f;
        fireQuad(vc, m, nrm, atlas, -s, 0, -s, s, 0, -s, s, h, -narrow, -s, h, -narrow, r, g, b, alpha);
        fireQuad(vc, m, nrm, atlas, s, 0, s, -s, 0, s, -s, h, narrow, s, h, narrow, r, g, b, alpha);
        fireQuad(vc, m, nrm, atlas, -s, 0, s, -s, 0, -s, -narrow, h, -s, -narrow, h, s, r, g, b, alpha);
        fireQuad(vc, m, nrm, atlas, s, 0, -s, s, 0, s, narrow, h, s, narrow, h, -s, r, g, b, alpha);
        fireQuad(vc, m, nrm, atlas, -s, 0, -s, s, 0, -s, s, h, s, -s, h, s, r, g, b, alpha);
        fireQuad(vc, m, nrm, atlas, -s, 0, s, s, 0, -s, s, h, -s, -s, h, s, r, g, b, alpha);
    }

    private static void fireQuad(VertexConsumer vc, Matrix4f m, Matrix3f nrm, TextureAtlasSprite atlas,
                                 float ax, float ay, float az, float bx, float by, float bz,
                                 float cx, float cy, float cz, float dx, float dy, float dz,
                                 float r, float g, float b, float alpha) {
        vertex(vc, m, nrm, ax, ay, az, atlas.m_118367_(0), atlas.m_118393_(16), r, g, b, alpha);
        vertex(vc, m, nrm, bx, by, bz, atlas.m_118367_(16), atlas.m_118393_(16), r, g, b, alpha);
        vertex(vc, m, nrm, cx, cy, cz, atlas.m_118367_(16), atlas.m_118393_(0), r, g, b, alpha);
        vertex(vc, m, nrm, dx, dy, dz, atlas.m_118367_(0), atlas.m_118393_(0), r, g, b, alpha);
    }

    /**
     * Returns 1 until t reaches from, then falls linearly to 0 at t = 1; with from 0.55, t = 0.775
     * gives 0.5.
     */
    private static float fadeOut(float t, float from) { return t < from ? 1f : Math.max(0, 1f - (t - from) / (1f - from)); }

    /**
     * Draws a flame moving at (b, c, d) per age unit plus an upward drift of 0.025, spinning 25
     * degrees per age unit from a start angle tied to x. Its size grows from 20 percent of a to
     * all of a by t ≈ 0.71. Alpha rises over 3 age units and falls after 55 percent of duration;
     * entity 1 selects the soul tint.
     */
    private static void flyingFire(PoseStack pose, VertexConsumer vc, TextureAtlasSprite atlas, ModNetwork.Fx f, float age) {
        float t = age / f.duration();
        pose.m_252880_(f.b() * age, f.c() * age + age * 0.025f, f.d() * age);
        pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(age * 25f + (float) (f.x() * 40)));
        float size = f.a() * (0.2f + 0.8f * Math.min(1f, t * 1.4f));
        fireBlock(pose, vc, atlas, size, size * 1.25f, f.entity() == 1,
                0.7f * Math.min(1f, age / 3f) * fadeOut(t, 0.55f));
    }

    /**
     * Draws a ring of flames that opens to radius a, easing out and finishing at 55 percent of
     * duration, while turning slowly. A positive c sets the flame count; otherwise it is 5 per
     * unit of radius with at least 10, so radius 3 gives 15. Flame heights from b vary per flame
     * and start lower while the ring opens; alpha falls after 60 percent.
     */
    private static void fireRing(PoseStack pose, VertexConsumer vc, TextureAtlasSprite atlas, ModNetwork.Fx f, float age) {
        float t = age / f.duration();
        float open = Math.min(1f, age / (f.duration() * 0.55f));
        float ringR = f.a() * (1f - (1f - open) * (1f - open));
        int blocks = f.c() > 0 ? (int) f.c() : Math.max(10, (int) (f.a() * 5));
        float alpha = 0.9f * fadeOut(t, 0.6f);
        for (int i = 0; i < blocks; i++) {
            float ang = 6.2831855f * i / blocks + age * 0.02f;
            pose.m_85836_();
            pose.m_252880_(net.minecraft.util.Mth.m_14089_(ang) * ringR, 0, net.minecraft.util.Mth.m_14031_(ang) * ringR);
            pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252961_(-ang));
            float h = f.b() * (0.75f + 0.3f * net.minecraft.util.Mth.m_14031_(age * 0.8f + i * 1.7f)) * (0.6f + 0.4f * open);
            fireBlock(pose, vc, atlas, 1f, h, f.entity() == 1, alpha);
            pose.m_85849_();
        }
    }

    /**
     * Draws a fireball that falls from height a to rest at size / 2 over duration. Four smaller,
     * fainter flames trail above it, and a core of three flame blocks tumbles in three different
     * orientations.
     */
    private static void meteor(PoseStack pose, VertexConsumer vc, TextureAtlasSprite atlas, ModNetwork.Fx f, float age) {
        float t = Math.min(1f, age / f.duration());
        boolean soul = f.entity() == 1;
        float size = f.b();
        pose.m_252880_(0, f.a() * (1f - t) + size * 0.5f, 0);
        for (int i = 0; i < 4; i++) {
            pose.m_85836_();
            // Trail flames are 0.85 × size apart, each 17 percent smaller and 0.15 less opaque
            // than the one below, and centred by the -sz / 2 shift.
            pose.m_252880_(0, (i + 0.6f) * size * 0.85f, 0);
            pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(age * 18f + i * 40f));
            float sz = size * (0.85f - 0.17f * i);
            pose.m_252880_(0, -sz * 0.5f, 0);
            fireBlock(pose, vc, atlas, sz, sz * 1.3f, soul, 0.75f - 0.15f * i);
            pose.m_85849_();
        }
        // These rotations remain on the entry's pose while the core is drawn; onRender's pop
        // removes them afterwards.
        pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(age * 30f));
        pose.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(age * 21f));
        for (int t3 = 0; t3 < 3; t3++) {
            pose.m_85836_();
            if (t3 == 1) pose.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(90));
            else if (t3 == 2) pose.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(90));
            pose.m_252880_(0, -size * 0.55f, 0);
            fireBlock(pose, vc, atlas, size, size * 1.1f, soul, 0.9f);
            pose.m_85849_();
        }
    }

    /**
     * Draws a ring wave whose radius eases out to a over duration, with alpha falling linearly
     * from 0.85 and wall height b shrinking to half. The segment count grows with radius and is at
     * least 24. A flat band covers the outer 35 percent of the radius. During the first 35 percent
     * of the life, a brightened flash disc fades out.
     */
    private static void shockwave(Matrix4f m, VertexConsumer vc, ModNetwork.Fx f, float age, float r, float g, float b) {
        float t = Math.min(1f, age / f.duration());
        float rad = f.a() * (1f - (1f - t) * (1f - t));
        float alpha = (1f - t) * 0.85f;
        float h = f.b() * (1f - t * 0.5f);
        int seg = Math.max(24, (int) (rad * 8));
        // rising wall that fades out towards its top edge
        for (int i = 0; i < seg; i++) {
            float a0 = 6.2831855f * i / seg, a1 = 6.2831855f * (i + 1) / seg;
            float x0 = Mth.m_14089_(a0) * rad, z0 = Mth.m_14031_(a0) * rad;
            float x1 = Mth.m_14089_(a1) * rad, z1 = Mth.m_14031_(a1) * rad;
            vc.m_252986_(m, x0, 0, z0).m_85950_(r, g, b, alpha).m_5752_();
            vc.m_252986_(m, x1, 0, z1).m_85950_(r, g, b, alpha).m_5752_();
            vc.m_252986_(m, x1, h, z1).m_85950_(r, g, b, 0f).m_5752_();
            vc.m_252986_(m, x0, h, z0).m_85950_(r, g, b, 0f).m_5752_();
            vc.m_252986_(m, x0, h, z0).m_85950_(r, g, b, 0f).m_5752_();
            vc.m_252986_(m, x1, h, z1).m_85950_(r, g, b, 0f).m_5752_();
            vc.m_252986_(m, x1, 0, z1).m_85950_(r, g, b, alpha).m_5752_();
            vc.m_252986_(m, x0, 0, z0).m_85950_(r, g, b, alpha).m_5752_();
        }
        annulus(m, vc, rad * 0.65f, rad, r, g, b, alpha * 0.45f);
        if (t < 0.35f)
            annulus(m, vc, 0, Math.max(0.5f, rad * 0.6f), Math.min(1, r + 0.3f), Math.min(1, g + 0.3f),
                    Math.min(1, b + 0.3f), (0.35f - t) * 1.6f);
    }

    /**
     * Writes a textured vertex with the overlay constant, packed light 15728880 (the same value
     * Lit writes as 0x00F000F0) and an upward normal whatever the face direction.
     */
    private static void vertex(VertexConsumer vc, Matrix4f m, Matrix3f nrm, float px, float py, float pz,
                               float u, float v, float r, float g, float b, float a) {
        vc.m_252986_(m, px, py, pz).m_85950_(r, g, b, a).m_7421_(u, v)
          .m_86008_(net.minecraft.client.renderer.texture.OverlayTexture.f_118083_)
          .m_85969_(15728880).m_252939_(nrm, 0, 1, 0).m_5752_();
    }
}
