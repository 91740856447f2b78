/*
 * Runs the client half of the slime bracelet. Input handlers turn the attack and use keys into
 * SlimeInput packets for the server: whip, burst, summon, shield on/off, elastic charge and
 * elastic jump. Press state is kept in static fields between the click event and the tick
 * handlers. onFx and onShield, each called with an entity id, fill the static SHIELDS map and the
 * WHIPS, BURSTS and POPS lists; the END-phase tick ages these out, and onSlimeRender draws them
 * every frame as camera-relative tinted boxes built from box, seg, tentacle, blob and sphere. A
 * type 3 effect for the local player starts an elastic flight, kept alive tick by tick by boosting
 * horizontal motion, while shielded players get their arms posed by Layer and the local shield is
 * also shown as pixel hearts.
 */
package com.ralsania.client;

import com.ralsania.network.ModNetwork;
import com.ralsania.slime.SlimeBracelet;
import com.ralsania.slime.SlimeBraceletItem;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client side of the slime bracelet: attack/use key hijacking, elastic flight,
 * effect rendering (whips, bursts, shields, pops) and the shield-hearts overlay.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class SlimeBraceletClient {

    /**
     * Every member is static, and the private constructor keeps the class from being instantiated.
     */
    private SlimeBraceletClient() {}

    // ===== Effects rendered on players =====
    private record Shield(float hp, int color, boolean glow) {}
    /**
     * The entity id is the one whose hand the rope starts from, end is a fixed world point, and
     * start is the ClientClock value when the effect began.
     */
    private record Whip(int entity, Vec3 end, float start, int color, boolean glow) {}
    /**
     * ends and bounces are parallel arrays with one pair per tentacle, filled from groups of six
     * floats in onFx.
     */
    private record Burst(int entity, Vec3[] ends, Vec3[] bounces, float start, int color, boolean glow) {}
    /**
     * A pop stores a world point instead of an entity id, so it stays where it was spawned.
     */
    private record Pop(Vec3 at, float start, int color, boolean glow) {}

    /**
     * Keyed by entity id, so each entity has at most one shield. An entry is replaced on every
     * update and removed when its hp drops to zero or its id no longer resolves in the level.
     */
    private static final Map<Integer, Shield> SHIELDS = new HashMap<>();
    /**
     * Whips, bursts and pops are appended in onFx and removed by age in onSlimeClientTick, so
     * several can be alive at once for the same entity.
     */
    private static final List<Whip> WHIPS = new ArrayList<>();
    private static final List<Burst> BURSTS = new ArrayList<>();
    private static final List<Pop> POPS = new ArrayList<>();

    /** Starts the client-side effect of the given type for an entity. */
    public static void onFx(int entity, int type, int color, boolean glow, float[] d) {
        // Each effect records this clock value as its start, and every age computed later is now
        // minus start in the same units.
        float now = ClientClock.now();
        Minecraft mc = Minecraft.m_91087_();
        // Type 0 needs at least three floats, the end point. A shorter array matches none of the
        // branches, so nothing happens.
        if (type == 0 && d.length >= 3) {
            WHIPS.add(new Whip(entity, new Vec3(d[0], d[1], d[2]), now, color, glow));
            if (mc.f_91073_ != null && mc.f_91073_.m_6815_(entity) instanceof Player pl) {
                pl.m_6674_(InteractionHand.MAIN_HAND);
            }
        } else if (type == 1) {
            // Each tentacle takes six floats, end xyz then bounce xyz, and any remainder is
            // dropped. For example, 13 floats give n = 2 and the last float is unused. An empty
            // array still adds a burst, but one with no tentacles.
            int n = d.length / 6;
            Vec3[] ends = new Vec3[n];
            Vec3[] bounces = new Vec3[n];
            for (int i = 0; i < n; i++) {
                ends[i] = new Vec3(d[i * 6], d[i * 6 + 1], d[i * 6 + 2]);
                bounces[i] = new Vec3(d[i * 6 + 3], d[i * 6 + 4], d[i * 6 + 5]);
            }
            BURSTS.add(new Burst(entity, ends, bounces, now, color, glow));
            if (mc.f_91073_ != null && mc.f_91073_.m_6815_(entity) instanceof Player pl) {
                pl.m_6674_(InteractionHand.MAIN_HAND);
            }
        } else if (type == 2 && mc.f_91073_ != null && mc.f_91073_.m_6815_(entity) != null) {
            // The pop is offset 0.95 upward from the entity's vector read at this moment, and it
            // does not follow the entity afterwards.
            POPS.add(new Pop(mc.f_91073_.m_6815_(entity).m_20182_().m_82520_(0, 0.95, 0), now, color, glow));
        } else if (type == 3 && d.length >= 3
                && mc.f_91074_ != null && mc.f_91074_.m_19879_() == entity) {
            // Elastic launch: applied directly to our own player's motion.
            flight = new Vec3(d[0], 0, d[2]);
            // flight works only as an on flag: onElasticFlight checks it for null and never reads
            // its components. Resetting flightTicks restarts both the 60-tick limit and the 2-tick
            // liftoff grace.
            flightTicks = 0;
            // The launch velocity is written straight from d, vertical part included, which is why
            // type 3 acts only when the id is the local player's.
            mc.f_91074_.m_20334_(d[0], d[1], d[2]);
            mc.f_91074_.m_6853_(false);
        }
    }

    // ===== Elastic flight =====
    private static Vec3 flight;
    /**
     * Counts ticks since the launch. It drives the grace period, the drag ramp and the timeout in
     * onElasticFlight.
     */
    private static int flightTicks;
    /**
     * Only the ratio AIR_DRAG / 0.91, about 1.082, is applied each tick. Combined with the vanilla
     * factor, horizontal speed keeps roughly 98.5 percent per tick instead of 91.
     */
    private static final float AIR_DRAG = 0.985f; // preserved momentum (vanilla air ~0.91)

    /**
     * Runs at END and only while a flight is active. Flight ends on the first tick after the
     * second that finds the player resting, or once 60 ticks have passed.
     */
    @SubscribeEvent
    public static void onElasticFlight(TickEvent.ClientTickEvent e) {
        Minecraft mc = Minecraft.m_91087_();
        if (e.phase != TickEvent.Phase.END || flight == null) return;
        Player pl = mc.f_91074_;
        flightTicks++;
        // Landing, water, climbing or a timeout ends it; short grace for liftoff.
        boolean resting = pl != null && (pl.m_20096_() || pl.m_20069_() || pl.m_6147_());
        if (pl == null || flightTicks > 60 || (flightTicks > 2 && resting)) {
            flight = null;
            return;
        }
        // For ticks 1 to 30, s is AIR_DRAG. From tick 31 it moves from AIR_DRAG toward 0.91 by the
        // fraction (flightTicks - 30) / 10, which is 0.5 at tick 35 and reaches 1 at tick 40. From
        // then on the multiplier is exactly 1 and motion is left alone until the timeout.
        float s = flightTicks <= 30 ? AIR_DRAG
                : Mth.m_14179_(Math.min(1f, (flightTicks - 30) / 10f), AIR_DRAG, 0.91f);
        Vec3 v = pl.m_20184_();
        // Only the horizontal components are scaled; vertical speed is left untouched.
        pl.m_20334_(v.f_82479_ * (s / 0.91f), v.f_82480_, v.f_82481_ * (s / 0.91f));
    }

    /**
     * Any hp of zero or below removes the entry. That one update ends the dome, the arm hiding and
     * the hearts for that entity.
     */
    public static void onShield(int entity, float hp, int color, boolean glow) {
        if (hp <= 0) SHIELDS.remove(entity);
        else SHIELDS.put(entity, new Shield(hp, color, glow));
    }

    /**
     * Looks up by entity id, so the answer reflects only the latest onShield call for that id.
     */
    public static boolean shielding(Entity e) {
        return SHIELDS.containsKey(e.m_19879_());
    }

    // ===== charge constants =====
    private static final int CHARGE_MIN = 8;   // ticks before a charged release
    /**
     * A press held less than CHARGE_MIN is a whip. From there burst power rises linearly over the
     * next 52 ticks and reaches 1 at CHARGE_FULL.
     */
    private static final int CHARGE_FULL = 60; // ticks to full charge

    /**
     * Set by a press in onSlimeClick and cleared when the tick handler sees the release. While it
     * is true, further attack triggers are ignored, so key repeats don't restart the timer.
     */
    private static boolean attackHeld;
    /**
     * Clock value of the press; both the release timing and the charge preview measure from it.
     */
    private static long pressTime;

    /** Swing hijack: bracelet abilities replace vanilla melee when not aiming at a block. */
    @SubscribeEvent
    public static void onSlimeClick(InputEvent.InteractionKeyMappingTriggered e) {
        // Leaves the event untouched in several cases: a non-attack key, no player, a press
        // already pending, SlimeBracelet.ready false, or a block as the current hit result. In
        // each of these the vanilla action proceeds.
        Minecraft mc = Minecraft.m_91087_();
        if (!e.isAttack() || mc.f_91074_ == null || attackHeld) return;
        if (!SlimeBracelet.ready(mc.f_91074_)) return;
        if (mc.f_91077_ != null && mc.f_91077_.m_6662_() == HitResult.Type.BLOCK) return;
        e.setCanceled(true);   // no vanilla attack
        e.setSwingHand(false); // the swing is played here or by the effect
        // Sneaking turns the click into an immediate summon request with the main-hand call, and
        // no charge is started.
        if (mc.f_91074_.m_6144_()) {
            mc.f_91074_.m_6674_(InteractionHand.MAIN_HAND);
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.SlimeInput(SlimeBracelet.SUMMON, 0));
            return;
        }
        // Nothing is sent yet. The tick handler picks whip or burst from how long the key stays
        // held.
        attackHeld = true;
        pressTime = ClientClock.now();
    }

    // ===== elastic charge rides the use key =====
    private static int elastic = -1;           // ticks of elastic charge (use held), -1 = off
    /**
     * elastic counts charging ticks from 0 up to ELASTIC_FULL. A release fires only from
     * ELASTIC_MIN, which takes at least five charging ticks because the first tick sets it to 0.
     */
    private static final int ELASTIC_MIN = 4;
    private static final int ELASTIC_FULL = 30;

    /**
     * When the jump binding is a keyboard key, its physical state is polled from the window
     * directly; otherwise the mapping's own state is used.
     */
    private static boolean jumpKey(Minecraft mc) {
        // Query the physical key state when the jump bind is a keyboard key.
        var key = mc.f_91066_.f_92089_.getKey();
        if (key.m_84868_() == InputConstants.Type.KEYSYM) {
            return InputConstants.m_84830_(mc.m_91268_().m_85439_(), key.m_84873_());
        }
        return mc.f_91066_.f_92089_.m_90857_();
    }

    /**
     * Runs at START. Charging must begin on the ground, but it then continues in the air while use
     * stays held and on stays true. Sneak plus use is the shield, so sneaking never charges.
     */
    @SubscribeEvent
    public static void onElasticTick(TickEvent.ClientTickEvent e) {
        Minecraft mc = Minecraft.m_91087_();
        if (e.phase != TickEvent.Phase.START || mc.f_91074_ == null) return;
        Player pl = mc.f_91074_;
        boolean on = SlimeBracelet.ready(pl) && mc.f_91080_ == null;
        boolean useKey = mc.f_91066_.f_92095_.m_90857_() && !pl.m_6144_();

        if (on && useKey && (pl.m_20096_() || elastic >= 0)) {
            // CHARGING: use held, started on the ground
            elastic = Math.min(ELASTIC_FULL, elastic + 1);
            // c is the charge fraction, for example 0.5 at elastic 15, and it widens the dust ring
            // below.
            float c = elastic / (float) ELASTIC_FULL;
            int col = SlimeBraceletItem.color(SlimeBracelet.find(pl));
            // The bracelet's RGB is split into three 0..1 channels for the dust color.
            var dust = new DustParticleOptions(
                    new Vector3f(((col >> 16) & 255) / 255f, ((col >> 8) & 255) / 255f,
                            (col & 255) / 255f), 1.2f);
            for (int i = 0; i < 6; i++) {
                double ring = (0.35 + c * 1.0);
                double ang = pl.m_217043_().m_188500_() * Math.PI * 2;
                // The square root of a uniform random spreads the six dust particles evenly over
                // the disc instead of bunching them at its center.
                double r = ring * Math.sqrt(pl.m_217043_().m_188500_());
                mc.f_91073_.m_7106_(dust, pl.m_20185_() + Math.cos(ang) * r, pl.m_20186_() + 0.03,
                        pl.m_20189_() + Math.sin(ang) * r, 0, 0, 0);
            }
            // Every fourth charging tick (elastic 0, 4, 8, ...) adds one more particle and tells
            // the server the current fraction, rather than sending it every tick.
            if (elastic % 4 == 0) {
                mc.f_91073_.m_7106_(ParticleTypes.f_123753_, pl.m_20185_(),
                        pl.m_20186_() + 0.1, pl.m_20189_(), 0, 0.05, 0);
                ModNetwork.CHANNEL.sendToServer(
                        new ModNetwork.SlimeInput(SlimeBracelet.ELASTIC_CHARGE, c));
            }
            // Returning here keeps the release branch below from running on a charging tick.
            return;
        }
        if (elastic >= 0) {
            // released (or disarmed) — fire if charged long enough
            if (on && !useKey && elastic >= ELASTIC_MIN) {
                ModNetwork.CHANNEL.sendToServer(new ModNetwork.SlimeInput(
                        SlimeBracelet.ELASTIC_JUMP, elastic / (float) ELASTIC_FULL));
            }
            elastic = -1;
        }
    }

    /** Current elastic charge in 0..1 (-1 = off). */
    public static float elasticCharge() {
        // Charging ticks 0..30 map to 0..1, and -1 stays as the off marker.
        return elastic < 0 ? -1 : elastic / (float) ELASTIC_FULL;
    }

    // ===== tick: shield key + attack release detection =====
    private static boolean shieldSent;

    /**
     * Runs at END in three steps. It sends shield packets only on edges of the sneak-plus-use
     * state, then resolves a pending attack press, then ages out effects.
     */
    @SubscribeEvent
    public static void onSlimeClientTick(TickEvent.ClientTickEvent e) {
        Minecraft mc = Minecraft.m_91087_();
        if (e.phase != TickEvent.Phase.END || mc.f_91074_ == null) return;
        Player pl = mc.f_91074_;
        boolean ready = SlimeBracelet.ready(pl) && mc.f_91080_ == null;

        // Shield: sneak + use held.
        boolean shift = ready && mc.f_91066_.f_92095_.m_90857_() && pl.m_6144_();
        // shieldSent makes each transition send exactly one packet. Losing readiness while
        // shielding counts as letting go and sends SHIELD_OFF.
        if (shift && !shieldSent) {
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.SlimeInput(SlimeBracelet.SHIELD_ON, 0));
            shieldSent = true;
        } else if (!shift && shieldSent) {
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.SlimeInput(SlimeBracelet.SHIELD_OFF, 0));
            shieldSent = false;
        }

        // Charge & release detection.
        if (attackHeld) {
            // The press resolves when the attack key is up or readiness is lost; in the second
            // case nothing is sent.
            if (!mc.f_91066_.f_92096_.m_90857_() || !ready) {
                attackHeld = false;
                long held = ClientClock.now() - pressTime;
                if (ready) {
                    if (held < CHARGE_MIN) {
                        ModNetwork.CHANNEL.sendToServer(new ModNetwork.SlimeInput(SlimeBracelet.WHIP, 0));
                    } else {
                        // For example, held 34 gives (34 - 8) / 52 = 0.5, and anything at or
                        // beyond 60 clamps to 1. held exactly 8 sends a burst with power 0.
                        float p = Mth.m_14036_((held - CHARGE_MIN) / (float) (CHARGE_FULL - CHARGE_MIN), 0, 1);
                        ModNetwork.CHANNEL.sendToServer(new ModNetwork.SlimeInput(SlimeBracelet.BURST, p));
                    }
                }
            }
        }

        // Expire effect state & drop dead entities.
        float now = ClientClock.now();
        // Whips expire after 10 ticks, which covers the reach, hold and retract timing in
        // onSlimeRender that ends at 9.5.
        WHIPS.removeIf(w -> now - w.start > 10);
        // Each burst tentacle starts one tick after the previous one and runs for 15 ticks. With n
        // tentacles the last finishes near n + 14, which the allowance of 16 + n covers.
        BURSTS.removeIf(b -> now - b.start > 16 + b.ends.length);
        // Pops are drawn with t = age / 14, capped at 1, and are removed once the age passes
        // 14.
        POPS.removeIf(po -> now - po.start > 14);
        if (mc.f_91073_ != null) {
            // Shields whose entity id no longer resolves in the current level are dropped here.
            SHIELDS.keySet().removeIf(id -> mc.f_91073_.m_6815_(id) == null);
        }
    }

    /**
     * Clears the effect collections and the pending attack, shield and elastic state, so none of
     * it carries into the next session.
     */
    @SubscribeEvent
    public static void onSlimeLogout(ClientPlayerNetworkEvent.LoggingOut e) {
        SHIELDS.clear();
        WHIPS.clear();
        BURSTS.clear();
        POPS.clear();
        attackHeld = false;
        shieldSent = false;
        elastic = -1;
    }

    // ===== shielding players: vanilla arms hidden (the layer draws them in the shield pose) =====

    @SubscribeEvent
    public static void onSlimeRenderPre(RenderPlayerEvent.Pre e) {
        // Hides four arm parts of the shielding player's model before it renders. Layer draws them
        // itself in the shield pose, and onSlimeRenderPost shows them again.
        if (shielding(e.getEntity())) {
            var m = e.getRenderer().m_7200_();
            m.f_102811_.f_104207_ = false;
            m.f_102812_.f_104207_ = false;
            m.f_103375_.f_104207_ = false;
            m.f_103374_.f_104207_ = false;
        }
    }

    /**
     * Shows the four parts again under the same shielding test as the Pre handler. The two stay
     * paired as long as the shield entry is the same for both events.
     */
    @SubscribeEvent
    public static void onSlimeRenderPost(RenderPlayerEvent.Post e) {
        if (shielding(e.getEntity())) {
            var m = e.getRenderer().m_7200_();
            m.f_102811_.f_104207_ = true;
            m.f_102812_.f_104207_ = true;
            m.f_103375_.f_104207_ = true;
            m.f_103374_.f_104207_ = true;
        }
    }

    // ===== player layer: shield arm pose and the bracelet on the wrist =====

    public static class Layer
            extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        /**
         * Uses the parent renderer's model both for the shield pose and for placing the wrist
         * bracelet.
         */
        public Layer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> p) {
            super(p);
        }

        /**
         * For a shielding player it first poses and draws the arms. Then, if a bracelet is found,
         * it draws the bracelet as two boxes in the first arm's space.
         */
        @Override
        public void m_6494_(PoseStack ps, MultiBufferSource buf, int light, AbstractClientPlayer pl,
                float limbSwing, float limbAmount, float partial, float age, float headY, float headX) {
            PlayerModel<AbstractClientPlayer> m = m_117386_();

            // Shielding: both arms raised out to the sides, gently bobbing.
            if (shielding(pl)) {
                // beat swings by ±0.08 around the base angle, and the two arms take opposite signs
                // so they bob against each other.
                float beat = Mth.m_14031_(age * 0.2f) * 0.08f;
                m.f_102811_.f_104203_ = -0.25f + beat;
                m.f_102812_.f_104203_ = -0.25f - beat;
                m.f_102811_.f_104204_ = 0f;
                m.f_102812_.f_104204_ = 0f;
                m.f_102811_.f_104205_ = 1.15f;
                m.f_102812_.f_104205_ = -1.15f;
                // The other two parts take their pose from the first two so they stay aligned with
                // the arms.
                m.f_103375_.m_104315_(m.f_102811_);
                m.f_103374_.m_104315_(m.f_102812_);
                VertexConsumer skin = buf.m_6299_(RenderType.m_110473_(pl.m_108560_()));
                // Render each arm part even though the render event hid it.
                for (ModelPart arm : new ModelPart[] {
                        m.f_102811_, m.f_102812_, m.f_103375_, m.f_103374_ }) {
                    // Visibility is forced on only for this draw and then restored to what the Pre
                    // handler set, which onSlimeRenderPost later undoes.
                    boolean v = arm.f_104207_;
                    arm.f_104207_ = true;
                    arm.m_104301_(ps, skin, light, OverlayTexture.f_118083_);
                    arm.f_104207_ = v;
                }
            }

            ItemStack held = SlimeBracelet.find(pl);
            // Nothing more is drawn when no bracelet is found or when m_20145_ is true.
            if (held.m_41619_() || pl.m_20145_()) return;
            int color = SlimeBraceletItem.color(held);
            // A glowing bracelet uses the maximum packed light 0xF000F0; otherwise it takes the
            // light passed to the layer.
            int glowLight = SlimeBraceletItem.glow(held) ? 0xF000F0 : light;
            VertexConsumer vc = buf.m_6299_(RenderType.m_110473_(SolarGearRenderer.WHITE));
            ps.m_85836_();
            // Box coordinates below are pixels divided by 16, so 7.2 / 16 = 0.45. pulse moves the
            // band's bottom and top in opposite directions by up to 0.005.
            m.f_102811_.m_104299_(ps); // into right arm space
            float pulse = Mth.m_14031_(age * 0.15f) * 0.08f;
            box(ps, vc, -0.225f, (7.2f + pulse) / 16f, -0.1625f, 0.1f, (9.1f - pulse) / 16f, 0.1625f,
                    color, 0.7f, glowLight);
            // A small lighter stud at the band's -x face, drawn slightly more opaque than the
            // band.
            box(ps, vc, -0.24375f, 0.4875f, -0.05f, -0.21875f, 0.5375f, 0.05f,
                    lighter(color), 0.85f, glowLight);
            ps.m_85849_();
        }
    }

    /**
     * Adds 70 to each channel and caps at 255, so 0xC85020 becomes 0xFF9666. Any bits above the
     * low 24 are dropped.
     */
    static int lighter(int c) {
        int r = Math.min(255, ((c >> 16) & 255) + 70);
        int g = Math.min(255, ((c >> 8) & 255) + 70);
        int b = Math.min(255, (c & 255) + 70);
        return (r << 16) | (g << 8) | b;
    }

    /** Outward-facing box with per-face shading. */
    static void box(PoseStack ps, VertexConsumer vc, float x0, float y0, float z0,
            float x1, float y1, float z1, int rgb, float a, int light) {
        // Takes the 4x4 and 3x3 matrices of the top pose entry once for all six faces. Brightness
        // is 1.0 on top, 0.7 below, 0.9 on the z faces and 0.8 on the x faces.
        var m = ps.m_85850_().m_252922_();
        var n = ps.m_85850_().m_252943_();
        float r = ((rgb >> 16) & 255) / 255f, g = ((rgb >> 8) & 255) / 255f, b = (rgb & 255) / 255f;
        // per face: normal (nx,ny,nz), then four corners
        quad(vc, m, n, r, g, b, a, light, 0, 1, 0, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0); // top
        quad(vc, m, n, r * .7f, g * .7f, b * .7f, a, light, 0, -1, 0, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1); // bottom
        quad(vc, m, n, r * .9f, g * .9f, b * .9f, a, light, 0, 0, -1, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0); // -z
        quad(vc, m, n, r * .9f, g * .9f, b * .9f, a, light, 0, 0, 1, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1); // +z
        quad(vc, m, n, r * .8f, g * .8f, b * .8f, a, light, -1, 0, 0, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0); // -x
        quad(vc, m, n, r * .8f, g * .8f, b * .8f, a, light, 1, 0, 0, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1); // +x
    }

    /**
     * v must hold at least 12 floats, four corners of xyz. Every vertex gets the same color, the
     * fixed texture coordinate 0.5, 0.5 and the face normal passed with n.
     */
    private static void quad(VertexConsumer vc, Matrix4f m, Matrix3f n,
            float r, float g, float b, float a, int light, float nx, float ny, float nz,
            float... v) {
        for (int i = 0; i < 4; i++) {
            vc.m_252986_(m, v[i * 3], v[i * 3 + 1], v[i * 3 + 2])
                    .m_85950_(r, g, b, a).m_7421_(0.5f, 0.5f)
                    .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                    .m_252939_(n, nx, ny, nz).m_5752_();
        }
    }

    /** Small tinted cube (position already relative to the camera). */
    static void blob(PoseStack ps, VertexConsumer vc, Vec3 p, float s, int rgb, float a, int light) {
        // s is the edge length, and the cube is centered on p.
        float h = s / 2;
        box(ps, vc, (float) p.f_82479_ - h, (float) p.f_82480_ - h, (float) p.f_82481_ - h,
                (float) p.f_82479_ + h, (float) p.f_82480_ + h, (float) p.f_82481_ + h, rgb, a, light);
    }

    /**
     * Glowing effects, or any call made with no level, use full brightness 0xF000F0. Otherwise
     * light is sampled at the block containing the world point.
     */
    static int light(Minecraft mc, Vec3 world, boolean glowing) {
        return glowing || mc.f_91073_ == null ? 0xF000F0
                : LevelRenderer.m_109541_(mc.f_91073_, BlockPos.m_274446_(world));
    }

    /** World position of a player's hand: in first person, projected from the
     *  camera (so every effect lines up with the FPS arm and items); in third
     *  person (or remote players), the body-yaw shoulder position. */
    static Vec3 hand(Minecraft mc, Player pl, float partial) {
        // The first-person branch applies only to the local player in first-person view. Everyone
        // else, the local player in third person included, goes through the body-yaw estimate
        // below.
        if (pl == mc.f_91074_ && mc.f_91066_.m_92176_() == CameraType.FIRST_PERSON) {
            Camera cam = mc.f_91063_.m_109153_();
            Vec3 f = new Vec3(cam.m_253058_());
            Vec3 u = new Vec3(cam.m_253028_());
            Vec3 l = new Vec3(cam.m_252775_());
            // From the camera position it moves 0.6 along f, then 0.35 against l and 0.3 against
            // u.
            return cam.m_90583_().m_82549_(f.m_82490_(0.6)).m_82546_(l.m_82490_(0.35)).m_82546_(u.m_82490_(0.3));
        }
        // Body yaw is interpolated by partial between its previous and current values, then
        // converted from degrees to radians by pi / 180.
        float yaw = Mth.m_14189_(partial, pl.f_20884_, pl.f_20883_) * 0.017453292f;
        Vec3 f = new Vec3(-Mth.m_14031_(yaw), 0, Mth.m_14089_(yaw));
        Vec3 r = new Vec3(-Mth.m_14089_(yaw), 0, -Mth.m_14031_(yaw));
        // From the interpolated position it goes up 1.2, then 0.38 along r and 0.3 along f. Here f
        // is the horizontal facing from yaw and r is perpendicular to it.
        return pl.m_20318_(partial).m_82520_(0, 1.2, 0).m_82549_(r.m_82490_(0.38)).m_82549_(f.m_82490_(0.3));
    }

    /** Tinted box segment between two camera-relative points, overlapping
     *  slightly past both ends. */
    static void seg(PoseStack ps, VertexConsumer vc, Vec3 a, Vec3 b, float w,
            int rgb, float alpha, int light) {
        // Draws a w-by-w box along local z from a to b, after rotating by yaw atan2(dx, dz) and by
        // a pitch from the height over the horizontal length. Segments shorter than 1e-4 are
        // skipped.
        Vec3 d = b.m_82546_(a);
        double len = d.m_82553_();
        if (len < 1e-4) return;
        // Each end extends 0.3 w past its point, so consecutive segments overlap and leave no gaps
        // at bends.
        float over = w * 0.3f;
        ps.m_85836_();
        ps.m_85837_(a.f_82479_, a.f_82480_, a.f_82481_);
        ps.m_252781_(Axis.f_252436_.m_252961_((float) Math.atan2(d.f_82479_, d.f_82481_)));
        ps.m_252781_(Axis.f_252529_.m_252961_((float) -Math.atan2(d.f_82480_,
                Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_))));
        box(ps, vc, -w / 2, -w / 2, -over, w / 2, w / 2, (float) len + over, rgb, alpha, light);
        ps.m_85849_();
    }

    /** A soft wavy tentacle: bezier a→c→b (world points, drawn relative to cam),
     *  tapering from w0 to w1, with a sine writhe perpendicular to the a→b
     *  direction. Every fourth segment is drawn in a lighter shade. */
    static void tentacle(PoseStack ps, VertexConsumer vc, Vec3 cam, Vec3 a, Vec3 c, Vec3 b,
            float w0, float w1, int segs, float phase, float amp, int rgb, float alpha,
            boolean glow, Minecraft mc) {
        // The curve is a(1-t)² + 2c(1-t)t + bt², sampled at segs points. segs must be at least 1;
        // for example, segs = 4 visits t = 0.25, 0.5, 0.75 and 1.
        Vec3 fwd = b.m_82546_(a);
        // side is fwd turned a quarter turn in the horizontal plane. A vertical or zero fwd falls
        // back to the x axis.
        Vec3 side = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
        side = side.m_82556_() < 1e-4 ? new Vec3(1, 0, 0) : side.m_82541_();
        int band = lighter(rgb);
        Vec3 prev = a;
        // Light is sampled once, at the a-b point for factor 0.5, and reused for every segment.
        int l = light(mc, a.m_165921_(b, 0.5), glow);
        for (int i = 1; i <= segs; i++) {
            double t = i / (double) segs;
            Vec3 p = a.m_82490_((1 - t) * (1 - t)).m_82549_(c.m_82490_(2 * (1 - t) * t)).m_82549_(b.m_82490_(t * t));
            // The writhe is scaled by sin(t·pi), which is zero at both ends, and the last point is
            // never displaced, so the curve still ends exactly at b.
            if (amp != 0 && i < segs) {
                double el = Math.sin(t * Math.PI);
                p = p.m_82549_(side.m_82490_(Math.sin(phase - t * 7) * amp * el))
                        .m_82520_(0, Math.cos(phase * 0.8 - t * 5) * amp * 0.6 * el, 0);
            }
            // Width goes from w0 to w1 along t^0.8, which narrows faster near the start than a
            // linear taper would.
            float w = Mth.m_14179_((float) Math.pow(t, 0.8), w0, w1);
            // Points are made camera-relative only at this step, because seg and box work in
            // camera space.
            seg(ps, vc, prev.m_82546_(cam), p.m_82546_(cam), w, i % 4 == 0 ? band : rgb, alpha, l);
            prev = p;
        }
    }

    /** A gently waving filament with an arched belly between two world points
     *  (drawn relative to the camera). */
    private static void tendril(PoseStack ps, VertexConsumer vc, Vec3 cam, Vec3 a, Vec3 b,
            float arc, float w0, float w1, int rgb, float alpha, boolean glow,
            Minecraft mc, float time) {
        // The control point is raised arc·2 above the a-b point for factor 0.5. The segment count
        // is five per unit of distance, clamped to 6..28, so 3 units give 15.
        Vec3 c = a.m_165921_(b, 0.5).m_82520_(0, arc * 2, 0);
        int n = Mth.m_14045_((int) (a.m_82554_(b) * 5), 6, 28);
        // Writhe amplitude is fixed at 0.12, and its phase advances with time.
        tentacle(ps, vc, cam, a, c, b, w0, w1, n, time * 0.6f, 0.12f, rgb, alpha, glow, mc);
    }

    // ===== the render passes =====

    @SubscribeEvent
    public static void onSlimeRender(RenderLevelStageEvent e) {
        // Draws only at the AFTER_PARTICLES stage. The whole pass is skipped when no effect exists
        // and no charge preview is due.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // self turns true once the local player's pending press reaches CHARGE_MIN, the same point
        // at which a release would become a burst.
        boolean self = attackHeld && mc.f_91074_ != null
                && ClientClock.now() - pressTime >= CHARGE_MIN;
        if (SHIELDS.isEmpty() && WHIPS.isEmpty() && BURSTS.isEmpty()
                && POPS.isEmpty() && !self) return;

        PoseStack ps = e.getPoseStack();
        Vec3 cam = e.getCamera().m_90583_();
        float partial = e.getPartialTick();
        // Adding partial makes every age below fractional, so animations move smoothly between
        // ticks.
        float now = ClientClock.now() + partial;
        var buf = mc.m_91269_().m_110104_();
        // Every effect in this pass writes to this one consumer of one render type.
        VertexConsumer vc = buf.m_6299_(RenderType.m_110473_(SolarGearRenderer.WHITE));

        // --- whips: one long tapering rope with writhing waves ---
        for (Whip w : WHIPS) {
            if (!(mc.f_91073_.m_6815_(w.entity) instanceof Player pl)) continue;
            float t = now - w.start;
            // 0–4 ticks reach, 4–5 hold, then retract
            boolean out = t < 4;
            // Reach follows sqrt(t / 4) for ages 0..4, so t = 1 gives 0.5. It holds at 1 until t =
            // 5, then falls linearly to 0 at t = 9.5.
            float ext = out ? (float) Math.sqrt(t / 4f)
                    : t < 5 ? 1f : Math.max(0, 1f - (t - 5) / 4.5f);
            Vec3 h = hand(mc, pl, partial);
            // The tip moves between the hand and the stored end by ext, while the hand is
            // recomputed every frame.
            Vec3 tip = h.m_165921_(w.end, ext);
            Vec3 dir = w.end.m_82546_(h);
            // arcs up on the way out, sags on the way back
            Vec3 c = h.m_165921_(tip, out ? 0.35 : 0.6)
                    .m_82520_(0, out ? 1.1 * (1 - ext) + 0.15 : -0.35 * (1 - ext), 0)
                    .m_82546_(dir.m_82541_().m_82490_(out ? 0.6 * (1 - ext) : 0));
            // The rope gets six segments per unit of hand-to-tip distance, clamped to 6..32. Its
            // writhe amplitude shrinks from 0.22 toward 0.066 as ext reaches 1.
            int segs = Mth.m_14045_((int) (h.m_82554_(tip) * 6), 6, 32);
            tentacle(ps, vc, cam, h, c, tip, 0.25f, 0.025f, segs, now * 0.9f,
                    0.22f * (1 - ext * 0.7f), w.color, 0.75f, w.glow, mc);
        }

        // --- bursts: each tentacle reaches out with its fist at the tip, a
        //     tendril then runs on from the hit point to the bounce point, and
        //     finally the tentacle retracts from the bounce point to the hand.
        for (Burst b : BURSTS) {
            if (!(mc.f_91073_.m_6815_(b.entity) instanceof Player pl)) continue;
            Vec3 h = hand(mc, pl, partial);
            for (int i = 0; i < b.ends.length; i++) {
                // Tentacle i starts i ticks after the burst, and each runs 15 ticks split into
                // three 5-tick phases.
                float t = now - b.start - i; // 1-tick stagger → a little cluster
                if (t < 0) continue;
                Vec3 e2 = b.ends[i];
                Vec3 bo = b.bounces[i];
                // alternate sides and heights so the tentacles fan out
                Vec3 sp = e2.m_82546_(h);
                Vec3 sd = new Vec3(-sp.f_82481_, 0, sp.f_82479_);
                sd = sd.m_82556_() < 1e-4 ? new Vec3(1, 0, 0) : sd.m_82541_();
                // Fans the control points out: i = 0, 1, 2, 3 give lat +0.4, -0.4, +0.75, -0.75,
                // while up cycles through 0.4, 0.85, 1.3.
                double lat = (i % 2 == 0 ? 1 : -1) * (0.4 + (i / 2) * 0.35);
                double up = 0.4 + (i % 3) * 0.45;

                if (t < 5) { // outbound — quick
                    // k grows from 0 to 1, pushing the tip from the hand to its end point and
                    // growing the fan offsets with it.
                    float k = t / 5f;
                    Vec3 tip = h.m_165921_(e2, k);
                    Vec3 c = h.m_165921_(tip, 0.5).m_82549_(sd.m_82490_(lat * k)).m_82520_(0, up * k, 0);
                    tentacle(ps, vc, cam, h, c, tip, 0.2f, 0.13f, 20, now * 0.6f, 0.08f, b.color, 0.65f,
                            b.glow, mc);
                    fist(ps, vc, cam, tip, b.color, b.glow, mc);
                } else if (t < 10) { // a tendril runs on from the hit point to the bounce point
                    // The main tentacle stays pinned at its end point while the tendril's tip runs
                    // from the end to the bounce point over five ticks.
                    Vec3 tip = e2.m_165921_(bo, (t - 5) / 5f);
                    Vec3 c = h.m_165921_(e2, 0.5).m_82549_(sd.m_82490_(lat)).m_82520_(0, up, 0);
                    tentacle(ps, vc, cam, h, c, e2, 0.2f, 0.13f, 20, now * 0.6f, 0.08f, b.color, 0.65f,
                            b.glow, mc);
                    tendril(ps, vc, cam, e2, tip, 0.25f, 0.14f, 0.16f, b.color, 0.65f, b.glow, mc, now);
                    fist(ps, vc, cam, tip, b.color, b.glow, mc);
                } else if (t < 15) { // retracts from the bounce point to the hand
                    // k falls from 1 to 0, pulling the tip from the bounce point back to the hand.
                    // Meanwhile the widths shrink to 0.05 and 0.04 and alpha shrinks to 0.1.
                    float k = 1 - (t - 10) / 5f;
                    Vec3 tip = h.m_165921_(bo, k);
                    Vec3 c = h.m_165921_(tip, 0.5).m_82549_(sd.m_82490_(lat * k)).m_82520_(0, up * k, 0);
                    tentacle(ps, vc, cam, h, c, tip, 0.2f * k + 0.05f, 0.12f * k + 0.04f, 16, now * 0.6f,
                            0.06f, b.color, 0.65f * k + 0.1f, b.glow, mc);
                }
            }
        }

        // --- shields: a soft slow-pulsing dome of slime ---
        for (var e2 : SHIELDS.entrySet()) {
            if (!(mc.f_91073_.m_6815_(e2.getKey()) instanceof Player pl)) continue;
            Shield s = e2.getValue();
            Vec3 c = pl.m_20318_(partial).m_82520_(0, 0.95, 0);
            // k is the remaining fraction of SlimeBracelet.SHIELD_HP, so a fuller shield draws a
            // more opaque dome: alpha 0.42 at full and 0.22 near empty.
            float k = s.hp / SlimeBracelet.SHIELD_HP;
            sphere(ps, vc, c.m_82546_(cam), 1.25f, now, s.color, 0.22f + 0.2f * k, light(mc, c, s.glow));
        }

        // --- pops: slime bursts spraying out, settling, melting ---
        for (Pop po : POPS) {
            // t is the age over 14, capped at 1. At t = 1 every blob has size 0.05 and alpha 0, so
            // the pop is invisible before it is removed.
            float t = Math.min(1f, (now - po.start) / 14f);
            for (int i = 0; i < 24; i++) {
                // Builds 24 directions from azimuth steps of 2.399 radians and six elevation
                // rings, from -pi/2 to pi/3, chosen by i % 6. Adding 0.3 to the vertical part
                // leans the spray upward.
                double az = i * 2.399, el = ((i % 6) / 6.0) * Math.PI - Math.PI / 2;
                Vec3 d = new Vec3(Math.cos(az) * Math.cos(el), Math.sin(el) + 0.3, Math.sin(az) * Math.cos(el));
                // Blobs travel outward from 1.2 to 3.4 along their direction and sink by t²·1.2,
                // so they fall faster as they age.
                Vec3 p = po.at.m_82549_(d.m_82490_(1.2 + t * 2.2)).m_82520_(0, -t * t * 1.2, 0);
                blob(ps, vc, p.m_82546_(cam), 0.22f * (1 - t) + 0.05f, po.color, 0.7f * (1 - t),
                        light(mc, p, po.glow));
            }
        }

        // --- your own charge preview: a growing orb at your hand ---
        if (self) {
            ItemStack s = SlimeBracelet.find(mc.f_91074_);
            int c = SlimeBraceletItem.color(s);
            boolean g = SlimeBraceletItem.glow(s);
            // Uses the same charge fraction a burst release would send, plus partial for smooth
            // growth; 34 ticks held gives 0.5.
            float k = Mth.m_14036_((ClientClock.now() - pressTime - CHARGE_MIN + partial) / (CHARGE_FULL - CHARGE_MIN), 0, 1);
            Vec3 h = hand(mc, mc.f_91074_, partial);
            for (int i = 0; i < 7; i++) { // orbiting droplets
                // Seven droplets orbit 0.9 radians apart, on a radius that grows from 0.12 to 0.24
                // as the charge fills.
                float a = now * 0.3f + i * 0.9f, r = 0.12f + 0.12f * k;
                Vec3 p = h.m_82520_(Mth.m_14089_(a) * r, Mth.m_14031_(a * 1.3f) * r * 0.8f, Mth.m_14031_(a) * r);
                blob(ps, vc, p.m_82546_(cam), 0.05f + 0.07f * k, c, 0.75f, light(mc, p, g));
            }
            blob(ps, vc, h.m_82546_(cam), 0.08f + 0.2f * k + Mth.m_14031_(now * 0.8f) * 0.015f,
                    lighter(c), 0.6f + 0.2f * k, light(mc, h, g));
        }

        // Called once, after every effect has queued its vertices.
        buf.m_109911_();
    }

    /** Blob fist at a tentacle tip with three lighter knuckles. */
    private static void fist(PoseStack ps, VertexConsumer vc, Vec3 cam, Vec3 tip,
            int rgb, boolean glow, Minecraft mc) {
        // Builds a 0.34 body cube and three 0.1 knuckles spaced 0.1 apart and 0.14 above its
        // center, all sharing the light sampled at the tip.
        int l = light(mc, tip, glow);
        Vec3 r = tip.m_82546_(cam);
        blob(ps, vc, r, 0.34f, rgb, 0.75f, l);
        for (int k = -1; k <= 1; k++) {
            blob(ps, vc, r.m_82520_(k * 0.1, 0.14, 0), 0.1f, lighter(rgb), 0.85f, l);
        }
    }

    /** UV-sphere with gently breathing radius (shields). */
    private static void sphere(PoseStack ps, VertexConsumer vc, Vec3 c, float radius, float time,
            int rgb, float a, int light) {
        // 10 latitude by 16 longitude bands give 160 quads. Each corner is recomputed rather than
        // shared, and neighbouring quads still meet because they use the same formula.
        var m = ps.m_85850_().m_252922_();
        var n = ps.m_85850_().m_252943_();
        float r = ((rgb >> 16) & 255) / 255f, g = ((rgb >> 8) & 255) / 255f, b = (rgb & 255) / 255f;
        int lat = 10, lon = 16;
        for (int i = 0; i < lat; i++) {
            for (int j = 0; j < lon; j++) {
                Vec3[] v = new Vec3[4];
                int[][] idx = {{i, j}, {i + 1, j}, {i + 1, j + 1}, {i, j + 1}};
                for (int k = 0; k < 4; k++) {
                    double th = idx[k][0] / (double) lat * Math.PI;
                    double ph = idx[k][1] / (double) lon * Math.PI * 2;
                    // The radius wobbles by at most ±7 percent over time, and the vertical axis is
                    // then stretched by 1.08.
                    double wob = 1 + Math.sin(th * 3 + time * 0.25) * 0.04 + Math.cos(ph * 2 - time * 0.2) * 0.03;
                    double rr = radius * wob;
                    v[k] = new Vec3(Math.sin(th) * Math.cos(ph) * rr, Math.cos(th) * rr * 1.08, Math.sin(th) * Math.sin(ph) * rr);
                }
                // shade by the averaged up-component (cheap fake lighting)
                Vec3 nrm = v[0].m_82549_(v[2]).m_82541_();
                // The normal comes from the sum of two opposite corners. Its vertical part puts
                // shade between 0.5 at the bottom and 1.0 at the top.
                float shade = 0.75f + 0.25f * (float) nrm.f_82480_;
                for (Vec3 p : v) {
                    vc.m_252986_(m, (float) (c.f_82479_ + p.f_82479_), (float) (c.f_82480_ + p.f_82480_),
                                    (float) (c.f_82481_ + p.f_82481_))
                            .m_85950_(r * shade, g * shade, b * shade, a).m_7421_(0.5f, 0.5f)
                            .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                            .m_252939_(n, (float) nrm.f_82479_, (float) nrm.f_82480_, (float) nrm.f_82481_).m_5752_();
                }
            }
        }
    }

    // ===== hearts =====

    // 9x8 pixel-art heart: X = outline, o = fill, w = white highlight.
    private static final String[] HEART = {
            ".XX...XX.",
            "XooX.XooX",
            "XowoXoooX",
            "XoooooooX",
            ".XoooooX.",
            "..XoooX..",
            "...XoX...",
            "....X....",
    };

    /** SHIELD HEARTS: slime hearts drawn over the health row, 2 HP each, in
     *  the shield's color. The last one is a half heart when less than 2 HP
     *  of it is left. */
    @SubscribeEvent
    public static void onSlimeHearts(RenderGuiOverlayEvent.Post e) {
        // Draws only after the health overlay, and only when the local player has a shield entry.
        Minecraft mc = Minecraft.m_91087_();
        if (e.getOverlay() != VanillaGuiOverlay.PLAYER_HEALTH.type()
                || mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        Shield s = SHIELDS.get(mc.f_91074_.m_19879_());
        if (s == null) return;
        GuiGraphics gg = e.getGuiGraphics();
        // Hearts are anchored at width / 2 - 91 and height - 39 of the window size read here.
        int left = e.getWindow().m_85445_() / 2 - 91;
        int top = e.getWindow().m_85446_() - 39;
        int fill = 0xFF000000 | s.color;
        // The outline halves each channel, so 0x40C0FF becomes 0x20607F. The mask stops bits
        // shifting into the next channel, and full alpha is then added.
        int edge = 0xFF000000 | ((s.color >> 1) & 0x7F7F7F);
        // Draws up to ten hearts of 2 HP each. For example, hp 5 gives full hearts at i = 0 and 1
        // (5 and 3 left), a half heart at i = 2 (1 left), and stops at i = 3.
        for (int i = 0; i < 10; i++) {
            float hp = s.hp - i * 2; // 2 HP per shield heart
            if (hp <= 0) break;
            boolean half = hp < 2;
            // Hearts are 9 pixels wide but spaced 8 apart, so neighbours share one column.
            int x = left + i * 8;
            for (int y = 0; y < HEART.length; y++) {
                for (int col = 0; col < 9; col++) {
                    char c = HEART[y].charAt(col);
                    // half heart: only the outline is kept on the right side
                    if (c == '.' || (half && col > 4) && c != 'X') continue;
                    int rgb = c == 'X' ? edge : c == 'w' ? 0xFFFFFFFF : fill;
                    // Each character becomes a single one-pixel rectangle.
                    gg.m_280509_(x + col, top + y, x + col + 1, top + y + 1, rgb);
                }
            }
        }
    }
}
