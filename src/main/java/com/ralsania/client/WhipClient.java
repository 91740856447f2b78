/*
 * Runs the client half of the whip. It intercepts attack and use clicks while a whip is in the
 * main hand and sends them to the server as action codes. Each client tick it charges and releases
 * power throws and steps a local rope swing while the local player hangs. The server answers
 * through onFx, which queues a timed strike visual, and onState, which records or clears each
 * entity's mode, target and anchor. Those shared collections drive the render pass, which draws
 * each busy nearby player's lash as chained skinned boxes along a cubic curve, grouped by whip
 * skin.
 */
package com.ralsania.client;

import com.ralsania.mastery.ActiveSkills;
import com.ralsania.network.ModNetwork;
import com.ralsania.whip.WhipItem;
import com.ralsania.whip.Whips;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Client side of the whip: click handling, the local rope swing while
 * hanging, and rendering of strikes, grabs and grapples as chained
 * skinned boxes along cubic curves.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class WhipClient {

    /** How long a strike visual lives, in ticks. */
    private static final float STRIKE_TICKS = 6f;

    /**
     * One queued strike visual: the striking entity's id, whether it is a kraken whip, the world
     * point the lash cracks out to, and its clock start. It is drawn while younger than
     * STRIKE_TICKS and removed once more than one tick older than that.
     */
    private record Strike(int entity, boolean kraken, Vec3 end, float start) {
    }

    /**
     * The mode last reported for one entity, with the grabbed entity id read in GRAB mode and the
     * world anchor read in HANG mode.
     */
    private record State(int mode, int target, Vec3 anchor) {
    }

    /**
     * Strikes are appended in arrival order, so when one entity has several live strikes the draw
     * loop ends up with the newest.
     */
    private static final List<Strike> STRIKES = new ArrayList<>();
    /**
     * Keyed by entity id. Any entry makes that player count as busy for rendering.
     */
    private static final Map<Integer, State> STATES = new HashMap<>();

    /**
     * Set when a kraken attack sends GRAB_START. The tick handler clears it and sends GRAB_END
     * once the attack key is up or the whip leaves the hand.
     */
    private static boolean grabHeld;

    /** Local rope length while swinging. */
    private static double rope;

    /** Throw-power charge start (ClientClock ticks), -1 when idle. */
    private static float powerStart = -1f;

    /** Minimum charge ticks before a release counts as a power throw. */
    private static final int POWER_MIN = 8;

    private WhipClient() {
    }

    /**
     * Stamps the strike with the current clock, so the animation phases in strike() are measured
     * from its arrival.
     */
    public static void onFx(int entity, boolean kraken, Vec3 end) {
        STRIKES.add(new Strike(entity, kraken, end, ClientClock.now()));
    }

    /**
     * NONE removes the entity's entry, and any other mode replaces it. Entering HANG as the local
     * player seeds the rope length.
     */
    public static void onState(int entity, int mode, int target, Vec3 at) {
        Minecraft mc = Minecraft.m_91087_();
        if (mode == Whips.NONE) {
            State old = STATES.remove(entity);
            // Leaving the grapple flings the local player onward and upward.
            if (old != null && old.mode() == Whips.HANG && mc.f_91074_ != null && mc.f_91074_.m_19879_() == entity) {
                Vec3 v = mc.f_91074_.m_20184_();
                // For example, a velocity of (0.4, -0.2, 0) becomes (0.5, 0.1, 0).
                mc.f_91074_.m_20256_(v.m_82490_(1.25).m_82520_(0, 0.35, 0));
            }
        } else {
            STATES.put(entity, new State(mode, target, at));
            if (mode == Whips.HANG && mc.f_91074_ != null && mc.f_91074_.m_19879_() == entity) {
                // The rope is the grip-to-anchor distance minus 0.5, floored at 2. A grip 6 blocks
                // away gives 5.5, so the first swing step pulls slightly inward; anything under
                // 2.5 gives 2.
                rope = Math.max(2.0, mc.f_91074_.m_20182_().m_82520_(0, 1, 0).m_82554_(at) - 0.5);
            }
        }
    }

    /**
     * Returns null for a null player or for any main-hand item that is not a whip, and every
     * caller treats null as no whip behaviour.
     */
    private static WhipItem held(Player p) {
        return p != null && p.m_21205_().m_41720_() instanceof WhipItem w ? w : null;
    }

    private static void send(int action) {
        // For a power throw the action code is SPECIAL plus the charge ticks.
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.WhipInput(action));
    }

    /** Takes over the attack and use clicks while a whip is in the main hand. */
    @SubscribeEvent
    public static void onWhipClick(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.m_91087_();
        WhipItem w = held(mc.f_91074_);
        if (w == null) {
            return;
        }
        // Hanging is read from the server-reported state, because the sneak-attack detach only
        // applies during a grapple.
        boolean hanging = STATES.containsKey(mc.f_91074_.m_19879_())
                && STATES.get(mc.f_91074_.m_19879_()).mode() == Whips.HANG;
        if (event.isAttack()) {
            if (hanging && mc.f_91074_.m_6144_()) {
                send(Whips.DETACH);
            } else {
                // Yield to the vanilla block-hit.
                if (mc.f_91077_ != null && mc.f_91077_.m_6662_() == HitResult.Type.BLOCK) {
                    return;
                }
                // Kraken whips grab and hold. Power skins start a charge only if none is running,
                // so repeated triggers keep the first start. Other skins strike at once.
                if (w.kraken()) {
                    send(Whips.GRAB_START);
                    grabHeld = true;
                } else if (w.skin().power) {
                    if (powerStart < 0) {
                        powerStart = ClientClock.now();
                    }
                } else {
                    send(Whips.STRIKE);
                }
            }
            // Cancelling without a swing keeps vanilla from attacking or animating the arm. The
            // block-hit return above is the only attack left to vanilla.
            event.setCanceled(true);
            event.setSwingHand(false);
        } else if (event.isUseItem()) {
            // Only when no active skill is bound to slot 1.
            if (ActiveSkills.equipped(mc.f_91074_, 1) == null) {
                send(Whips.RIGHT);
            }
            // The use click is cancelled even when a skill owns slot 1.
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    @SubscribeEvent
    public static void onWhipClientTick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // Work runs at the end phase and only while a local player exists.
        if (event.phase != TickEvent.Phase.END || mc.f_91074_ == null) {
            return;
        }
        LocalPlayer p = mc.f_91074_;

        // Pull release: attack key up or the whip no longer held.
        if (grabHeld && (!mc.f_91066_.f_92096_.m_90857_() || held(p) == null)) {
            grabHeld = false;
            send(Whips.GRAB_END);
        }
        // Throw charge: particles around the hand while held, throw on release.
        if (powerStart >= 0) {
            WhipItem w = held(p);
            // The charge is truncated to whole ticks and computed before the branches so that the
            // release path can send it.
            int t = (int) (ClientClock.now() - powerStart);
            // Dropping the whip or switching to a non-power skin ends the charge without sending
            // anything.
            if (w == null || !w.skin().power) {
                powerStart = -1f;
            } else if (mc.f_91066_.f_92096_.m_90857_() && mc.f_91080_ == null) {
                // Dust scale grows from 0.8 to 1.4 by tick 40, and the ring radius shrinks from
                // 0.45 by 0.008 per tick down to 0.15. At tick 20 that gives scale 1.1 and radius
                // 0.29.
                if (t >= POWER_MIN && mc.f_91073_ != null) {
                    Vec3 h = SlimeBraceletClient.hand(mc, p, 1f);
                    int c = w.skin().color;
                    // The skin's packed RGB int is split into three channels scaled to 0..1.
                    DustParticleOptions dust = new DustParticleOptions(new Vector3f(
                            (c >> 16 & 0xFF) / 255f, (c >> 8 & 0xFF) / 255f, (c & 0xFF) / 255f),
                            0.8f + Math.min(1f, t / 40f) * 0.6f);
                    for (int i = 0; i < 2; i++) {
                        double a = p.m_217043_().m_188500_() * Math.PI * 2;
                        double r = 0.45 - Math.min(0.3, t * 0.008);
                        mc.f_91073_.m_7106_(dust, h.f_82479_ + Math.cos(a) * r,
                                h.f_82480_ + (p.m_217043_().m_188500_() - 0.5) * 0.3, h.f_82481_ + Math.sin(a) * r,
                                0, 0, 0);
                    }
                }
            } else {
                powerStart = -1f;
                // A release under POWER_MIN ticks sends a plain strike. Otherwise the code is
                // SPECIAL plus the ticks capped at 99: 25 ticks sends SPECIAL+25, and 150 sends
                // SPECIAL+99.
                send(t < POWER_MIN ? Whips.STRIKE : Whips.SPECIAL + Math.min(99, t));
            }
        }
        // Local swing integration (pumps via the forward axis).
        State s = STATES.get(p.m_19879_());
        if (s != null && s.mode() == Whips.HANG) {
            swing(mc, p, s.anchor());
        }
        // Expire strikes + vanished states.
        float now = ClientClock.now();
        // Strikes outlive their drawn span by one tick. A render frame adds up to one partial tick
        // to the clock, so it can still finish the animation.
        STRIKES.removeIf(k -> now - k.start() > STRIKE_TICKS + 1f);
        if (mc.f_91073_ != null) {
            // Drops states of entities the level no longer resolves, including those that vanish
            // without a NONE update.
            STATES.keySet().removeIf(id -> mc.f_91073_.m_6815_(id) == null);
        }
    }

    /** Rigid-rope pendulum step for the local player; jump shortens the rope. */
    private static void swing(Minecraft mc, LocalPlayer p, Vec3 anchor) {
        // Holding jump reels in 0.25 per tick, down to 1.5.
        if (mc.f_91066_.f_92089_.m_90857_()) {
            rope = Math.max(1.5, rope - 0.25);
        }
        // The grip is one block above the feet, the same point used to seed the rope.
        Vec3 grip = p.m_20182_().m_82520_(0, 1, 0);
        Vec3 d = grip.m_82546_(anchor);
        double len = d.m_82553_();
        // A grip sitting on the anchor gives no rope direction, so the step is skipped.
        if (len < 1.0E-3) {
            return;
        }
        Vec3 n = d.m_82490_(1.0 / len);
        Vec3 v = p.m_20184_();
        // Only a taut rope acts. Outward velocity along the rope is removed, then 35% of the
        // overstretch is pulled back in. A length of 5 against a rope of 4 subtracts 0.35 along
        // the rope; inside the rope length the player moves freely.
        if (len > rope) {
            double out = v.m_82526_(n);
            if (out > 0) {
                v = v.m_82546_(n.m_82490_(out));
            }
            v = v.m_82546_(n.m_82490_((len - rope) * 0.35));
        }
        // Forward input pumps the swing along the horizontal look direction, adding 0.02 per unit
        // of input.
        Vec3 look = p.m_20154_().m_82542_(1, 0, 1).m_82541_();
        v = v.m_82549_(look.m_82490_(p.f_108618_.f_108567_ * 0.02));
        p.m_20256_(v);
        // Fall distance is reset every swing tick, so the drop made while swinging is not counted
        // on landing.
        p.f_19789_ = 0;
    }

    // --- rendering ---

    private static final ResourceLocation KRAKEN_TEX =
            new ResourceLocation("ralsania", "textures/entity/kraken.png");
    private static final ResourceLocation LEATHER_TEX =
            new ResourceLocation("ralsania", "textures/entity/whip_leather.png");
    /**
     * ARM and ARM2 share a bottom tile but differ on the other faces, so alternating them bands
     * the kraken chain. BRAID and BRAID2 band the other lashes.
     */
    private static final SkinBox.Skin ARM = SkinBox.Skin.all(SkinBox.tile(0, 4)).bottom(SkinBox.tile(3, 4));
    private static final SkinBox.Skin ARM2 = SkinBox.Skin.all(SkinBox.tile(1, 4)).bottom(SkinBox.tile(3, 4));
    private static final SkinBox.Skin BRAID = SkinBox.Skin.all(SkinBox.tile(0, 2));
    private static final SkinBox.Skin BRAID2 = SkinBox.Skin.all(SkinBox.tile(1, 2));
    private static final SkinBox.Skin IRON = SkinBox.Skin.all(SkinBox.tile(2, 2));

    /** One skinned box from a to b (camera-relative points), w thick. */
    private static void seg(PoseStack ps, VertexConsumer vc, SkinBox.Skin s, int light,
                            Vec3 a, Vec3 b, float w) {
        // The box is built along local +Z. The pose is moved to a, turned by yaw atan2(dx, dz),
        // then pitched by the elevation angle so +Z points at b.
        Vec3 d = b.m_82546_(a);
        double len = d.m_82553_();
        // A zero-length segment has no direction, so nothing is drawn.
        if (len < 1e-4) {
            return;
        }
        // Overlap the neighbouring segments so the joints have no gaps.
        float over = w * 0.3f;
        ps.m_85836_();
        ps.m_85837_(a.f_82479_, a.f_82480_, a.f_82481_);
        ps.m_252781_(Axis.f_252436_.m_252961_((float) Math.atan2(d.f_82479_, d.f_82481_)));
        ps.m_252781_(Axis.f_252529_.m_252961_((float) -Math.atan2(d.f_82480_,
                Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_))));
        SkinBox.box(ps, vc, s, light, OverlayTexture.f_118083_,
                -w / 2, -w / 2, -over, w / 2, w / 2, (float) len + over);
        // Popping restores the pose, so each segment's transform is independent of the others.
        ps.m_85849_();
    }

    /** Cubic Bezier point. */
    private static Vec3 cubic(Vec3 a, Vec3 c1, Vec3 c2, Vec3 b, double t) {
        // Uses Bernstein weights: t=0 gives a, t=1 gives b, and t=0.5 weights the four points 1/8,
        // 3/8, 3/8, 1/8.
        double u = 1 - t;
        return a.m_82490_(u * u * u).m_82549_(c1.m_82490_(3 * u * u * t)).m_82549_(c2.m_82490_(3 * u * t * t))
                .m_82549_(b.m_82490_(t * t * t));
    }

    /**
     * A tapered lash along a cubic: thick at the hand, thin at the tip,
     * segment count scaled to the length. {@code amp} sways the span
     * sideways and vertically, driven by the {@code wave} phase.
     */
    private static void lash(PoseStack ps, VertexConsumer vc, Vec3 cam, int light,
                             Vec3 a, Vec3 c1, Vec3 c2, Vec3 b, boolean kraken,
                             float wave, float amp) {
        // Kraken lashes taper from 0.26 to 0.05, the others from 0.075 to 0.014.
        float w0 = kraken ? 0.26f : 0.075f;
        float w1 = kraken ? 0.05f : 0.014f;
        // Segments per block are 6 for kraken and 9 otherwise, clamped to 8..64. A 4-block leather
        // lash gets 36 segments; a 10-block one hits 64.
        int n = Mth.m_14045_((int) (a.m_82554_(b) * (kraken ? 6 : 9)), 8, 64);
        Vec3 span = b.m_82546_(a);
        // Side is the horizontal perpendicular of the span. A vertical span has none, so the x
        // axis is used instead.
        Vec3 side = new Vec3(-span.f_82481_, 0, span.f_82479_);
        side = side.m_82556_() < 1e-4 ? new Vec3(1, 0, 0) : side.m_82541_();
        Vec3 prev = a;
        for (int i = 1; i <= n; i++) {
            double t = (double) i / n;
            Vec3 p = cubic(a, c1, c2, b, t);
            // The last point is excluded from sway so the tip stays on b. The sine envelope fades
            // the sway to zero toward both ends.
            if (amp != 0 && i < n) {
                double env = Math.sin(t * Math.PI);
                p = p.m_82549_(side.m_82490_(Math.sin(wave - t * 7.0) * amp * env))
                        .m_82520_(0, Math.cos(wave * 0.8 - t * 5.0) * amp * 0.6 * env, 0);
            }
            // Width follows t^0.7, so it thins faster near the hand than a linear taper would.
            float w = Mth.m_14179_((float) Math.pow(t, 0.7), w0, w1);
            // Non-kraken lashes end in two iron segments and alternate braids between them. Kraken
            // arms change skin every fourth segment.
            SkinBox.Skin s = kraken
                    ? (i % 4 == 0 ? ARM2 : ARM)
                    : (!kraken && i >= n - 1 ? IRON : (i % 2 == 0 ? BRAID2 : BRAID));
            // Points are made camera-relative here, as seg expects.
            seg(ps, vc, s, light, prev.m_82546_(cam), p.m_82546_(cam), w);
            prev = p;
        }
    }

    /** Draws the whips of every nearby player that is striking, grabbing or hanging. */
    @SubscribeEvent
    public static void onWhipRender(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || mc.f_91073_ == null) {
            return;
        }
        PoseStack ps = event.getPoseStack();
        Vec3 cam = event.getCamera().m_90583_();
        float partial = event.getPartialTick();
        // Adding the partial tick moves the animations smoothly between ticks.
        float now = ClientClock.now() + partial;

        MultiBufferSource.BufferSource buf = mc.m_91269_().m_110104_();
        // Group by texture so each texture draws in its own shared buffer.
        for (WhipItem.Skin skin : WhipItem.Skin.values()) {
            boolean kraken = skin == WhipItem.Skin.KRAKEN;
            // The buffer is fetched lazily, so a skin with no busy holder requests no buffer.
            VertexConsumer vc = null;
            for (Player p : mc.f_91073_.m_6907_()) {
                WhipItem w = held(p);
                // Players are skipped when invisible, more than 64 blocks from the camera, or with
                // nothing to draw.
                if (w == null || w.skin() != skin || p.m_20145_()
                        || p.m_20238_(cam) > 64 * 64 || !busy(p.m_19879_(), now)) {
                    continue;
                }
                if (vc == null) {
                    vc = buf.m_6299_(RenderType.m_110458_(kraken ? KRAKEN_TEX
                            : skin == WhipItem.Skin.LEATHER ? LEATHER_TEX
                            : new ResourceLocation("ralsania",
                            "textures/entity/" + skin.texture + ".png")));
                }
                drawPlayer(ps, vc, cam, mc, p, kraken, skin.glow, partial, now);
            }
            if (vc != null) {
                // Ends the batch so the buffered boxes are drawn once this skin's players are
                // done.
                buf.m_109911_();
            }
        }
    }

    /** Anything to draw at all for this player right now? */
    private static boolean busy(int id, float now) {
        // A state of any mode counts, even one that drawPlayer then draws nothing for.
        if (STATES.containsKey(id)) {
            return true;
        }
        for (Strike k : STRIKES) {
            if (k.entity() == id && now - k.start() < STRIKE_TICKS) {
                return true;
            }
        }
        return false;
    }

    private static void drawPlayer(PoseStack ps, VertexConsumer vc, Vec3 cam, Minecraft mc,
                                   Player p, boolean kraken, boolean glow, float partial, float now) {
        Vec3 h = SlimeBraceletClient.hand(mc, p, partial);
        int light = SlimeBraceletClient.light(mc, h, glow);
        // Body yaw is interpolated and converted to radians. fwd is the horizontal facing that the
        // strike winds back against.
        float yaw = Mth.m_14189_(partial, p.f_20884_, p.f_20883_) * 0.017453292F;
        Vec3 fwd = new Vec3(-Mth.m_14031_(yaw), 0, Mth.m_14089_(yaw));
        State s = STATES.get(p.m_19879_());

        // A grab is drawn only while its target still resolves. Otherwise drawing falls through to
        // the hang and strike cases.
        if (s != null && s.mode() == Whips.GRAB && mc.f_91073_.m_6815_(s.target()) != null) {
            Entity t = mc.f_91073_.m_6815_(s.target());
            // The lash ends at 55% of the target's height. The coil radius is half its width plus
            // 0.14, and the coil spans 40% of its height.
            Vec3 center = t.m_20318_(partial).m_82520_(0, t.m_20206_() * 0.55, 0);
            // The control point sits 0.5 above the hand-to-target midpoint so the rope arcs.
            Vec3 c = h.m_165921_(center, 0.5).m_82520_(0, 0.5, 0);
            lash(ps, vc, cam, light, h, h.m_165921_(c, 0.7), c.m_165921_(center, 0.5), center,
                    kraken, now * 0.6f, 0.15f);
            coil(ps, vc, cam, light, center, t.m_20205_() * 0.5f + 0.14f,
                    t.m_20206_() * 0.4f, now, kraken);
            return;
        }
        if (s != null && s.mode() == Whips.HANG) {
            // The hanging rope sags 0.25 below its midpoint, with a small sway.
            Vec3 mid = h.m_165921_(s.anchor(), 0.5).m_82520_(0, -0.25, 0);
            lash(ps, vc, cam, light, h, h.m_165921_(mid, 0.6), mid.m_165921_(s.anchor(), 0.4), s.anchor(),
                    kraken, now * 0.4f, 0.05f);
            return;
        }
        Strike k = null;
        for (Strike x : STRIKES) {
            if (x.entity() == p.m_19879_() && now - x.start() < STRIKE_TICKS) {
                k = x;
            }
        }
        if (k != null) {
            strike(ps, vc, cam, light, h, fwd, k, now, kraken);
        }
    }

    /** Strike animation: wind back overhead, crack out to the end point, then let the lash drop. */
    private static void strike(PoseStack ps, VertexConsumer vc, Vec3 cam, int light,
                               Vec3 h, Vec3 fwd, Strike k, float now, boolean kraken) {
        // Phases by age: wind back for 1.2 ticks, crack out until 3.2, then drop over 2.8 more,
        // which ends exactly at STRIKE_TICKS.
        float t = now - k.start();
        Vec3 up = new Vec3(0, 1, 0);
        // The wind-back point is 1.2 behind the hand and 1.1 above it.
        Vec3 back = h.m_82546_(fwd.m_82490_(1.2)).m_82520_(0, 1.1, 0);
        Vec3 end = k.end();
        Vec3 dir = end.m_82546_(h);
        double len = dir.m_82553_();
        Vec3 tip, c1, c2;
        if (t < 1.2f) {
            float f = t / 1.2f;
            tip = h.m_165921_(back, f).m_82520_(0, -0.3 * (1 - f), 0);
            c1 = h.m_82549_(up.m_82490_(0.4));
            c2 = tip.m_165921_(h, 0.4).m_82520_(0, 0.3, 0);
        } else if (t < 3.2f) {
            float f = (t - 1.2f) / 2f;
            float e = f * f; // gather, then whip out
            // Easing by f squared keeps the tip near the wind-back point early on. Halfway through
            // this phase, it has covered a quarter of the way to end.
            tip = back.m_165921_(end, e);
            c1 = h.m_82549_(dir.m_82541_().m_82490_(len * 0.25)).m_82520_(0, 0.8 * (1 - f), 0);
            // c2 trails the tip by 0.25 along the path, so the rope follows behind it.
            c2 = back.m_165921_(end, Math.max(0, e - 0.25)).m_82520_(0, 0.9 * (1 - f) + 0.1, 0);
        } else {
            float f = Math.min(1f, (t - 3.2f) / 2.8f);
            // The drop point lies 70% of the way to end and 1.2 lower.
            Vec3 drop = h.m_82549_(dir.m_82541_().m_82490_(len * 0.7)).m_82520_(0, -1.2, 0);
            tip = end.m_165921_(drop, f);
            c1 = h.m_82549_(dir.m_82541_().m_82490_(len * 0.3)).m_82520_(0, -0.2 * f, 0);
            c2 = h.m_165921_(tip, 0.7).m_82520_(0, -0.5 * f, 0);
        }
        lash(ps, vc, cam, light, h, c1, c2, tip, kraken, now * 1.4f, 0.08f);

        // Impact flash: a small iron star of cubes expanding off the hit.
        if (!kraken && t >= 3f && t < 4.2f) {
            float f = (t - 3f) / 1.2f;
            // Eight rays, 45 degrees apart in the world XY plane, move out to 0.3 from the end
            // point while thinning from 0.025 to 0.005.
            for (int i = 0; i < 8; i++) {
                double a = i * Math.PI / 4;
                Vec3 q = end.m_82520_(Math.cos(a) * 0.3 * f, Math.sin(a) * 0.3 * f, 0);
                seg(ps, vc, IRON, 15728880, q.m_82546_(cam),
                        q.m_82520_(Math.cos(a) * 0.08, Math.sin(a) * 0.08, 0).m_82546_(cam),
                        0.02f * (1 - f) + 0.005f);
            }
        }
    }

    /** A slowly turning spiral wrapped around a grabbed entity. */
    private static void coil(PoseStack ps, VertexConsumer vc, Vec3 cam, int light,
                             Vec3 center, float r, float h, float time, boolean kraken) {
        Vec3 prev = null;
        // 29 points make 28 segments over two full turns, rising through h centred on center. The
        // time term turns the spiral by 0.15 radians per tick.
        for (int i = 0; i <= 28; i++) {
            double a = i / 28.0 * Math.PI * 4 + time * 0.15;
            Vec3 p = center.m_82520_(Math.cos(a) * r, (i / 28.0 - 0.5) * h, Math.sin(a) * r);
            if (prev != null) {
                SkinBox.Skin s = kraken ? (i % 4 == 0 ? ARM2 : ARM) : (i % 2 == 0 ? BRAID2 : BRAID);
                seg(ps, vc, s, light, prev.m_82546_(cam), p.m_82546_(cam), kraken ? 0.16f : 0.06f);
            }
            prev = p;
        }
    }
}
