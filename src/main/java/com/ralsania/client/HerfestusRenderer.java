/*
 * Draws a boss built from textured boxes, plus the effects around it, on the client only. The main
 * renderer reads the entity's attack id, attack timer, phase and walk state and turns them into
 * joint angles in one switch. It then builds the legs, torso, cape, arms and head as nested pose
 * levels through the box helper, which relies on the pose, consumer and overlay fields set at the
 * start of each frame. The right arm's level also draws a hammer or weapon item, after which the
 * vertex consumer is fetched again. Nested classes draw the forge heart's glow and thrown weapons
 * moving along their computed path.
 */
package com.ralsania.client;

import com.ralsania.herfestus.ForgeHeartBlock;
import com.ralsania.herfestus.HerfestusEntity;
import com.ralsania.herfestus.ModHerfestus;
import com.ralsania.herfestus.ThrownWeaponEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the mod event bus for the client side only, so the renderer bindings below are
 * made during client setup and never on a dedicated server.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class HerfestusRenderer extends EntityRenderer<HerfestusEntity> {

    /**
     * Model coordinates put the legs from 0 to 12, the torso from 12 to 24 and the horn tips near
     * 37.6; multiplied by 2.5/32 = 0.078125, the figure stands about 2.9 blocks tall.
     */
    private static final float SCALE = 2.5f / 32f;

    /**
     * TEX is used normally and TEX_EMPOWERED while e.empowered() is true; the same choice is
     * repeated when the consumer is fetched again after the held item.
     */
    private static final ResourceLocation TEX = new ResourceLocation("ralsania", "textures/entity/herfestus.png");
    private static final ResourceLocation TEX_EMPOWERED = new ResourceLocation("ralsania", "textures/entity/herfestus_empowered.png");

    /**
     * Builds a skin whose faces all take tile(r, 4); the constants below start from it and
     * override single faces, for example CHEST puts tile 2 on the front of a tile 0 box.
     */
    private static SkinBox.Skin skin(int r) {
        return SkinBox.Skin.all(SkinBox.tile(r, 4));
    }

    private static final SkinBox.Skin PLATE = skin(0);
    private static final SkinBox.Skin PLATE_G = skin(1).top(SkinBox.tile(0, 4)).bottom(SkinBox.tile(0, 4));
    private static final SkinBox.Skin CHEST = skin(0).front(SkinBox.tile(2, 4));
    private static final SkinBox.Skin MAIL = skin(3);
    private static final SkinBox.Skin GOLD = skin(4);
    private static final SkinBox.Skin TRIM = skin(5);
    private static final SkinBox.Skin VEIN = skin(6);
    private static final SkinBox.Skin FIRE = skin(7);
    private static final SkinBox.Skin FIRE2 = skin(7);
    private static final SkinBox.Skin CAPE = skin(8).back(SkinBox.tile(9, 4)).front(SkinBox.tile(9, 4));
    private static final SkinBox.Skin HELM = skin(0).front(SkinBox.tile(10, 4));
    private static final SkinBox.Skin HORN = skin(11);
    private static final SkinBox.Skin LEATHER = skin(12);
    private static final SkinBox.Skin EYES = skin(14);
    private static final SkinBox.Skin EYES_FURY = skin(15);

    /**
     * Replaced by a stack of ModHerfestus.HAMMER on the first hammer call and then reused for both
     * the anvil hammer and the held hammer in every later frame.
     */
    private ItemStack hammerStack = ItemStack.f_41583_;

    /**
     * box reads these three fields, so it only works after m_7392_ has assigned them for the
     * current frame; consumer is also reassigned after the right arm's item is drawn.
     */
    private PoseStack pose;
    private VertexConsumer consumer;
    private int overlay;

    public HerfestusRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.8f;
    }

    /**
     * Binds five types: four entity types to their renderer constructors and the forge heart block
     * entity type to HeartFire.
     */
    @SubscribeEvent
    public static void registerHerfestusRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModHerfestus.HERFESTUS.get(), HerfestusRenderer::new);
        event.registerEntityRenderer(ModHerfestus.WEAPON.get(), WeaponRenderer::new);
        event.registerEntityRenderer(ModHerfestus.GIANT_HAMMER.get(), GiantHammerRenderer::new);
        event.registerEntityRenderer(ModHerfestus.HERFESTUS_MASTER.get(), HerfestusMasterRenderer::new);
        event.registerBlockEntityRenderer(ModHerfestus.FORGE_HEART_ENTITY.get(), HeartFire::new);
    }

    /**
     * Draws an animated glow over the forge heart block without any model; the constructor keeps
     * nothing from its context.
     */
    public static class HeartFire implements BlockEntityRenderer<ForgeHeartBlock.Entity> {
        public HeartFire(BlockEntityRendererProvider.Context ctx) {
        }

        /**
         * The disc, rays and rings share one vertex consumer and one time base t, so they stay in
         * step. breathe runs from 0 to 1 with the sine of t*0.11, moving the disc's size argument
         * between 0.6 and 0.7 and the value after its first colour between 100 and 170.
         */
        @Override
        public void m_6922_(ForgeHeartBlock.Entity be, float partial, PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
            Minecraft mc = Minecraft.m_91087_();
            float t = ClientClock.now() + partial;
            float breathe = 0.5f + 0.5f * Mth.m_14031_(t * 0.11f);
            VertexConsumer consumer = buffer.m_6299_(RenderType.m_110502_());

            // Everything below is placed relative to a point at 0.5, 0.25, 0.5 inside the block,
            // and each effect gets its own inner level so its rotations do not carry into the next
            // one.
            pose.m_85836_();
            pose.m_252880_(0.5f, 0.25f, 0.5f);
            // camera-facing glow disc with rotating rays
            pose.m_85836_();
            pose.m_252781_(mc.m_91290_().m_253208_());
            SolarRenderers.ring(consumer, pose.m_85850_().m_252922_(), 0.0f, 0.6f + 0.1f * breathe,
                    0xFFD070, (int) (100 + 70 * breathe), 0xFF3A08, 0, 24);
            // The rays turn by -1.4 degrees per tick of t inside the frame that was already turned
            // toward the camera.
            pose.m_252781_(Axis.f_252403_.m_252977_(t * -1.4f));
            for (int i = 0; i < 12; i++) {
                // Twelve rays 30 degrees apart (2π/12 radians). Each flickers with its own phase
                // i*2.3, so its length runs from 0.75 to 1.1 and the value after its colour from
                // 110 to 220; rays 0, 3, 6 and 9 take the paler colour.
                float a = i * 6.2831855f / 12f;
                float flick = 0.5f + 0.5f * Mth.m_14031_(t * 0.5f + i * 2.3f);
                SolarRenderers.ray(consumer, pose.m_85850_().m_252922_(), a, 0.2f, 0.75f + 0.35f * flick,
                        0.06f, i % 3 == 0 ? 0xFFE080 : 0xFF6A10, (int) (110 + 110 * flick));
            }
            pose.m_85849_();

            pose.m_85836_();
            // This ring bobs 0.04 around a height of 0.35, is turned 90 degrees about one axis and
            // then spins 2.2 degrees per tick of t about another.
            pose.m_252880_(0.0f, 0.35f + 0.04f * Mth.m_14031_(t * 0.13f), 0.0f);
            pose.m_252781_(Axis.f_252529_.m_252977_(90));
            pose.m_252781_(Axis.f_252403_.m_252977_(t * 2.2f));
            SolarRenderers.ring(consumer, pose.m_85850_().m_252922_(), 0.36f, 0.42f,
                    0xFFB040, 230, 0xFF3A08, 180, 32);
            pose.m_85849_();

            pose.m_85836_();
            // The outer ring is turned 1.6 degrees per tick first and tilted 60 degrees second, so
            // its tilted plane sweeps around instead of spinning in place.
            pose.m_252781_(Axis.f_252436_.m_252977_(t * 1.6f));
            pose.m_252781_(Axis.f_252529_.m_252977_(60));
            SolarRenderers.ring(consumer, pose.m_85850_().m_252922_(), 0.5f, 0.54f,
                    0xFFE0A0, 170, 0xFF6A10, 120, 32);
            pose.m_85849_();
            pose.m_85849_();
        }
    }

    /**
     * The body is drawn with TEX or TEX_EMPOWERED through its own render type in m_7392_, so this
     * atlas value is not what the boxes use.
     */
    @Override
    public ResourceLocation m_5478_(HerfestusEntity e) {
        return TextureAtlas.f_118259_;
    }

    /**
     * Tests a box grown by 12 from the entity's bounds, so raised arms, the cape and held items
     * still render when the body itself is just off screen.
     */
    @Override
    public boolean m_5523_(HerfestusEntity e, Frustum cam, double x, double y, double z) {
        return cam.m_113029_(e.m_20191_().m_82400_(12));
    }

    /**
     * Clamps x to 0..1 and applies x*x*(3-2x): 0 maps to 0, 0.25 to 0.156, 0.5 to 0.5 and 1 to 1,
     * with zero slope at both ends so poses start and stop gently.
     */
    private static float ease(float x) {
        x = Mth.m_14036_(x, 0f, 1f);
        return x * x * (3f - 2f * x);
    }

    /**
     * Arm angle for an overhead strike that lands at tick hit. The wind-up covers ticks 0 to
     * hit-wind, moving from -0.6 to -2.8; the arm holds -2.8 until hit, then drops to -0.3 over 3
     * ticks. For chop(t, 16, 8), the wind-up runs 0 to 8, the hold 8 to 16 and the swing 16 to 19,
     * after which ease's clamp keeps -0.3. Math.max(1, ...) keeps the divisor at least 1 when
     * hit-wind is 0 or negative.
     */
    private static float chop(float t, float hit, float wind) {
        if (t < hit - wind) {
            return Mth.m_14179_(ease(t / Math.max(1f, hit - wind)), -0.6f, -2.8f);
        } else if (t < hit) {
            return -2.8f;
        }
        return Mth.m_14179_(ease((t - hit) / 3f), -2.8f, -0.3f);
    }

    /**
     * Sorts each corner pair before passing it on, so callers can mirror a part with s = -1: s*0.3
     * to s*3.8 becomes -3.8 to -0.3 rather than an inverted box.
     */
    private void box(SkinBox.Skin s, int light, float x0, float y0, float z0, float x1, float y1, float z1) {
        SkinBox.box(pose, consumer, s, light, overlay,
                Math.min(x0, x1), Math.min(y0, y1), Math.min(z0, z1),
                Math.max(x0, x1), Math.max(y0, y1), Math.max(z0, z1));
    }

    /**
     * Works out joint angles from the walk cycle, lets the attack id override them, then draws
     * every part; t is the attack timer in ticks and age the entity's tick count plus partial.
     */
    @Override
    public void m_7392_(HerfestusEntity e, float yaw, float partial, PoseStack pose, MultiBufferSource buf, int light) {
        float age = e.f_19797_ + partial;
        int atk = e.attack();
        float t = e.attackTime(partial);
        float walk = e.f_267362_.m_267590_(partial);
        float speed = Math.min(1f, e.f_267362_.m_267711_(partial));
        // fury is phase 3; it swaps in EYES_FURY, the FIRE heart gem and a faster heart pulse.
        boolean fury = e.phase() == 3;

        // body parts get at least block light 6; held items keep the original light
        int lit = LightTexture.m_109885_(Math.max(LightTexture.m_109883_(light), 6), LightTexture.m_109894_(light));
        // glow is the light value given to emissive skins such as VEIN, FIRE, the eyes and the
        // chest gem, in place of lit.
        int glow = 15728880;

        SkinBox.Skin plate = PLATE;
        SkinBox.Skin eyes = fury ? EYES_FURY : EYES;

        this.pose = pose;
        consumer = buf.m_6299_(RenderType.m_110458_(e.empowered() ? TEX_EMPOWERED : TEX));
        // The overlay comes from SkinBox and is kept in the field so every box call in this frame
        // uses the same value.
        overlay = SkinBox.overlay(e);

        // The walk swing is scaled by speed, which is capped at 1, so it stays within ±0.7 and is
        // 0 while standing; each arm swings opposite to the leg on its side.
        float sw = Mth.m_14031_(walk * 0.6662f) * 0.7f * speed;
        float rArm = -sw, lArm = sw, rZ = 0.08f, lZ = -0.08f, lean = 0f;
        float rLeg = sw, lLeg = -sw, bodyTurn = 0f;

        // Each case overwrites only the angles it names, and the rest keep the walk values; an id
        // with no case, such as 0, leaves the walking pose untouched.
        switch (atk) {
            case 1 -> {
                rArm = -2.9f;
                lArm = -2.6f;
                rLeg = -0.4f;
                lLeg = 0.3f;
            }
            case 2 -> {
                // Three strikes in a row land at t=12, 28 and 44, each chop receiving the time
                // since the previous strike; from t=48 the arm rests at -0.4.
                float h = t < 12 ? chop(t, 12, 6) : t < 28 ? chop(t - 12, 16, 8) : chop(t - 28, 16, 8);
                rArm = t < 48 ? h : -0.4f;
                lArm = -0.6f;
                lean = rArm < -2f ? -0.1f : 0.2f;
            }
            case 3 -> {
                float k = ease(t / 20f);
                // The arm rises from -0.4 to -2.9 over the first 20 ticks with a 0.04 tremble and
                // holds until t=80, then falls to -0.9 within 3 ticks while lean and bodyTurn
                // switch to 0.3.
                rArm = t < 80 ? Mth.m_14179_(k, -0.4f, -2.9f) + Mth.m_14031_(age * 0.6f) * 0.04f : Mth.m_14179_(ease((t - 80) / 3f), -2.9f, -0.9f);
                rZ = 0.25f;
                lArm = -1.3f;
                lZ = -0.5f;
                lean = t < 80 ? -0.15f * k : 0.3f;
                bodyTurn = t < 80 ? -0.4f * k : 0.3f;
            }
            case 4 -> {
                rArm = chop(t, 16, 8);
                lArm = -0.4f;
            }
            case 5 -> {
                rArm = -2.4f;
                lArm = -2.4f;
                rZ = 0.6f;
                lZ = -0.6f;
            }
            case 6 -> {
                rArm = t < 22 ? Mth.m_14179_(ease(t / 14f), 0f, -1.6f) : -1.4f;
                rZ = t < 22 ? 1f : -0.6f;
                bodyTurn = t < 22 ? -0.7f * ease(t / 14f) : Mth.m_14179_(ease((t - 22) / 4f), -0.7f, 0.8f);
            }
            case 7 -> {
                // Strikes repeat every 16 ticks from t=1: the arm stays raised for 12 ticks and
                // comes down in the last 4, and side flips each step, mirroring rZ and bodyTurn.
                // At t=20, st=3 and step=1, so side is -1.
                float st = (t - 1) % 16f;
                int step = (int) ((t - 1) / 16f);
                float side = step % 2 == 0 ? 1f : -1f;
                rArm = st < 12 ? -2.2f : Mth.m_14179_(ease((st - 12) / 3f), -2.2f, -0.4f);
                rZ = side * 0.5f;
                bodyTurn = st < 12 ? -0.3f * side : 0.4f * side;
                lean = st >= 12 ? 0.3f : 0f;
            }
            case 8, 11 -> {
                // Both arms strike together, landing at t=24 for attack 8 and t=30 for attack 11,
                // with a 12-tick hold; the lean goes forward once the arms are above -1.
                rArm = chop(t, atk == 8 ? 24 : 30, 12);
                lArm = rArm;
                lean = rArm > -1f ? 0.35f : -0.15f;
            }
            case 9, 16 -> {
                rArm = -1.5f;
                rZ = 1.4f;
                lArm = -1.5f;
                lZ = -1.4f;
                lean = 0.1f;
            }
            case 10 -> {
                // The legs thrash only between t=20 and t=30, with the left leg mirroring the
                // right.
                rArm = t < 20 ? Mth.m_14179_(ease(t / 12f), -0.4f, -1.2f) : -1.6f;
                rZ = 0f;
                lArm = -1.4f;
                lean = t >= 20 && t < 30 ? 0.45f : 0.1f;
                rLeg = t >= 20 && t < 30 ? Mth.m_14031_(age * 1.4f) * 0.8f : 0.4f;
                lLeg = -rLeg;
            }
            case 12 -> {
                rArm = -2.6f;
                rZ = 0.4f;
            }
            case 13 -> {
                // pull grows from 0 at t=10 to 1 at t=50, drawing both arms from -1 to -1.3 and
                // the lean from 0.5 to -0.1, with a shake that grows with pull; after t=50 the
                // arms lift to -3 over 6 ticks.
                float pull = ease((t - 10) / 40f);
                rArm = t < 50 ? -1f - pull * 0.3f : Mth.m_14179_(ease((t - 50) / 6f), -1.3f, -3f);
                lArm = rArm;
                rZ = 0.15f;
                lZ = -0.15f;
                lean = t < 50 ? 0.5f - pull * 0.6f + Mth.m_14031_(age * 2f) * 0.03f * pull : -0.2f;
            }
            case 14 -> {
                // Strikes land at t=26, 36 and 46; each later chop starts its wind-up at -0.6 as
                // soon as the earlier one's window ends.
                float h = t < 26 ? chop(t, 26, 12) : t < 36 ? chop(t - 26, 10, 6) : chop(t - 36, 10, 6);
                rArm = h;
                lArm = h;
                lean = h > -1f ? 0.4f : -0.15f;
            }
            case 15 -> {
                rArm = t < 34 ? -2.9f : -0.5f;
                lArm = rArm;
                lean = t < 34 ? -0.2f : 0.45f;
                rLeg = t > 16 && t < 34 ? -0.7f : 0f;
                lLeg = t > 16 && t < 34 ? 0.4f : 0f;
            }
            case 17 -> {
                rArm = chop(t, 14, 8);
                lArm = rArm;
                lean = rArm > -1f ? 0.4f : -0.1f;
            }
            case 18 -> {
                if (t < 18) {
                    float k = ease(t / 10f);
                    rArm = -2.9f * k;
                    lArm = -2.9f * k;
                    rZ = 0.35f * k;
                    lZ = -0.35f * k;
                    lean = -0.15f * k;
                } else {
                    // After the raise, the right arm sways 0.15 around -1.6 at a rate tied to t,
                    // while the left arm stays high.
                    rArm = -1.6f + Mth.m_14031_(t * 0.55f) * 0.15f;
                    lArm = -2.6f;
                    lZ = -0.4f;
                }
            }
            case 19 -> {
                if (t < 10) {
                    rArm = -2.9f;
                    lArm = -2.9f;
                    lean = -0.25f;
                    rLeg = -0.6f;
                    lLeg = 0.5f;
                } else if (t < 55) {
                    rArm = -3f + Mth.m_14031_(age * 0.3f) * 0.05f;
                    lArm = -3f;
                    lean = t < 50 ? -0.3f : 0.5f;
                } else {
                    // With hit 0 and wind 1, the wind-up and hold branches never match for t-55 >=
                    // 0, so this is only the fall from -2.8 to -0.3 over the 3 ticks after t=55.
                    rArm = chop(t - 55, 0f, 1f);
                    lArm = rArm;
                    lean = 0.5f;
                }
            }
            default -> {
            }
        }
        // fl flickers by ±0.4 and raises or lowers the flame boxes on the head.
        float fl = Mth.m_14031_(age * 0.4f) * 0.4f;

        pose.m_85836_();
        // All parts are built in a frame turned by the negated body yaw at partial and scaled by
        // SCALE; this level is closed just before the anvil hammer.
        float bodyYaw = Mth.m_14189_(partial, e.f_20884_, e.f_20883_);
        pose.m_252781_(Axis.f_252436_.m_252977_(-bodyYaw));
        pose.m_85841_(SCALE, SCALE, SCALE);

        // legs
        for (int s = -1; s <= 1; s += 2) {
            pose.m_85836_();
            // s=-1 is the right side and takes rLeg; each leg hangs 12 units down from its hip at
            // x ±2.
            pose.m_252880_(s * 2f, 12, 0);
            pose.m_252781_(Axis.f_252529_.m_252961_(s < 0 ? rLeg : lLeg));
            box(MAIL, lit, -2.05f, -5, -2.05f, 2.05f, 0, 2.05f);
            box(plate, lit, -2.25f, -4.2f, 1.8f, 2.25f, -0.6f, 2.4f);
            box(plate, lit, -2.3f, -9, -2.3f, 2.3f, -5, 2.3f);
            box(VEIN, glow, -0.4f, -8.4f, 2.3f, 0.4f, -5.6f, 2.45f);
            box(TRIM, lit, -1.7f, -6.2f, 2.1f, 1.7f, -3.8f, 2.9f);
            box(GOLD, lit, -0.5f, -5.5f, 2.9f, 0.5f, -4.5f, 3.5f);
            box(plate, lit, -2.45f, -12, -2.6f, 2.45f, -9, 2.9f);
            box(TRIM, lit, -1.6f, -12, 2.9f, 1.6f, -10.6f, 3.8f);
            box(GOLD, lit, -2.5f, -9.4f, -2.65f, 2.5f, -8.8f, 2.95f);
            pose.m_85849_();
        }

        // torso
        pose.m_85836_();
        pose.m_252880_(0, 12, 0);
        // Lean is applied before bodyTurn, and the cape, arms and head are all nested inside this
        // level, so they follow both.
        pose.m_252781_(Axis.f_252529_.m_252961_(lean));
        pose.m_252781_(Axis.f_252436_.m_252961_(bodyTurn));
        box(MAIL, lit, -4, 0, -2, 4, 12, 2);
        for (int s = -1; s <= 1; s += 2) {
            box(plate, lit, s * 0.3f, -3.6f, 2.1f, s * 3.8f, 0.5f, 2.6f);
            box(GOLD, lit, s * 0.3f, -3.9f, 2.15f, s * 3.8f, -3.4f, 2.65f);
            box(plate, lit, s * 4f, -3, -1.9f, s * 4.6f, 0.5f, 1.9f);
            box(plate, lit, s * 0.3f, -2.6f, -2.6f, s * 3.8f, 0.5f, -2.1f);
        }
        box(TRIM, lit, -4.35f, 0, -2.35f, 4.35f, 1.8f, 2.35f);
        box(GOLD, glow, -1.2f, -0.3f, 2.3f, 1.2f, 2.1f, 2.75f);
        box(VEIN, glow, -0.6f, 0.3f, 2.7f, 0.6f, 1.5f, 2.85f);
        for (int i = 0; i < 2; i++) {
            float y = 1.8f + i * 1.6f;
            box(plate, lit, -4.2f + i * 0.1f, y, -2.4f, 4.2f - i * 0.1f, y + 1.4f, 2.45f);
        }
        box(CHEST, lit, -4.5f, 5, -2.6f, 4.5f, 12, 2.6f);
        box(PLATE_G, lit, -4.7f, 8, 2.4f, 4.7f, 11.6f, 2.9f);
        box(GOLD, lit, -4.75f, 11.6f, -2.75f, 4.75f, 12.3f, 2.95f);
        box(plate, lit, -2.8f, 11.6f, -2.3f, 2.8f, 13.2f, 2.3f);
        // The pulse scale runs between 0.85 and 1.15, and the gem box grows around the fixed
        // centre y=8.8 by 1.4*pulse on each side.
        float pulse = 1f + Mth.m_14031_(age * (fury ? 0.5f : 0.15f)) * 0.15f;
        box(TRIM, lit, -2.2f, 6.6f, 2.8f, 2.2f, 11, 3.15f);
        box(fury ? FIRE : VEIN, glow, -1.4f * pulse, 8.8f - 1.4f * pulse, 3.1f, 1.4f * pulse, 8.8f + 1.4f * pulse, 3.4f);
        box(FIRE2, glow, -0.5f, 8.3f, 3.35f, 0.5f, 9.3f, 3.55f);
        for (int s = -1; s <= 1; s += 2) {
            box(VEIN, glow, s * 2.2f, 8.6f, 2.85f, s * 3.8f, 9, 2.95f);
            box(VEIN, glow, s * 3.4f, 6, 2.65f, s * 3.8f, 9, 2.75f);
            box(VEIN, glow, s * 1f, 5.4f, 2.65f, s * 1.4f, 6.6f, 2.75f);
        }

        // cape
        pose.m_85836_();
        pose.m_252880_(0f, 12f, -2.7f);
        // The cape hangs from the back of the shoulders. It swings back by up to 0.45 with speed,
        // sways by 0.04, and is pulled in by 0.6 times any forward lean; a backward lean adds
        // nothing.
        pose.m_252781_(Axis.f_252529_.m_252961_(-0.08f - speed * 0.45f - Mth.m_14031_(age * 0.08f) * 0.04f + Math.max(0f, lean) * 0.6f));
        box(CAPE, lit, -4.4f, -21, -0.6f, 4.4f, 0, 0);
        box(GOLD, lit, -4.5f, -21.4f, -0.7f, 4.5f, -20.6f, 0.05f);
        box(TRIM, lit, -4.6f, -1, -0.8f, 4.6f, 0.4f, 0.1f);
        pose.m_85849_();

        // arms; the right arm holds the weapon
        for (int s = -1; s <= 1; s += 2) {
            pose.m_85836_();
            pose.m_252880_(s * 6f, 10, 0);
            // The X rotation comes before the Z spread, so rZ opens the already raised arm
            // sideways.
            pose.m_252781_(Axis.f_252529_.m_252961_(s < 0 ? rArm : lArm));
            pose.m_252781_(Axis.f_252403_.m_252961_(s < 0 ? rZ : lZ));

            box(MAIL, lit, -2, -10, -2, 2, 2, 2);
            box(PLATE_G, lit, -s * 2.4f, -0.8f, -3.1f, s * 3.4f, 3.6f, 3.1f);
            box(plate, lit, -s * 1.6f, 3.6f, -2.6f, s * 3f, 4.6f, 2.6f);
            box(TRIM, lit, -s * 2.2f, -2.4f, -3f, s * 3.6f, -0.8f, 3f);
            box(GOLD, lit, -s * 2f, -2.8f, -2.9f, s * 3.7f, -2.3f, 2.9f);
            box(GOLD, lit, s * 0.6f, 4.6f, -0.6f, s * 1.8f, 6.8f, 0.6f);
            box(VEIN, glow, s * 0.9f, 6.8f, -0.3f, s * 1.5f, 8, 0.3f);
            box(GOLD, lit, s * 2.2f, 3, -0.5f, s * 3.2f, 5.4f, 0.5f);
            box(plate, lit, -2.3f, -5, -2.3f, 2.3f, -0.8f, 2.3f);
            box(TRIM, lit, -1.2f, -6.2f, -2.8f, 1.2f, -4.4f, -2.2f);
            box(PLATE_G, lit, -2.5f, -10.3f, -2.5f, 2.5f, -6, 2.5f);
            box(GOLD, lit, -2.7f, -6.6f, -2.7f, 2.7f, -5.8f, 2.7f);
            box(VEIN, glow, -0.4f, -9.6f, 2.5f, 0.4f, -6.7f, 2.65f);
            box(TRIM, lit, -2.4f, -11, -2.4f, 2.4f, -10.2f, 2.4f);
            if (s < 0) {
                weapon(e, pose, buf, light, glow, atk, t);
                // item rendering switches buffers, so fetch ours again
                consumer = buf.m_6299_(RenderType.m_110458_(e.empowered() ? TEX_EMPOWERED : TEX));
            }
            pose.m_85849_();
        }

        // head
        pose.m_85836_();
        pose.m_252880_(0, 12, 0);
        // The head sits inside the torso level, so pitching it by half the lean the other way
        // leaves it tilted by only half the torso lean.
        pose.m_252781_(Axis.f_252529_.m_252961_(-lean * 0.5f));
        box(FIRE, glow, -2.6f, -1.6f + fl * 0.5f, 2.8f, 2.6f, 0.8f, 4.7f);
        box(HELM, lit, -4.5f, 0, -4.5f, 4.5f, 8.6f, 4.5f);
        box(TRIM, lit, -4.1f, 0.4f, 4.4f, 4.1f, 4.4f, 4.9f);
        box(HELM, lit, -4.1f, 4.4f, 4.4f, 4.1f, 5.7f, 4.6f);
        box(eyes, glow, -3.2f, 4.6f, 4.5f, -0.8f, 5.5f, 4.75f);
        box(eyes, glow, 0.8f, 4.6f, 4.5f, 3.2f, 5.5f, 4.75f);
        box(plate, lit, -4.7f, 5.7f, 4.3f, 4.7f, 6.9f, 5f);
        box(GOLD, lit, -0.5f, 1.6f, 4.7f, 0.5f, 7.2f, 5.15f);
        box(GOLD, lit, -4.65f, 7.6f, -4.65f, 4.65f, 8.3f, 4.65f);
        for (int i = -1; i <= 1; i++) {
            box(GOLD, lit, i * 2.4f - 0.5f, 8.3f, 4.1f, i * 2.4f + 0.5f, 9.6f - Math.abs(i) * 0.5f, 4.75f);
        }
        box(VEIN, glow, -0.35f, 8.4f, 4.6f, 0.35f, 9.2f, 4.85f);
        box(FIRE, glow, -0.8f, 8.6f, -4.8f, 0.8f, 11 + fl, 3.4f);
        box(FIRE2, glow, -0.5f, 10.6f, -4.2f, 0.5f, 12.6f + fl * 1.5f, 1.8f);
        box(FIRE, glow, -0.6f, 4, -6.4f + fl * 0.3f, 0.6f, 10.4f, -4.6f);
        for (int s = -1; s <= 1; s += 2) {
            box(HORN, lit, s * 4.5f, 4.6f, -1.2f, s * 6.6f, 6.8f, 1.2f);
            box(HORN, lit, s * 6f, 6.2f, -1f, s * 7.6f, 9.4f, 0.9f);
            box(HORN, lit, s * 6.6f, 9, -0.8f, s * 7.8f, 11.8f, 0.6f);
            box(GOLD, lit, s * 6.9f, 11.6f, -0.5f, s * 7.6f, 13.6f, 0.3f);
            box(VEIN, glow, s * 4.4f, 5.2f, -0.4f, s * 4.6f, 6.2f, 0.4f);
        }
        pose.m_85849_();

        pose.m_85849_();
        pose.m_85849_();

        // hammer resting on the anvil at home
        BlockPos home = e.home();
        // The anvil hammer is placed outside the body levels, so it is neither scaled nor turned
        // with the body. Its offset is the anvil block's centre, moved -0.7 in x and 2.8875 up,
        // minus the entity's position at partial.
        if (home != null && HerfestusEntity.anvilHasHammer(e)) {
            Vec3 me = e.m_20318_(partial);
            pose.m_85836_();
            pose.m_85837_(home.m_123341_() + 0.5 - me.f_82479_ - 0.7, home.m_123342_() + 1.9375 + 0.95 - me.f_82480_, home.m_123343_() + 0.5 - me.f_82481_);
            pose.m_252781_(Axis.f_252403_.m_252977_(168));
            hammer(e, pose, buf, light);
            pose.m_85849_();
        }

        super.m_7392_(e, yaw, partial, pose, buf, light);
    }

    /**
     * Draws the item in the right hand, or nothing when the current attack leaves the hand empty.
     */
    private void weapon(HerfestusEntity e, PoseStack pose, MultiBufferSource buf, int light, int glow, int atk, float t) {
        int weaponType = e.weapon();
        // attacks during which the right hand is empty
        boolean empty = (e.phase() == 1 && atk != 3 && atk != 1 && (atk != 2 || !(t < 44)) && atk != 4)
                || (atk == 3 && t > 80) || atk == 5 || (e.phase() == 2 && atk == 13);
        // Weapon type 3 shows the hammer, except during attack 3 in phase 1.
        boolean hammer = weaponType == 3 && (e.phase() != 1 || atk != 3);

        // The hand is empty in phase 1 for every attack except 1, 3, 4 and attack 2 before t=44.
        // It is also empty in any phase for attack 3 after t=80 and for attack 5, and for attack
        // 13 in phase 2.
        if (empty) {
            return;
        }
        pose.m_85836_();
        pose.m_252880_(0, -10.6f, 0);
        // 12.8 times SCALE is exactly 1, so the item is drawn at normal world size at the hand end
        // of the arm, 10.6 units down.
        pose.m_85841_(12.8f, 12.8f, 12.8f);
        pose.m_252781_(Axis.f_252529_.m_252977_(90));
        // Attacks 1, 2 and 4 always show the hammer, whatever the weapon type; otherwise
        // weaponStack(weaponType) is drawn twice as large and turned 45 degrees.
        if (hammer || atk == 1 || atk == 2 || atk == 4) {
            pose.m_252880_(0, 0.6f, 0);
            pose.m_252781_(Axis.f_252436_.m_252977_(90));
            hammer(e, pose, buf, light);
        } else {
            ItemStack stack = HerfestusEntity.weaponStack(weaponType);
            pose.m_252880_(0, 0.7f, 0);
            pose.m_252781_(Axis.f_252436_.m_252977_(90));
            pose.m_252781_(Axis.f_252403_.m_252977_(45));
            pose.m_85841_(2f, 2f, 2f);
            Minecraft.m_91087_().m_91291_()
                    .m_269128_(stack, ItemDisplayContext.NONE, light, OverlayTexture.f_118083_, pose, buf, e.m_9236_(), e.m_19879_());
        }
        pose.m_85849_();
    }

    /**
     * Shared by the held hammer and the anvil hammer; its extra 0.8 scale sits in a separate
     * level, so the caller's pose is unchanged afterwards.
     */
    private void hammer(HerfestusEntity e, PoseStack pose, MultiBufferSource buf, int light) {
        if (hammerStack.m_41619_()) {
            hammerStack = new ItemStack(ModHerfestus.HAMMER.get());
        }
        pose.m_85836_();
        pose.m_85841_(0.8f, 0.8f, 0.8f);
        Minecraft.m_91087_().m_91291_()
                .m_269128_(hammerStack, ItemDisplayContext.NONE, light, OverlayTexture.f_118083_, pose, buf, e.m_9236_(), e.m_19879_());
        pose.m_85849_();
    }

    /**
     * Draws a thrown weapon at the point its own path gives for the current progress, rather than
     * at the entity's position.
     */
    public static class WeaponRenderer extends EntityRenderer<ThrownWeaponEntity> {
        public WeaponRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public ResourceLocation m_5478_(ThrownWeaponEntity e) {
            return TextureAtlas.f_118259_;
        }

        @Override
        public void m_7392_(ThrownWeaponEntity e, float yaw, float partial, PoseStack pose, MultiBufferSource buf, int light) {
            // p is where the path places the weapon; subtracting the entity's position at partial
            // turns it into an offset from the render origin.
            Vec3 p = e.at(e.progress(partial));
            Vec3 me = e.m_20318_(partial);
            Vec3 d = e.dir();
            pose.m_85836_();
            pose.m_85837_(p.f_82479_ - me.f_82479_, p.f_82480_ - me.f_82480_, p.f_82481_ - me.f_82481_);
            // A mostly downward direction (y below -0.8) points the item along its horizontal
            // heading, taken as atan2 of the x and z parts, and tips it over; any other direction
            // tumbles it 45 degrees per tick.
            boolean falling = d.f_82480_ < -0.8;
            if (falling) {
                pose.m_252781_(Axis.f_252436_.m_252961_((float) Math.atan2(d.f_82479_, d.f_82481_)));
                pose.m_252781_(Axis.f_252529_.m_252977_(90));
                pose.m_252781_(Axis.f_252403_.m_252977_(135));
            } else {
                pose.m_252781_(Axis.f_252436_.m_252977_((e.f_19797_ + partial) * 45));
                pose.m_252781_(Axis.f_252529_.m_252977_(90));
            }
            pose.m_85841_(2.6f, 2.6f, 2.6f);
            // Light is fixed to the same constant used as glow in the boss renderer, ignoring the
            // light value passed in.
            Minecraft.m_91087_().m_91291_()
                    .m_269128_(e.item(), ItemDisplayContext.NONE, 15728880, OverlayTexture.f_118083_, pose, buf, e.m_9236_(), e.m_19879_());
            pose.m_85849_();
            super.m_7392_(e, yaw, partial, pose, buf, light);
        }
    }
}
