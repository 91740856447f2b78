/*
 * Draws a four-legged creature every frame purely from coloured boxes, with no model or texture
 * file, and registers that renderer for the watcher entity type through a client-side event. The
 * draw method first turns the entity's tick count, partial tick, charge and scream start ticks,
 * climbing flag and walk values into blend weights (roar, scream, climb, walking, chatter,
 * twitch). It then nests pose-stack transforms: body yaw and pitch, then body, flank plates, spine
 * knobs, four jointed legs and a head whose lower jaw hinges open. Each push is matched by a pop
 * so the stack is restored before the parent class's draw method is called.
 */
package com.ralsania.client;

import com.ralsania.voiddim.ModVoidMobs;
import com.ralsania.voiddim.mob.VoidWatcherEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the mod bus and only on the client, so the static subscriber below runs during
 * renderer registration.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class VoidWatcherRenderer extends EntityRenderer<VoidWatcherEntity> {

    // === PALETTE ===
    private static final int SKIN   = 0x101014, SKIN_L = 0x1B1A20;
    /**
     * Colours are 0xRRGGBB values handed to every box call together with a light value.
     */
    private static final int WET    = 0x2A2832;
    private static final int RIB    = 0x24222A, KNOB = 0x2C2828, CLAW = 0x0A0909;
    private static final int TOOTH  = 0xD8D0BE;   // ivory
    private static final int MOUTH  = 0x3A0A10;
    private static final int EYE    = 0xE8EAEE;
    private static final int EYE_RIM= 0x3A3A42;

    /**
     * Length of the roar curve in ticks; walking starts at 18, so the last 4 roar ticks overlap
     * the run.
     */
    private static final int ROAR_TICKS = 22;

    public VoidWatcherRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.8f;
    }

    @SubscribeEvent
    public static void registerCrawlerRenderer(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModVoidMobs.WATCHER.get(), VoidWatcherRenderer::new);
    }

    @Override
    public ResourceLocation m_5478_(VoidWatcherEntity e) {
        return TextureAtlas.f_118259_;
    }

    @Override
    public void m_7392_(VoidWatcherEntity e, float entityYaw, float partial, PoseStack pose,
                       MultiBufferSource buffer, int packedLight) {
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(SolarGearRenderer.WHITE));
        // The first light component taken from packedLight is clamped to 2..7 before repacking
        // with the second, so 0 becomes 2 and 15 becomes 7.
        int l = LightTexture.m_109885_(Math.max(2, Math.min(7, LightTexture.m_109883_(packedLight))), LightTexture.m_109894_(packedLight));
        // Used in place of l only for the iris boxes, which the code marks emissive.
        int fb = 0xF000F0;

        float age = e.f_19797_ + partial;
        // A negative start tick means no charge has been seen; 999 is past both the 22-tick roar
        // window and the 18-tick walking threshold.
        float sinceCharge = e.chargeStartClient < 0 ? 999f : e.f_19797_ - e.chargeStartClient + partial;
        boolean charge = e.charging();
        // The argument runs from 0 to π across 22 ticks; at sinceCharge 11 it is π/2.
        float roar = charge && sinceCharge < ROAR_TICKS
                ? Mth.m_14031_(Mth.m_14036_(sinceCharge / ROAR_TICKS, 0f, 1f) * (float) Math.PI) : 0f;
        boolean walking = charge && sinceCharge >= 18f;
        float sinceScream = e.f_19797_ - e.screamStartClient + partial;
        // Same shaping over 24 ticks; a scream start still in the future gives a negative value
        // and so 0.
        float scream = sinceScream >= 0 && sinceScream < 24
                ? Mth.m_14031_(Mth.m_14036_(sinceScream / 24f, 0f, 1f) * (float) Math.PI) : 0f;
        float climb = e.climbing() ? 1f : 0f;
        // Screaming and climbing take over the pose, so the running gait is switched off.
        if (scream > 0 || climb > 0) walking = false;

        // periodic jaw chatter while idle
        float chatter = (!charge && ((int) (age / 50f) % 3 == 1)) ? Mth.m_14031_(age * 3.1f) * 0.12f : 0f;

        // === gait ===
        float phase = e.f_267362_.m_267590_(partial) * 0.55f;
        // Full stride while charging; otherwise it scales with the entity's walk amount, doubled
        // and capped at 1.
        float sp = walking ? 1f : Math.min(1f, e.f_267362_.m_267711_(partial) * 2f);
        float frontSwing = Mth.m_14031_(phase) * 0.6f * sp;
        // Hind legs trail the front by 0.85π, so the gait is not a strict trot.
        float hindSwing  = Mth.m_14031_(phase + (float) Math.PI * 0.85f) * 0.6f * sp;
        float breathe = Mth.m_14031_(age * 0.11f);
        float bodyYaw = Mth.m_14189_(partial, e.f_20884_, e.f_20883_);
        // Head yaw is made relative to the body, wrapped, then limited to ±65 degrees.
        float headYaw = Mth.m_14036_(Mth.m_14177_(Mth.m_14189_(partial, e.f_20886_, e.f_20885_) - bodyYaw), -65f, 65f);
        float headPitch = Mth.m_14179_(partial, e.f_19860_, e.m_146909_());
        // occasional head twitch while not charging
        float twitch = (charge || (int) (age / 37f) % 4 != 0) ? 0f : Mth.m_14031_(age * 2.2f) * 0.25f;

        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(-bodyYaw));
        // Hop while running, otherwise a slight breathing bob.
        float hop = walking ? Math.abs(Mth.m_14031_(phase)) * 0.14f : breathe * 0.015f;
        pose.m_252880_(0, hop, 0);

        // === body pitch: roar, scream, climb and run ===
        float pitch = -24f * roar - 14f * scream - 70f * climb + (walking ? 7f + 5f * Mth.m_14031_(phase * 2) : 0f);
        // The jitter draws new random offsets each frame, so a scream shakes the body.
        if (scream > 0) pose.m_252880_((e.m_217043_().m_188501_() - 0.5f) * 0.05f * scream, 0,
                (e.m_217043_().m_188501_() - 0.5f) * 0.05f * scream);
        // pivot for the pitch
        pose.m_252880_(0, 1.8125f, -0.875f);
        pose.m_252781_(Axis.f_252529_.m_252977_(pitch));
        pose.m_252880_(0, -1.8125f, 0.875f);

        // === BODY ===
        float archW = breathe * 0.35f;
        // front body rises with breath
        SolarGearRenderer.box(vc, pose, -6.5f, 25.5f, 2f, 6.5f, 36f + archW, 13f, SKIN, l);
        // mid body
        SolarGearRenderer.box(vc, pose, -5f, 25.5f, -11f, 5f, 33f + archW * 0.5f, 2f, SKIN_L, l);
        // haunches
        SolarGearRenderer.box(vc, pose, -6.6f, 25f, -20f, 6.6f, 34f, -10f, SKIN, l);
        // spine ridge
        SolarGearRenderer.box(vc, pose, -4f, 35f, 5f, 4f, 36.8f + archW, 12f, WET, l);

        // === plates over the flanks ===
        for (float side : new float[]{-1f, 1f}) {
            // Only the x range is mirrored between sides; both plates keep the same depth and
            // height.
            SolarGearRenderer.box(vc, pose, side > 0 ? 4f : -7.6f, 29f, 4f, side > 0 ? 7.6f : -4f, 36.5f, 12.5f, SKIN_L, l);
            SolarGearRenderer.box(vc, pose, side > 0 ? 4.5f : -7.8f, 26f, -19f, side > 0 ? 7.8f : -4.5f, 33f, -11f, SKIN_L, l);
            // ribs peeking out
            for (int r = 0; r < 6; r++) {
                // Ribs are spaced 2 apart from z -9.5 to 0.5, each dropping 0.2 lower than the one
                // before it.
                float z = -9.5f + r * 2f;
                float rx = side > 0 ? 4.9f : -5.6f;
                SolarGearRenderer.box(vc, pose, rx, 26f + r * 0.2f, z, rx + 0.7f, 32f, z + 0.9f, RIB, l);
            }
        }

        // === SPINE KNOBS: {z, size} ===
        float[][] knobs = {{11f, 2.6f},{7f, 3.2f},{3f, 2.4f},{-1f, 3f},{-5f, 2.2f},{-9f, 2.8f},{-13f, 3.4f},{-17f, 2.6f}};
        for (int i = 0; i < knobs.length; i++) {
            float lz = knobs[i][0], sz = knobs[i][1];
            float lx = 0f;
            // Knob heights follow the body boxes: z 11, 7 and 3 sit on the 36-high front, -1, -5
            // and -9 on the 33-high middle, -13 and -17 on the 34-high haunches.
            float attachY = lz > 1.5f ? 36f : lz > -10f ? 33f : 34f;
            pose.m_85836_();
            pose.m_252880_(lx, attachY / 16f, lz / 16f);
            // Each knob is yawed a further 37 degrees and leans alternately 8 and -10 degrees, so
            // the row looks irregular.
            pose.m_252781_(Axis.f_252436_.m_252977_(i * 37f));
            pose.m_252781_(Axis.f_252403_.m_252977_(i % 2 == 0 ? 8f : -10f));
            // knob base and tip
            SolarGearRenderer.box(vc, pose, -sz * 0.5f, -0.4f, -sz * 0.5f, sz * 0.5f, sz * 0.75f, sz * 0.5f, KNOB, l);
            SolarGearRenderer.box(vc, pose, -sz * 0.3f, sz * 0.5f, -sz * 0.25f, sz * 0.25f, sz, sz * 0.3f, KNOB, l);
            pose.m_85849_();
        }

        // === FRONT LEGS ===
        for (float side : new float[]{-1f, 1f}) {
            // front arm: reaches in the charge, grabs on walls
            float fs = (side > 0 ? frontSwing : -frontSwing) * (walking ? 1f : 0.6f);
            // While climbing, both arms hang around -0.9 and paw half a cycle apart.
            if (climb > 0) fs = -0.9f + 0.6f * Mth.m_14031_(age * 0.6f + (side > 0 ? 0f : (float) Math.PI));
            pose.m_85836_();
            pose.m_252880_(side * 6f / 16f, 1.875f, 0.5625f);
            pose.m_252781_(Axis.f_252403_.m_252977_(side * (4f + 14f * scream))); // arms spread while screaming
            // These angles are in radians, unlike the degree-based pitch above.
            pose.m_252781_(Axis.f_252529_.m_252961_(0.25f + fs + 0.35f * roar)); // charge = arms reach forward
            SolarGearRenderer.box(vc, pose, -2.3f, -15f, -2.3f, 2.3f, 0f, 2.3f, SKIN, l);
            // Each move down by the segment length places the next joint at the end of the box
            // just drawn.
            pose.m_252880_(0, -15f / 16f, 0);
            // Only a forward swing (positive fs) bends the elbow further.
            pose.m_252781_(Axis.f_252529_.m_252961_(-0.45f - Math.max(0, fs) * 0.8f - 0.6f * roar));
            SolarGearRenderer.box(vc, pose, -1.6f, -15f, -1.6f, 1.6f, 0f, 1.6f, SKIN_L, l);
            pose.m_252880_(0, -15f / 16f, 0);
            pose.m_252781_(Axis.f_252529_.m_252961_(0.2f + 0.25f * roar));
            hand(vc, pose, l, 2.0f, 5f);
            pose.m_85849_();
        }
        // hind legs
        for (float side : new float[]{-1f, 1f}) {
            float bs = (side > 0 ? hindSwing : -hindSwing) * (walking ? 1f : 0.6f);
            // Hind legs climb in the opposite phase to the front legs on the same side.
            if (climb > 0) bs = 0.3f * Mth.m_14031_(age * 0.6f + (side > 0 ? (float) Math.PI : 0f));
            pose.m_85836_();
            pose.m_252880_(side * 6.2f / 16f, 1.875f, -0.9375f);
            pose.m_252781_(Axis.f_252529_.m_252961_(-0.5f + bs - 0.4f * roar));
            SolarGearRenderer.box(vc, pose, -2.7f, -12f, -2.7f, 2.7f, 0f, 2.7f, SKIN, l);
            pose.m_252880_(0, -12f / 16f, 0);
            // Only a backward swing (negative bs) straightens the knee.
            pose.m_252781_(Axis.f_252529_.m_252961_(0.95f + Math.min(0, bs) * 0.6f + 0.5f * roar));
            SolarGearRenderer.box(vc, pose, -1.7f, -11f, -1.7f, 1.7f, 0f, 1.7f, SKIN_L, l);
            pose.m_252880_(0, -11f / 16f, 0);
            pose.m_252781_(Axis.f_252529_.m_252961_(-0.55f - 0.1f * roar));
            SolarGearRenderer.box(vc, pose, -1.3f, -9f, -1.3f, 1.3f, 0f, 1.3f, SKIN, l);
            pose.m_252880_(0, -9f / 16f, 0);
            pose.m_252781_(Axis.f_252529_.m_252961_(0.1f));
            hand(vc, pose, l, 1.8f, 4.5f);
            pose.m_85849_();
        }

        // === HEAD: emissive eyes, toothed maw ===
        pose.m_85836_();
        pose.m_252880_(0, 32.5f / 16f, 12f / 16f);
        // Head yaw is split 40% here and 60% at the muzzle, which adds up to the clamped headYaw.
        pose.m_252781_(Axis.f_252436_.m_252977_(-headYaw * 0.4f));
        // neck partly counters the body pitch (degrees to radians)
        pose.m_252781_(Axis.f_252529_.m_252961_(-(pitch * 0.017453292f) * 0.6f
                + (walking ? -0.05f - 0.08f * Mth.m_14031_(phase * 2) : 0.08f) - 0.35f * roar - 0.75f * scream));
        // cranium (rear of head)
        SolarGearRenderer.box(vc, pose, -3.6f, -3.8f, -1f, 3.6f, 3.4f, 7.5f, SKIN, l);
        // muzzle
        pose.m_252880_(0, 0, 7f / 16f);
        pose.m_252781_(Axis.f_252436_.m_252977_(-headYaw * 0.6f));
        // Looking up or down moves the muzzle at most 10.5 degrees (30 × 0.35).
        pose.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14036_(headPitch, -30f, 30f) * 0.35f - 22f * roar - (walking ? 6f : 0f)));
        pose.m_252781_(Axis.f_252403_.m_252961_(twitch + (charge ? 0 : 0.12f * Mth.m_14031_(age * 0.03f))));
        // Scream wins over roar, roar over running, and idle comes last; at idle the jaw opens
        // 0.22 ± 0.05 rad plus chatter of up to ±0.12.
        float jaw = scream > 0 ? 0.8f + 0.5f * scream + 0.12f * Mth.m_14031_(age * 4) // open wide
                : roar > 0 ? 0.75f + 0.35f * roar + 0.08f * Mth.m_14031_(age * 2.6f)
                : walking ? 0.55f + 0.1f * Mth.m_14031_(age * 1.4f)
                : 0.22f + 0.05f * breathe + chatter;
        // muzzle box
        SolarGearRenderer.box(vc, pose, -4.2f, -2.0f, -1f, 4.2f, 4.4f, 7.0f, SKIN_L, l);
        // top ridge
        SolarGearRenderer.box(vc, pose, -3.0f, 4.0f, 0f, 3.0f, 5.2f, 9.0f, WET, l);
        SolarGearRenderer.box(vc, pose, -1f, 5.0f, 1f, 1f, 6.0f, 10f, SKIN, l);
        // eyes
        for (float s : new float[]{-1f, 1f}) {
            float tx = s > 0 ? 3.9f : -5.3f;
            // The sockets stand out past the muzzle's ±4.2 sides, and each iris sticks 0.3 beyond
            // the outer face of its socket.
            SolarGearRenderer.box(vc, pose, tx, 0.0f, 2f, tx + 1.4f, 3.8f, 6.2f, EYE_RIM, l); // eye sockets
            float ex = s > 0 ? 4.6f : -5.6f;
            SolarGearRenderer.box(vc, pose, ex, 0.4f, 2.4f, ex + 1.0f, 3.4f, 5.8f, EYE, fb);    // emissive irises
        }
        // === SNOUT: tapering segments with a tip spike ===
        SolarGearRenderer.box(vc, pose, -3.2f, -1.6f, 7f, 3.2f, 3.4f, 12f, SKIN_L, l);
        SolarGearRenderer.box(vc, pose, -2.4f, -1.8f, 12f, 2.4f, 2.4f, 16f, SKIN, l);
        SolarGearRenderer.box(vc, pose, -1.5f, -2.4f, 16f, 1.5f, 1.4f, 19.5f, SKIN_L, l);
        SolarGearRenderer.box(vc, pose, -0.7f, -3.8f, 18.6f, 0.7f, -1f, 20.2f, CLAW, l); // spike

        // === MAW: ivory rows ===
        // upper mouth
        SolarGearRenderer.box(vc, pose, -2.6f, -1.2f, 2f, 2.6f, -0.4f, 16f, MOUTH, l);
        for (int t = 0; t < 8; t++) {
            // Upper teeth run from z 7.5 to about 17, and each pair moves 0.25 inward, so the rows
            // close in toward the snout.
            float tz = 7.5f + t * 1.35f;
            float sway = t * 0.25f;
            SolarGearRenderer.box(vc, pose, -2.9f + sway, -2.6f, tz, -2.9f + sway + 0.5f, -1.5f, tz + 0.5f, TOOTH, l);
            SolarGearRenderer.box(vc, pose, 2.9f - sway - 0.5f, -2.6f, tz, 2.9f - sway, -1.5f, tz + 0.5f, TOOTH, l);
        }
        // lower jaw drops with the opening
        pose.m_252880_(0, -0.1f, 3f / 16f);
        pose.m_252781_(Axis.f_252529_.m_252961_(jaw));
        SolarGearRenderer.box(vc, pose, -3.0f, -2.6f, -1f, 3.0f, -0.4f, 6f, SKIN, l);      // chin
        SolarGearRenderer.box(vc, pose, -2.2f, -2.4f, 6f, 2.2f, -0.5f, 11f, SKIN_L, l);
        SolarGearRenderer.box(vc, pose, -1.3f, -2.2f, 11f, 1.3f, -0.5f, 14.5f, SKIN, l);
        SolarGearRenderer.box(vc, pose, -0.6f, -1.2f, 14f, 0.6f, 0.4f, 15.2f, CLAW, l);    // chin spike
        // tongue
        SolarGearRenderer.box(vc, pose, -2.0f, -0.7f, 0f, 2.0f, -0.4f, 13f, MOUTH, l);
        // Lower teeth cover z 2 to 11.6 and move 0.22 inward per step.
        for (int t = 0; t < 7; t++) {
            float tz = 2f + t * 1.6f;
            float sway = t * 0.22f;
            SolarGearRenderer.box(vc, pose, -2.7f + sway, -0.5f, tz, -2.7f + sway + 0.5f, 0.6f, tz + 0.5f, TOOTH, l);
            SolarGearRenderer.box(vc, pose, 2.7f - sway - 0.5f, -0.5f, tz, 2.7f - sway, 0.6f, tz + 0.5f, TOOTH, l);
        }
        pose.m_85849_(); // head
        pose.m_85849_(); // body

        // Called only after both pops, with the stack back as it was passed in.
        super.m_7392_(e, entityYaw, partial, pose, buffer, packedLight);
    }

    /**
     * Draws a palm of width 2w, four two-part fingers ending in claws, and a rear claw; it draws
     * relative to the current pose and does not push or pop.
     */
    private void hand(VertexConsumer vc, PoseStack pose, int l, float w, float len) {
        SolarGearRenderer.box(vc, pose, -w, -1.6f, -1.4f, w, 0f, 2.4f, SKIN, l);
        for (int c = 0; c < 4; c++) {
            // Fingers are spaced evenly between edges 0.3 inside the palm; with w = 2 the centres
            // are at -1.7, -0.57, 0.57 and 1.7.
            float cx = -w + 0.3f + c * (w * 2 - 0.6f) / 3f;
            SolarGearRenderer.box(vc, pose, cx - 0.35f, -1.5f, 2.2f, cx + 0.35f, -0.3f, 2.2f + len * 0.6f, SKIN_L, l);
            // Each claw starts 0.2 before the end of its finger segment, so the two overlap with
            // no gap.
            SolarGearRenderer.box(vc, pose, cx - 0.3f, -1.9f, 2.0f + len * 0.6f, cx + 0.3f, -0.9f, 2.2f + len, CLAW, l);
        }
        SolarGearRenderer.box(vc, pose, -0.35f, -1.2f, -2.8f, 0.35f, -0.4f, -1.2f, CLAW, l);
    }

}
