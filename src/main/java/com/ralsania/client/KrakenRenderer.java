package com.ralsania.client;

import com.ralsania.kraken.KrakenEntity;
import com.ralsania.kraken.KrakenRockEntity;
import com.ralsania.kraken.KrakenTentaclePart;
import com.ralsania.kraken.ModKraken;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Renders the kraken: a rounded head built from stacked slices, idle and attacking
 * tentacles, two eyes and a beak.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class KrakenRenderer extends EntityRenderer<KrakenEntity> {

    private static final ResourceLocation TEX = new ResourceLocation("ralsania", "textures/entity/kraken.png");

    private static final SkinBox.Face F_SKIN   = SkinBox.tile(0, 4); // hide
    private static final SkinBox.Face F_DARK   = SkinBox.tile(1, 4); // darker hide
    private static final SkinBox.Face F_TOP    = SkinBox.tile(2, 4); // crown
    private static final SkinBox.Face F_SUCKER = SkinBox.tile(3, 4);
    private static final SkinBox.Face F_LIP    = SkinBox.tile(8, 4); // pale rim

    private static final SkinBox.Skin SKIN  = SkinBox.Skin.all(F_SKIN).top(F_TOP).bottom(F_LIP);
    private static final SkinBox.Skin SKIN2 = SkinBox.Skin.all(F_DARK).top(F_TOP).bottom(F_LIP);
    private static final SkinBox.Skin ARM   = SkinBox.Skin.all(F_SKIN).bottom(F_SUCKER);
    private static final SkinBox.Skin ARM2  = SkinBox.Skin.all(F_DARK).bottom(F_SUCKER);

    private static final SkinBox.Skin EYE      = SkinBox.Skin.all(F_DARK).front(SkinBox.tile(4, 4)); // iris
    private static final SkinBox.Skin EYE_RAGE = SkinBox.Skin.all(F_DARK).front(SkinBox.tile(5, 4)); // enraged iris
    private static final SkinBox.Skin LID      = SkinBox.Skin.all(SkinBox.tile(6, 4)); // closed eye
    private static final SkinBox.Skin BEAK     = SkinBox.Skin.all(SkinBox.tile(7, 4));
    private static final SkinBox.Skin BELLY    = SkinBox.Skin.all(F_LIP); // pale band under the beak
    private static final SkinBox.Skin BROW     = SkinBox.Skin.all(SkinBox.tile(9, 4)); // heavy eye-ridge

    public KrakenRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        f_114477_ = 0f;
    }

    @SubscribeEvent
    public static void registerKrakenRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModKraken.KRAKEN.get(), KrakenRenderer::new);
        event.registerEntityRenderer(ModKraken.ROCK.get(), RockRenderer::new);
        event.registerEntityRenderer(ModKraken.TENTACLE_PART.get(), NoopRenderer::new);
    }

    @Override
    public ResourceLocation m_5478_(KrakenEntity e) { return TEX; }

    @Override
    public boolean m_5523_(KrakenEntity e, Frustum f,
                           double x, double y, double z) {
        return f.m_113029_(e.m_20191_().m_82400_(28));
    }

    /** Smooth cubic ease. */
    private static float ease(float x) {
        // Input outside 0..1 is clamped first, so phase terms like (t - 24) / 4 stay at 0 before
        // their start and at 1 after their end; ease(0.5) = 0.5.
        x = Mth.m_14036_(x, 0f, 1f);
        return x * x * (3f - 2f * x);
    }

    /** One oriented tentacle segment between two points relative to the kraken. */
    private static void seg(PoseStack ps, VertexConsumer vc, SkinBox.Skin s, int packed, int ov,
                            Vec3 a, Vec3 b, float w) {
        Vec3 d = b.m_82546_(a);
        double len = d.m_82553_();
        // A zero-length step has no direction to aim along, so it is skipped rather than drawn at
        // an arbitrary angle.
        if (len < 0.001) return;
        // Each box runs 30% of its width past both ends so neighbouring segments overlap at the
        // joints and no gap opens where the curve bends.
        float over = w * 0.3f;
        ps.m_85836_();
        ps.m_85837_(a.f_82479_, a.f_82480_, a.f_82481_);
        // Yaw about the vertical axis first, then pitch, so the box's local +z ends up pointing
        // from a to b.
        ps.m_252781_(Axis.f_252436_.m_252961_((float) Math.atan2(d.f_82479_, d.f_82481_)));
        ps.m_252781_(Axis.f_252529_.m_252961_((float) -Math.atan2(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_))));
        SkinBox.box(ps, vc, s, packed, ov, -w / 2, -w / 2, -over, w / 2, w / 2, (float) len + over);
        ps.m_85849_();
    }

    /**
     * A tentacle of thick segments that tapers from root to tip along a quadratic
     * curve, with every 4th segment in the darker skin.
     */
    private static void tentacle(PoseStack ps, VertexConsumer vc, int packed, int ov,
                                 Vec3 a, Vec3 c, Vec3 b, float w0, float w1, int n) {
        tentacle(ps, vc, packed, ov, a, c, b, w0, w1, n, 0f, 0f);
    }

    /**
     * Variant with a sinusoidal writhe. {@code wave} advances the motion in time and
     * {@code amp} sets how far the middle bows sideways and lifts from the drawn curve.
     */
    private static void tentacle(PoseStack ps, VertexConsumer vc, int packed, int ov,
                                 Vec3 a, Vec3 c, Vec3 b, float w0, float w1, int n,
                                 float wave, float amp) {
        // A sideways axis for the writhe — perpendicular to the root-to-tip reach.
        Vec3 span = b.m_82546_(a);
        // Horizontal perpendicular to the reach; when the reach is vertical or zero it has no
        // length, so the x axis is used instead.
        Vec3 side = new Vec3(-span.f_82481_, 0, span.f_82479_);
        side = side.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : side.m_82541_();
        Vec3 prev = a;
        for (int i = 1; i <= n; i++) {
            double t = (double) i / n;
            // Quadratic Bezier with a as root, c as control point and b as tip; i starts at 1
            // because prev already holds the t = 0 point.
            Vec3 p = a.m_82490_((1 - t) * (1 - t)).m_82549_(c.m_82490_(2 * (1 - t) * t)).m_82549_(b.m_82490_(t * t));
            // The last point gets no writhe, so the tip always lands exactly on b.
            if (amp != 0f && i < n) {
                // The bow grows into the middle of the stroke and eases off at the root and tip.
                double env = Math.sin(t * Math.PI);
                double sway = Math.sin(wave - t * 7.0) * amp * env;
                double rise = Math.cos(wave * 0.8 - t * 5.0) * amp * 0.6 * env;
                p = p.m_82549_(side.m_82490_(sway)).m_82520_(0, rise, 0);
            }
            // Width follows t^0.8, so it thins a little ahead of a straight blend: at t = 0.5 it
            // is already 57% of the way from w0 to w1.
            float w = Mth.m_14179_((float) Math.pow(t, 0.8), w0, w1);
            // Every 4th segment uses the darker skin, giving banded arms.
            seg(ps, vc, (i % 4 == 0) ? ARM2 : ARM, packed, ov, prev, p, w);
            prev = p;
        }
    }

    /** Radius of the head at height y — wide and rounded with a slightly narrower base. */
    private static float headR(float y) {
        // Quarter-ellipse profile: 5.3 at y = 0 down to 0 at y = 12.6, where k is clamped to 1.
        float k = Mth.m_14036_(y / 12.6f, 0f, 1f);
        // Below y = 2.5 the radius is scaled by 0.9 at y = 0 up to 1.0 at y = 2.5, so the base
        // joins the dome without a step. Example: headR(5.0) ≈ 4.87.
        return 5.3f * Mth.m_14116_(1f - k * k) * (y < 2.5f ? 0.9f + 0.04f * y : 1f);
    }

    @Override
    public void m_7392_(KrakenEntity e, float yaw, float partial, PoseStack ps,
                        MultiBufferSource buf, int packed) {
        float age = e.f_19797_ + partial;
        int atk = e.attack();
        float t = e.attackTime(partial);
        // Keep at least some block light so it still shows in dark water.
        int glow = LightTexture.m_109885_(Math.max(LightTexture.m_109883_(packed), 6), LightTexture.m_109894_(packed));
        VertexConsumer vc = buf.m_6299_(RenderType.m_110458_(TEX));
        int ov = SkinBox.overlay(e);

        float bob = KrakenEntity.bob(e, partial);
        ps.m_85836_();
        // While surfacing (attack 7), rise up from 12 blocks below; otherwise sit at full height.
        float rise = (atk == 7) ? ease(t / 55f) : 1f;
        ps.m_252880_(0, -12f * (1f - rise) + bob, 0);
        // Only the head is turned by body yaw. Arm points are world-axis offsets from the kraken,
        // so the arms are drawn before that rotation.
        float bodyYaw = Mth.m_14189_(partial, e.f_20884_, e.f_20883_);

        // ---- Resting idle tentacles: lazy reaching arms that writhe along their whole length. ----
        for (int i = 0; i < 5; i++) {
            // Five idle arms spaced 72 degrees apart, each with its own sway phase.
            double a = i * Math.PI * 2 / 5 + 0.3;
            double sway = Math.sin(age * 0.045f + i * 1.3f);
            // Radius 3.8 lies inside the head near its base (about 4.9 at y = 0.6), so the root is
            // buried in the body.
            Vec3 base = new Vec3(Math.cos(a) * 3.8, 0.6, Math.sin(a) * 3.8);
            Vec3 out = new Vec3(Math.cos(a + sway * 0.25), 0, Math.sin(a + sway * 0.25));
            Vec3 mid = base.m_82549_(out.m_82490_(5.5)).m_82520_(0, 3.0 + sway, 0);
            Vec3 tip = base.m_82549_(out.m_82490_(9.0 + sway * 1.5))
                    .m_82520_(0, 6.0 + 2.5 * Math.sin(age * 0.07f + i * 2.0f), 0);
            tentacle(ps, vc, glow, ov, base, mid, tip, 2.2f, 0.35f, 18, age * 0.09f + i * 1.7f, 0.7f);
        }

        // ---- One arm per nearby tentacle part: it rises, arcs over and comes down on the
        // part's spot, then pulls back toward the head as the part leaves. ----
        Vec3 me = e.m_20318_(partial);
        for (KrakenTentaclePart part : e.m_9236_().m_45976_(KrakenTentaclePart.class,
                e.m_20191_().m_82377_(30, 14, 30))) {
            float pt = part.f_19797_ + partial;
            // The pose is already shifted by bob, so bob is subtracted to keep the arm's tip on
            // the part's actual spot.
            Vec3 spot = part.m_20318_(partial).m_82546_(me).m_82520_(0, 0.35 - bob, 0);
            Vec3 f0 = new Vec3(spot.f_82479_, 0, spot.f_82481_);
            double fLen = f0.m_82553_();
            // A part directly under the kraken has no horizontal direction, so +z is used.
            Vec3 fw = (fLen < 1.0E-3) ? new Vec3(0, 0, 1) : f0.m_82490_(1 / fLen);
            Vec3 sideV = new Vec3(-fw.f_82481_, 0, fw.f_82479_);
            Vec3 base = fw.m_82490_(3.8).m_82520_(0, 0.6, 0); // root at the head's rim

            float wave = age * 0.07f + part.m_19879_();
            Vec3 tip;
            float arc; // how high the middle of the arm bows
            // Strike timeline in part ticks: it rises over ticks 0 to 18, then drops onto the spot
            // over ticks 18 to 24. At tick 21 the tip is halfway down.
            if (pt < 24f) {
                float up = ease(pt / 18f);
                float down = ease((pt - 18f) / 6f);
                Vec3 high = base.m_82549_(fw.m_82490_(fLen * 0.55)).m_82520_(0, 14.0 * up, 0);
                tip = high.m_165921_(spot, down);
                arc = 3f + 5f * (1f - down); // bows over its reach, then settles into the laid curve
            } else {
                float lv = part.leaveProgress(partial);
                // After the strike, the tip is pulled toward a point 3 past the root and 2 below
                // it as leaveProgress goes from 0 to 1.
                tip = spot.m_165921_(base.m_82549_(fw.m_82490_(3.0)).m_82520_(0, -2, 0), ease(lv));
                arc = 2f + (float) fLen * 0.28f;
            }
            // Middle control point sits halfway to the tip, raised by arc, with a ±0.5 bob.
            Vec3 mid = base.m_82549_(tip.m_82546_(base).m_82490_(0.5)).m_82520_(0, arc + Math.sin(wave) * 0.5, 0);
            int pov = part.f_20916_ > 0 ? OverlayTexture.m_118090_(0f, true) : ov;
            tentacle(ps, vc, glow, pov, base, mid, tip, 2.6f, 1.1f, 22, wave, 0.35f);
            // A little curl at the tip so it reads as feeling blindly for footing.
            double curlS = Math.sin(age * 0.06f + part.m_19879_());
            // Curl control points 1.4 and 2.6 further out, swinging sideways with curlS.
            Vec3 c1 = tip.m_82549_(fw.m_82490_(1.4)).m_82549_(sideV.m_82490_(0.4 * curlS));
            Vec3 c2 = tip.m_82549_(fw.m_82490_(2.6)).m_82549_(sideV.m_82490_(1.1 * curlS)).m_82520_(0, 0.2, 0);
            tentacle(ps, vc, glow, pov, tip, c1, c2, 1.1f, 0.35f, 8);
        }

        // ---- Holding arm: reaches the expel target and curls around it. ----
        Entity hold = e.expelTarget() >= 0 ? e.m_9236_().m_6815_(e.expelTarget()) : null;
        // A negative expelTarget() means no held entity. An id that resolves to nothing also skips
        // the arm.
        if (hold != null) {
            Vec3 vp = hold.m_20318_(partial).m_82546_(me).m_82520_(0, 0.6 - bob, 0);
            Vec3 vf = new Vec3(vp.f_82479_, 0, vp.f_82481_);
            Vec3 vdir = vf.m_82556_() < 1.0E-3 ? new Vec3(0, 0, 1) : vf.m_82541_();
            Vec3 vbase = vdir.m_82490_(3.8).m_82520_(0, 0.8, 0);
            Vec3 vmid = vbase.m_82549_(vp.m_82546_(vbase).m_82490_(0.5)).m_82520_(0, -2.5, 0); // sags below the reach
            tentacle(ps, vc, glow, ov, vbase, vmid, vp, 2.6f, 0.9f, 18, age * 0.2f, 0.3f);
            // A short curl wrapped around the target.
            Vec3 side = new Vec3(-vdir.f_82481_, 0, vdir.f_82479_);
            Vec3 c0 = vp.m_82549_(side.m_82490_(0.6));
            Vec3 c1 = vp.m_82549_(vdir.m_82490_(0.6)).m_82520_(0, 0.4, 0);
            Vec3 c2 = vp.m_82549_(side.m_82490_(-0.6)).m_82520_(0, 0.8, 0);
            tentacle(ps, vc, glow, ov, vp, c0, c1, 0.9f, 0.7f, 5);
            // Second curl starts at c1, where the first ended, so the wrap reads as one strand.
            tentacle(ps, vc, glow, ov, c1, c2, c2.m_82549_(vdir.m_82490_(-0.5)).m_82520_(0, 0.5, 0), 0.7f, 0.3f, 5);
        }

        // ---- Attack arm aimed at the aim point. Pound: rises high, slams down to the
        // ground, then returns. ----
        Vec3 aim = e.aimPoint().m_82546_(e.m_20182_());
        Vec3 flat = new Vec3(aim.f_82479_, 0, aim.f_82481_);
        // An aim point straight overhead or underneath has no horizontal direction, so +z is used.
        Vec3 dir = flat.m_82556_() < 1.0E-3 ? new Vec3(0, 0, 1) : flat.m_82541_();
        Vec3 base = dir.m_82490_(3.8).m_82520_(0, 1.0, 0);
        // Pound and rake tips land 4.2 above the kraken's origin at the aim point's horizontal
        // offset.
        Vec3 ground = new Vec3(aim.f_82479_, 4.2, aim.f_82481_);

        // Pound timeline in attack ticks: rise 0 to 18, hold to 24, slam 24 to 28, hold to 32,
        // return 32 to 42.
        if (atk == 1) {
            float up = ease(t / 18f);
            float down = ease((t - 24f) / 4f);
            float back = ease((t - 32f) / 10f);
            Vec3 high = base.m_82549_(dir.m_82490_(6)).m_82520_(0, 18.0 * up, 0);
            Vec3 tip = high.m_165921_(ground, down).m_165921_(base.m_82549_(dir.m_82490_(4.0)), back);
            Vec3 mid = base.m_82549_(tip.m_82546_(base).m_82490_(0.5)).m_82520_(0, 7.0 * (1f - down) + 2.5, 0);
            // Writhe amplitude drops to 0 as the slam lands, so the arm lies still on the ground.
            tentacle(ps, vc, glow, ov, base, mid, tip, 3.2f, 1.0f, 24, age * 0.15f, 0.5f * (1f - down));
        } else if (atk == 2) {
            // Raked side to side along the ground.
            float up = ease(t / 18f);
            // Rake: the tip rises over 18 ticks, then sweeps 18 blocks across, from +9 to -9
            // sideways, during ticks 20 to 26.
            float sw = ease((t - 20f) / 6f);
            Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
            Vec3 from = ground.m_82549_(side.m_82490_(9)).m_82520_(0, 6.0 * up, 0);
            Vec3 to = ground.m_82549_(side.m_82490_(-9)).m_82520_(0, 1, 0);
            Vec3 tip = from.m_165921_(to, sw);
            tentacle(ps, vc, glow, ov, base, base.m_82549_(tip.m_82546_(base).m_82490_(0.5)).m_82520_(0, 6, 0), tip, 3.0f, 0.9f, 24, age * 0.15f, 0.4f);
        } else if (atk == 5) {
            // Lifts, then holds its tip raised over the aim point.
            Vec3 tip = t < 22f ? base.m_82549_(dir.m_82490_(4.0)).m_82520_(0, 3.0 * ease(t / 20f), 0)
                    : new Vec3(aim.f_82479_, 10.5, aim.f_82481_);
            tentacle(ps, vc, glow, ov, base, base.m_82549_(tip.m_82546_(base).m_82490_(0.5)).m_82520_(0, 4.5, 0), tip, 2.6f, 0.9f, 20, age * 0.2f, 0.4f);
        }

        // ---- Body: a chunky head ----
        ps.m_85836_();
        // From here on the head's +z is its face. Eyes and beak are placed on that side.
        ps.m_252781_(Axis.f_252436_.m_252977_(-bodyYaw));
        // Lean into attacks 4 and 3, plus a slow idle rock.
        float lean = (atk == 4) ? ease(t / 16f) * 18f
                : (atk == 3) ? Mth.m_14031_(Math.min(1f, t / 20f) * (float) Math.PI) * -14f
                : 0f;
        // Attack 4 leans up to 18 degrees over 16 ticks. Attack 3 dips to -14 at tick 10 and is
        // back to 0 by tick 20. A ±2 degree idle rock is added on top.
        ps.m_252781_(Axis.f_252529_.m_252977_(lean + Mth.m_14031_(age * 0.04f) * 2f));
        // A slow pulse as the bulk breathes.
        float breath = 1f + Mth.m_14031_(age * 0.06f) * 0.03f;
        float sliceHeight = 0.7f;
        int ri = 0;
        // Stack rounded slices (three crossed boxes each) to build the head.
        for (float y0 = 0; y0 < 12.6f; y0 += sliceHeight) {
            float y1 = Math.min(12.6f, y0 + sliceHeight), ym = (y0 + y1) * 0.5f;
            float r = headR(ym) * breath;
            // Above 2.5 the radius only shrinks with height, so once a slice is thinner than 0.2
            // nothing above it is worth drawing.
            if (r < 0.2f) break;
            SkinBox.Skin sk = (ri % 3 == 2) ? SKIN2 : SKIN;
            // A square at 0.88r crossed with two full-radius slabs 0.55r thick gives each slice an
            // eight-sided outline close to a circle.
            SkinBox.box(ps, vc, sk, glow, ov, -r * 0.88f, y0, -r * 0.88f, r * 0.88f, y1, r * 0.88f);
            SkinBox.box(ps, vc, sk, glow, ov, -r, y0, -r * 0.55f, r, y1, r * 0.55f);
            SkinBox.box(ps, vc, sk, glow, ov, -r * 0.55f, y0, -r, r * 0.55f, y1, r);
            ri++;
        }
        // ---- Two large eyes ----
        boolean blink = ((int) (age + e.m_19879_() * 7) % 140) < 4;
        // The eyes close for 4 ticks in every 140. The entity id times 7 shifts the phase so
        // krakens do not blink together.
        int exGlow = 15728880;            // the eye renders at full brightness
        SkinBox.Skin eye = e.enraged() ? EYE_RAGE : EYE;
        // At breath 1: ez0 ≈ 4.38 and zf ≈ 5.12, so the socket runs from inside the head out to
        // just under the eye face.
        float ez0 = headR(5.0f) * breath * 0.9f;
        for (float side : new float[]{-1f, 1f}) {
            float ex = side * 2.3f;
            float zf = Math.max(ez0, headR(5.0f) * breath) + 0.25f; // skin + a whisker so it sits proud
            SkinBox.box(ps, vc, SKIN2, glow, ov, ex - 1.35f, 4.0f, ez0 - 0.5f, ex + 1.35f, 6.0f, zf - 0.05f); // socket
            // Heavy overhanging brow — this is what makes the eye read as a thing looking out.
            SkinBox.box(ps, vc, BROW, glow, ov, ex - 1.45f, 5.9f, ez0 - 0.3f, ex + 1.45f, 6.5f, zf + 0.15f);
            if (blink) {
                // The lid reaches 0.05 past the eye face, so it covers the iris rather than
                // fighting it at the same depth.
                SkinBox.box(ps, vc, LID, glow, ov, ex - 1.1f, 4.2f, zf - 0.1f, ex + 1.1f, 5.8f, zf + 0.05f);
            } else {
                SkinBox.box(ps, vc, eye, exGlow, ov, ex - 1.1f, 4.2f, zf - 0.1f, ex + 1.1f, 5.8f, zf);
            }
        }
        // ---- Beak / mouth nub under the eyes ----
        float open = (atk == 3 || atk == 4)
                ? Mth.m_14031_(Math.min(1f, t / 20f) * (float) Math.PI) : 0f;
        // bz ≈ 5.19, the head's radius at beak height.
        float bz = headR(2.5f) * breath;
        // Upper and lower beak halves part while the mouth is open.
        SkinBox.box(ps, vc, BEAK, glow, ov, -0.9f, 2.4f + open * 0.6f, bz - 0.4f, 0.9f, 3.3f + open * 0.6f, bz + 0.9f);
        // Each half moves 0.6 apart, so the gap is 1.2 wider at full open, at tick 10 of attacks 3
        // and 4.
        SkinBox.box(ps, vc, BEAK, glow, ov, -0.7f, 1.6f - open * 0.6f, bz - 0.4f, 0.7f, 2.3f - open * 0.6f, bz + 0.7f);
        // Pale band below the beak.
        SkinBox.box(ps, vc, BELLY, glow, ov, -2.6f, 0.6f, bz - 0.5f, 2.6f, 1.6f, bz + 0.3f);
        // Closes the head transform, then the outer one that carries rise and bob.
        ps.m_85849_();
        ps.m_85849_();

        super.m_7392_(e, yaw, partial, ps, buf, packed);
    }

    /** Thrown rock: a tumbling block flying along its path. */
    public static class RockRenderer extends EntityRenderer<KrakenRockEntity> {
        public RockRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

        @Override
        public ResourceLocation m_5478_(KrakenRockEntity e) { return TextureAtlas.f_118259_; }

        @Override
        public void m_7392_(KrakenRockEntity e, float yaw, float partial, PoseStack ps,
                            MultiBufferSource buf, int packed) {
            BlockState s =
                    switch (e.kind()) {
                        case 1  -> Blocks.f_50618_.m_49966_();
                        case 2  -> Blocks.f_50079_.m_49966_();
                        default -> Blocks.f_50652_.m_49966_();
                    };
            // Drawn at the point on its flight path, offset from the interpolated entity position
            // that the pose is already centred on.
            Vec3 p = e.at(e.progress(partial));
            double ex = Mth.m_14139_(partial, e.f_19854_, e.m_20185_());
            double ey = Mth.m_14139_(partial, e.f_19855_, e.m_20186_());
            double ez = Mth.m_14139_(partial, e.f_19856_, e.m_20189_());
            ps.m_85836_();
            ps.m_85837_(p.f_82479_ - ex, p.f_82480_ - ey, p.f_82481_ - ez);
            // 18 degrees per tick on one axis and 12.6 on the other, so the tumble never settles
            // into a repeating face.
            float spin = (e.f_19797_ + partial) * 18f;
            ps.m_252781_(Axis.f_252529_.m_252977_(spin));
            ps.m_252781_(Axis.f_252403_.m_252977_(spin * 0.7f));
            // A 1.4-wide cube centred on the path point.
            VoidMobRenderers.box(ps, buf, s, packed, -0.7f, -0.7f, -0.7f, 0.7f, 0.7f, 0.7f);
            ps.m_85849_();
            super.m_7392_(e, yaw, partial, ps, buf, packed);
        }
    }
}
