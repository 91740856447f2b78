package com.ralsania.client;

import com.ralsania.herfestus.HerfestusMasterEntity;
import com.ralsania.herfestus.ModHerfestus;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;

public class HerfestusMasterRenderer extends EntityRenderer<HerfestusMasterEntity> {

    /**
     * One model unit is 0.0725 blocks.
     */
    private static final float SCALE = 0.072500005f;
    private static final ResourceLocation TEX =
            new ResourceLocation("ralsania", "textures/entity/herfestus_master.png");
    private static final ResourceLocation BRICKS =
            new ResourceLocation("ralsania", "textures/block/forge_bricks.png");

    // -- atlas: every material is one tile of the entity texture --
    private static SkinBox.Face face(int f) { return SkinBox.tile(f, 8); }
    private static SkinBox.Skin skin(int f) { return SkinBox.Skin.all(face(f)); }

    private static final SkinBox.Skin STEEL       = skin(0);
    // Engraved plating with plain steel on its top and bottom faces.
    private static final SkinBox.Skin STEEL_ENG   = skin(1).top(face(0)).bottom(face(0));
    private static final SkinBox.Skin BRONZE      = skin(2);
    private static final SkinBox.Skin GOLD        = skin(3);
    private static final SkinBox.Skin CHAIN       = skin(4);
    private static final SkinBox.Skin LEATHER     = skin(5);
    private static final SkinBox.Skin SKIN        = skin(6);
    private static final SkinBox.Skin HEAD        = skin(8).front(face(7)).bottom(face(6));
    private static final SkinBox.Skin HAIR        = skin(8);
    private static final SkinBox.Skin BRAID       = skin(9);
    private static final SkinBox.Skin CAPE        = skin(10).front(face(12));
    private static final SkinBox.Skin TABARD      = skin(10).front(face(11)).back(face(12));
    // mirrored tabard: cloth panel on the face that points rearward
    private static final SkinBox.Skin TABARD_BACK = skin(10).back(face(11)).front(face(12));
    private static final SkinBox.Skin VEIN        = skin(13);
    private static final SkinBox.Skin FIRE        = skin(14);
    private static final SkinBox.Skin EYES        = skin(15);
    private static final SkinBox.Skin RUNE        = skin(16);
    private static final SkinBox.Skin BRICK       = skin(17);
    private static final SkinBox.Skin CHEST       = skin(0).front(face(18));
    private static final SkinBox.Skin TRIM        = skin(19);
    private static final SkinBox.Skin LAVA_BRICK  = skin(20);
    private static final SkinBox.Skin OBSIDIAN    = skin(21);
    private static final SkinBox.Skin CRACKED     = skin(22);
    private static final SkinBox.Skin MUSCLE      = skin(23);

    private ItemStack hammerStack = ItemStack.f_41583_;

    private PoseStack ps;
    private VertexConsumer vc;
    private int overlay;

    public HerfestusMasterRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.8F;
    }

    @Override
    public ResourceLocation m_5478_(HerfestusMasterEntity e) {
        return TextureAtlas.f_118259_;
    }

    // The model is far larger than its hitbox: cull against an enlarged box
    // so it does not vanish while still on screen.
    @Override
    public boolean m_5523_(HerfestusMasterEntity entity, Frustum frustum,
                           double camX, double camY, double camZ) {
        return frustum.m_113029_(entity.m_20191_().m_82400_(4.0));
    }

    // -- pose ---------------------------------------------------------------

    private static float ease(float x) {
        // Clamping lets callers pass raw ratios such as t / 14, or a negative (t - 20) / 20. The
        // result holds at 0 before the start and at 1 after the end.
        x = Mth.m_14036_(x, 0f, 1f);
        // Smoothstep has zero slope at both ends: ease(0.25) = 0.156 and ease(0.5) = 0.5.
        return x * x * (3f - 2f * x);
    }

    /** Golem body materials; swapped for a block texture while a player
     *  golem is rendered. */
    private SkinBox.Skin gArmor = CRACKED, gBody = MUSCLE, gDark = OBSIDIAN;
    /** Whether the golem carries the forge hammer (off for player golems). */
    private boolean gHammer = true;
    /** Block texture of the player golem's material; while set, every
     *  material is drawn from the block atlas. */
    private SkinBox.Skin blockSkin;
    private VertexConsumer vcBlock;
    /** Block-atlas stand-in for each material, used while blockSkin is set. */
    private final Map<SkinBox.Skin, SkinBox.Skin> atlas = new HashMap<>();

    private SkinBox.Skin atlasSkin(SkinBox.Skin s) {
        // blockSkin already holds block-atlas UVs, so it passes through unchanged instead of being
        // replaced by one of the generic blocks below.
        if (s == blockSkin) return s; // golem conversion: whole-texture mapping
        // Each material is looked up once and then reused. The constants are compared with ==, so
        // GOLD and BRONZE share one block, VEIN and FIRE another, EYES a third, and every other
        // material falls back to the last block.
        return atlas.computeIfAbsent(s, k -> {
            Block b =
                    (k == GOLD || k == BRONZE) ? Blocks.f_50074_
                  : (k == VEIN || k == FIRE)   ? Blocks.f_50450_
                  : (k == EYES)                ? Blocks.f_50701_
                  :                              Blocks.f_50080_;
            TextureAtlasSprite tex = Minecraft.m_91087_()
                    .m_91289_().m_110907_()
                    .m_110882_(b.m_49966_());
            return SkinBox.Skin.all(new SkinBox.Face(tex.m_118409_(), tex.m_118411_(), tex.m_118410_(),
                    tex.m_118412_()));
        });
    }

    private void box(SkinBox.Skin s, int light, float x0, float y0, float z0,
                     float x1, float y1, float z1) {
        if (blockSkin != null) s = atlasSkin(s);
        // Corners are sorted, so callers may pass mirrored coordinates. With s = -1, an x range
        // from -1.75 to -1.9 becomes -1.9..-1.75.
        SkinBox.box(ps, vc, s, light, overlay, Math.min(x0, x1), Math.min(y0, y1),
                Math.min(z0, z1), Math.max(x0, x1), Math.max(y0, y1), Math.max(z0, z1));
    }

    private static final class Pose {
        float rArm, rZ, rElb = -0.25f, lArm, lZ, lElb = -0.25f, rLeg, rKnee, lLeg, lKnee;
        float lean, twist, headPitch, bob, spin;
        float hold = 90f; // hammer pitch in degrees
    }

    /** Joint angles from the entity's attack state (attack id and
     *  attackTime), with the walk cycle and idle motion from age. */
    private Pose pose(HerfestusMasterEntity e, int atk, float t, float age,
                      float walkPos, float walkSpeed) {
        Pose p = new Pose();
        // Gait: arms and legs swing with movement speed.
        float sw = Mth.m_14031_(walkPos * 0.6662f) * 0.75f * walkSpeed;
        p.rArm = -sw * 0.6f;  p.lArm = sw * 0.6f;
        p.rZ   = 0.12f;       p.lZ   = -0.12f;
        p.rElb = -0.25f - Math.max(0f, sw) * 0.4f;
        p.lElb = -0.25f - Math.max(0f, -sw) * 0.4f;
        p.rLeg = sw;              p.lLeg = -sw;
        p.rKnee = 0.08f + Math.max(0f, -sw) * 0.9f;
        p.lKnee = 0.08f + Math.max(0f, sw) * 0.9f;
        p.bob  = Math.abs(Mth.m_14089_(walkPos * 0.6662f)) * 0.6f * walkSpeed
                + Mth.m_14031_(age * 0.06f) * 0.12f;

        // Idle: hammer carried low in the right hand.
        if (atk == 0) {
            // hold is a pitch in degrees: 25 when idle, 90 by default. weapon() adds its 90° yaw
            // only once hold reaches 90.
            p.hold = 25f;
            p.rArm = -0.15f - sw * 0.3f;
            p.rElb = -0.35f; p.rZ = 0.18f;
        }

        switch (atk) {
            case 1: // RAM — shoulder-down charge
                p.rArm = -0.25f; p.lArm = -0.25f; p.rZ = 1.15f; p.lZ = -1.15f;
                p.rElb = -0.15f; p.lElb = -0.15f;
                p.rLeg = 0.1f; p.lLeg = -0.05f; p.lKnee = 0.5f;
                p.headPitch = -0.3f;
                break;
            case 2: { // LAUNCH — windup, then a rising sweep
                // Before tick 20, ph is negative and ease clamps it to 0, so up stays 0 through
                // the whole windup.
                float ph = (t - 20f) / 20f;       // 0..1 after the windup
                float up = ease(ph);
                // The windup raise finishes at tick 14 and holds until the sweep starts at tick
                // 20.
                p.rArm = t < 20f ? Mth.m_14179_(ease(t / 14f), 0f, -0.9f)
                                 : Mth.m_14179_(up, -0.9f, -3.0f);
                p.rElb = t < 20f ? -0.5f : -0.1f;
                p.lArm = -0.3f; p.lZ = -0.5f;
                // He kneels through the windup and rises as the arm sweeps up.
                float kneel = t < 20f ? ease(t / 10f) : (1f - up);
                p.lean  =  0.45f * kneel - 0.15f * up;
                p.rLeg  = -1.2f * kneel;  p.rKnee = 1.3f * kneel;
                p.lLeg  =  0.4f * kneel;  p.lKnee = 1.6f * kneel;
                p.bob  += -5.0f * kneel;
                p.headPitch = -0.4f * up; // chin up as the arm rises
                break;
            }
            case 3: case 12: case 18: { // ARC SLAM — overhead chop
                float k = ease(t / 10f);
                p.rArm = -2.9f * k; p.lArm = -2.9f * k;
                p.rZ = 0.45f * k;   p.lZ = -0.45f * k; // shoulders wide as the hammer rides up
                p.rElb = -0.1f;     p.lElb = -0.1f;
                p.lean = -0.15f * k; p.headPitch = -0.5f * k;
                break;
            }
            case 4: { // WHIRL: repeated wind-up and swing every 16 ticks
                // Each 16-tick cycle raises the arm over ticks 0–8, holds until tick 12, then
                // swings for the last four ticks.
                float st = t % 16f;
                boolean wind = st < 12f;
                p.rArm = wind ? Mth.m_14179_(ease(st / 8f), -0.4f, -2.7f) : -1.1f;
                p.rElb = wind ? -1.4f * ease(st / 8f) : -0.1f;
                p.rZ = 0.35f;
                p.lArm = -1.3f;
                p.lElb = -0.2f;
                p.twist = wind ? -0.45f : 0.35f;
                p.lean  = wind ? -0.1f : 0.25f;
                p.lLeg = -0.5f; p.rLeg = 0.4f; p.rKnee = 0.3f;
                break;
            }
            case 5: { // ACCELERATE: crouch, leap, hang in the air, slam down
                // The phases are: crouch through tick 10, airborne after tick 10 and before tick
                // 26, arms held overhead with straight legs until tick 46, then the slam.
                boolean air = t > 10f && t < 26f;
                boolean slam = t >= 46f;
                p.rArm = slam ? -0.7f : -2.95f; p.lArm = p.rArm;
                p.rElb = slam ? -0.2f : -0.5f; p.lElb = p.rElb;
                p.lean  = slam ? 0.55f : (air ? -0.2f : 0.1f);
                p.rLeg  = air ? -1.0f : (t <= 10f ? -0.5f : (slam ? -0.6f : 0f));
                p.rKnee = air ? 1.4f  : (t <= 10f ? 1.0f  : (slam ? 0.9f  : 0.1f));
                p.lLeg  = air ? 0.4f  : (t <= 10f ? -0.5f : (slam ? 0.5f  : 0f));
                p.lKnee = air ? 0.9f  : (t <= 10f ? 1.0f  : (slam ? 1.1f  : 0.1f));
                if (t <= 10f || slam) p.bob -= 2.5f; // crouch to load, sink in on impact
                break;
            }
            case 6: { // SWIFT: a sprint with the hammer trailing behind
                float run = Mth.m_14031_(age * 1.3f);
                p.rArm = 0.4f;  p.rElb = -0.2f; p.rZ = 0.35f; // hammer held out, dragging
                p.lArm = -run * 0.9f; p.lElb = -1.1f;
                p.lean = 0.55f; p.headPitch = -0.35f;
                p.rLeg = run * 1.0f;  p.lLeg = -run * 1.0f;
                p.rKnee = 0.2f + Math.max(0f, -run) * 1.4f;
                p.lKnee = 0.2f + Math.max(0f, run) * 1.4f;
                break;
            }
            case 7: { // RELEASE: arms held overhead, then slammed down
                boolean down = t >= 34f;
                // The arms stay overhead until tick 30 and come down over four ticks. The elbow,
                // lean and knee flags switch at tick 34, when the drop is complete.
                p.rArm = t < 30f ? -3.0f : Mth.m_14179_(ease((t - 30f) / 4f), -3.0f, -0.6f);
                p.lArm = p.rArm;
                p.rElb = down ? -0.2f : -0.6f; p.lElb = p.rElb;
                p.lean = down ? 0.45f : -0.2f;
                p.rLeg = -0.3f; p.lLeg = 0.3f; p.rKnee = down ? 0.7f : 0.2f;
                p.lKnee = down ? 0.7f : 0.2f;
                break;
            }
            case 8: case 11: { // AIR SLAMS — arms up, hammer overhead, quaking
                float sh = Mth.m_14031_(age * 2f) * 0.08f;
                p.rArm = -1.6f + sh; p.lArm = -1.6f - sh;
                p.rZ = 1.0f; p.lZ = -1.0f; p.rElb = -0.6f; p.lElb = -0.6f;
                p.lean = -0.3f; p.headPitch = -0.6f;
                p.rLeg = -0.25f; p.lLeg = 0.25f;
                break;
            }
            case 13: // RUNE — right arm raised
                p.rArm = -2.5f; p.rZ = 0.45f; p.rElb = -0.3f; p.headPitch = -0.3f;
                break;
            case 14: { // SWEEP: repeated wide cuts every 16 ticks
                // The cycle is shifted by one tick, so the cut covers the last six ticks of every
                // 16. For example, t = 11 gives st = 10.
                float st = (t - 1f) % 16f;
                boolean cut = st >= 10f;
                p.rArm = cut ? -1.5f : -0.9f;  p.lArm = p.rArm;
                p.rZ   = cut ? -0.5f : 0.7f;   p.lZ   = cut ? 0.5f : -0.7f;
                p.rElb = cut ? -0.2f : -1.4f;  p.lElb = p.rElb;
                p.lean = cut ? 0.55f : 0.3f;
                p.rLeg = -0.7f; p.lLeg = 0.5f; p.rKnee = 0.6f; p.lKnee = 0.5f;
                p.bob -= 1.5f;
                break;
            }
            case 15: { // DRAW: braced stance, the arms cross and then sweep open
                boolean drawn = t >= 24f;
                p.rArm = drawn ? -1.5f : -0.8f; p.rZ = drawn ? 1.1f : -0.8f;
                p.rElb = drawn ? -0.1f : -1.3f;
                p.lArm = drawn ? -0.3f : -0.8f; p.lZ = drawn ? -0.6f : 0.6f;
                p.lElb = -1.2f;
                p.twist = drawn ? 0.7f : -0.5f; p.lean = drawn ? 0.2f : 0.4f;
                p.rLeg = -0.9f; p.rKnee = 0.9f; p.lLeg = 0.6f; p.lKnee = 0.6f;
                p.bob -= 2.0f;
                break;
            }
            case 16: { // PIERCE: draw the weapon back, then drive it forward
                boolean thrust = t >= 18f && t < 28f;
                p.rArm = thrust ? -1.6f : Mth.m_14179_(ease(t / 12f), -0.4f, -1.3f);
                p.rElb = thrust ? 0.0f : -1.2f;
                p.lArm = -1.4f; p.lElb = -0.6f;
                p.lean = thrust ? 0.45f : 0.05f;
                p.twist = thrust ? 0.2f : -0.35f;
                p.rLeg = thrust ? 0.6f : 0.2f; p.lLeg = thrust ? -0.8f : -0.3f;
                p.lKnee = thrust ? 0.7f : 0.3f;
                break;
            }
            case 17: { // BREAK: both arms rise overhead, then swing down
                // The arms rise over ticks 0–14, hold until 20 and chop down by 24. Lean, knees
                // and bob switch at tick 22, mid-chop.
                p.rArm = t < 20f ? Mth.m_14179_(ease(t / 14f), -0.5f, -3.0f)
                                 : Mth.m_14179_(ease((t - 20f) / 4f), -3.0f, -0.5f);
                p.lArm = p.rArm;
                p.rElb = t < 20f ? -0.4f : -0.1f; p.lElb = p.rElb;
                p.lean = t >= 22f ? 0.6f : -0.15f;
                p.rLeg = -0.5f; p.lLeg = 0.4f;
                p.rKnee = t >= 22f ? 0.9f : 0.3f; p.lKnee = t >= 22f ? 0.6f : 0.2f;
                if (t >= 22f) p.bob -= 2.0f;
                break;
            }
            case 19: { // EVOCATION: arms sweep wide, chest flung open
                float k = ease(t / 10f);
                p.rArm = -1.55f * k; p.lArm = -1.30f * k;
                p.rZ = 1.2f * k;    p.lZ = -1.1f * k;
                p.rElb = -0.1f;     p.lElb = -0.3f;
                p.lean = 0.15f; p.rKnee = 0.5f; p.lKnee = 0.5f; p.bob -= 1.5f;
                // fast spin between ticks 14 and 74, seven whole turns so it ends where it began
                p.spin = (t > 14f && t < 74f) ? (t - 14f) * 7f * 6.2831855f / 60f : 0f;
                break;
            }
        }
        return p;
    }

    // -- render -------------------------------------------------------------

    @Override
    public void m_7392_(HerfestusMasterEntity e, float yaw, float ppt, PoseStack ps,
            MultiBufferSource buf, int packedLight) {
        float age = e.f_19797_ + ppt;
        int atk = e.attack();
        float t = e.attackTime(ppt);

        float walkPos = e.f_267362_.m_267590_(ppt);
        // Capped at 1, so the gait amplitudes never exceed their full-speed values. The leg swing,
        // for example, tops out at 0.75 rad.
        float walkSpeed = Math.min(1f, e.f_267362_.m_267711_(ppt));

        // Minimum block light of 7; sky light kept.
        int light = LightTexture.m_109885_(Math.max(LightTexture.m_109883_(packedLight), 7),
                LightTexture.m_109894_(packedLight));

        int glow = 0xF000F0; // emissive runes/eyes/fire: full bright

        this.ps = ps;
        this.vc = buf.m_6299_(RenderType.m_110458_(TEX));
        this.overlay = SkinBox.overlay(e);

        Pose p = pose(e, atk, t, age, walkPos, walkSpeed);

        ps.m_85836_();
        // feet at entity origin, turned to the body yaw
        float bodyYaw = Mth.m_14189_(ppt, e.f_20884_, e.f_20883_);
        // Body yaw is in degrees, but the evocation spin that follows is in radians, seven full
        // turns spread evenly from tick 14 to tick 74.
        ps.m_252781_(Axis.f_252436_.m_252977_(-bodyYaw));
        // spin during the evocation
        ps.m_252781_(Axis.f_252436_.m_252961_(p.spin));

        // Form 2 renders as the golem
        if (e.form() == 2) {
            golem(e, ps, buf, packedLight, light, glow, age, p);
            // golem() leaves the stack balanced, so this single pop undoes the facing push above.
            // The rune ring, model scale and humanoid parts are all skipped in this form.
            ps.m_85849_();
            super.m_7392_(e, yaw, ppt, ps, buf, packedLight);
            return;
        }

        boolean runes = e.form() >= 1;
        boolean mana  = e.form() == 3;
        // The ring is drawn before the model scale, so its radius and height are in blocks;
        // runes() applies SCALE to each slab itself.
        if (runes) runes(ps, glow, age, mana);

        ps.m_85841_(SCALE, SCALE, SCALE);
        // The bob is applied after scaling, so it is in model units. A bob of -5 at full launch
        // kneel sinks the body 1.5 units, about 0.11 blocks.
        ps.m_252880_(0f, p.bob * 0.3f, 0f); // whole-body bob

        float fl = Mth.m_14031_(age * 0.3f) * 0.5f; // slow flame flicker
        // head yaw relative to the body, clamped to a believable neck turn
        float headYaw = Mth.m_14036_(Mth.m_14177_(
                Mth.m_14189_(ppt, e.f_20886_, e.f_20885_) - bodyYaw), -50f, 50f) * 0.017453292f;

        // ---- legs ----
        for (int s = -1; s <= 1; s += 2) {
            // s = -1 is the right side throughout. Legs, arms and the weapon hand all take the r*
            // angles when x is negative.
            leg(s, s < 0 ? p.rLeg : p.lLeg, s < 0 ? p.rKnee : p.lKnee, light, glow);
        }

        // ---- pelvis <-> spine: hips + tabard ----
        ps.m_85836_();
        ps.m_252880_(0f, 19f, 0f);
        ps.m_252781_(Axis.f_252529_.m_252961_(p.lean));
        ps.m_252781_(Axis.f_252436_.m_252961_(p.twist));

        // breathing: chest swells slightly on a slow sine
        float breathe = 1f + Mth.m_14031_(age * 0.08f) * 0.012f;

        ps.m_85836_();
        ps.m_85841_(1.06f, 1f, 1.22f); // fuller waist + plated hips
        hips(light, glow, walkSpeed, p, age);
        ps.m_85849_();

        // ---- chest assembly ----
        ps.m_85836_();
        ps.m_252880_(0f, 6f, 0f);
        ps.m_85841_(breathe * 1.06f, breathe, breathe * 1.22f);
        chest(light, glow, age, runes, mana);
        ps.m_85849_();

        // draping cape
        for (int s = -1; s <= 1; s += 2) {
            ps.m_85836_();
            ps.m_252880_(s * 2.2f, 12.4f, -2.75f); // on the back
            float sway = Mth.m_14031_(age * 0.07f + s) * 0.05f;
            // Only forward lean lifts the cape, since negative lean is dropped. Speed and idle
            // sway swing it outward behind him.
            ps.m_252781_(Axis.f_252529_.m_252961_(-0.07f - walkSpeed * 0.55f - sway + Math.max(0f, p.lean) * 0.7f));
            ps.m_252781_(Axis.f_252403_.m_252961_(s * 0.03f)); // fanned cape panels
            // cloth panel with a flame-lit hem, trim band and gilt top bar
            box(CAPE,  light, -2.15f, -29f, -0.5f,  2.15f, 0, 0f);
            box(FIRE,  glow,        -2.2f, -30.2f + fl * 0.4f, -0.45f, 2.2f, -28.9f, -0.05f);
            box(TRIM,  light, -2.2f, -29.6f, -0.55f, 2.2f, -28.9f, 0.05f);
            box(GOLD,  light, -2.2f, -0.8f, -0.6f,  2.2f, 0.3f, 0.1f);
            ps.m_85849_();
        }

        // ---- arms ----
        for (int s = -1; s <= 1; s += 2) {
            arm(e, s, s < 0 ? p.rArm : p.lArm, s < 0 ? p.rZ : p.lZ,
                s < 0 ? p.rElb : p.lElb, light, glow, fl, buf, packedLight, atk, mana, p.hold);
        }

        // ---- head ----
        ps.m_85836_();
        ps.m_252880_(0f, 13.4f, 0f);
        // The model is already turned by the body yaw, so only the head's difference is applied.
        // It is wrapped, clamped to ±50° and converted with π/180: a 70° turn is drawn as 50°,
        // about 0.87 rad.
        ps.m_252781_(Axis.f_252436_.m_252961_(-headYaw)); // look where the entity looks
        ps.m_252781_(Axis.f_252529_.m_252961_(p.headPitch - p.lean * 0.6f));
        head(light, glow, age, walkSpeed, fl, runes, mana);
        ps.m_85849_();

        ps.m_85849_(); // hips
        ps.m_85849_(); // model / facing

        super.m_7392_(e, yaw, ppt, ps, buf, packedLight);
    }

    // -- MODULES — each builds its own local frame ---------------------------

    /** One leg, local frame: origin = hip joint, -Y down, +Z forward. Thigh,
     *  knee plate, greave, sabaton. */
    private void leg(int s, float legPitch, float kneeBend, int light, int glow) {
        PoseStack ps = this.ps;
        ps.m_85836_();
        ps.m_252880_(s * 2.1f, 19f, 0f);
        ps.m_252781_(Axis.f_252529_.m_252961_(legPitch));
        box(CHAIN, light, -1.8f, -9f, -1.8f, 1.8f, 0, 1.8f); // thigh chainmail
        box(STEEL_ENG, light, -2.05f, -7.6f, -1.2f, 2.05f, -1.2f, 2.1f); // thigh plate
        box(GOLD,  light, -2.1f, -7.9f, -1.25f, 2.1f, -7.5f, 2.15f); // ... its gilt under-trim
        ps.m_252880_(0f, -9f, 0f);
        ps.m_252781_(Axis.f_252529_.m_252961_(kneeBend));
        box(GOLD,  light, -1.35f, -1.1f, 1.6f, 1.35f, 1.3f, 2.45f); // gilt under knee guard
        box(STEEL, light, -0.45f, -0.4f, 2.45f, 0.45f, 0.7f, 3.2f); // protruding knee plate
        box(STEEL, light, -1.75f, -7.6f, -1.75f, 1.75f, -0.6f, 1.75f); // greave
        box(GOLD,  light, -0.3f, -7f, 1.75f, 0.3f, -1f, 2f);          // gilt shin stripe
        box(VEIN, glow, s * 1.75f, -6f, -0.3f, s * 1.9f, -2.2f, 0.3f); // glowing vein on the outer side
        ps.m_252880_(0f, -7.6f, 0f);
        box(STEEL, light, -1.85f, -2.4f, -2f, 1.85f, 0, 2.4f); // plated sabaton top
        box(STEEL, light, -1.35f, -2.4f, 2.4f, 1.35f, -1.1f, 3.5f); // sabaton toe
        box(GOLD,  light, -1.9f, -0.6f, -2.05f, 1.9f, 0, 2.45f); // gilt ankle band
        box(TRIM,  light, -1.9f, -2.45f, -2.05f, 1.9f, -2.1f, 3.55f); // sole rim
        ps.m_85849_();
    }

    /** Hip girdle and tabard panels. Y=0 at the pelvis. */
    private void hips(int light, int glow, float movement, Pose p, float age) {
        // waist base the legs hang from
        box(CHAIN, light, -3.6f, 0, -2.1f, 3.6f, 3f, 2.1f);
        // three plate tassets front and back, each with gilt bevels
        for (int i = -1; i <= 1; i++) {
            float x = i * 2.4f;
            box(STEEL, light, x - 1.2f, -3.6f, 2.1f, x + 1.2f, 1f, 2.6f);   // front
            box(GOLD,  light, x - 1.25f, -3.9f, 2.1f, x + 1.25f, -3.5f, 2.65f); // front bevel
            box(STEEL, light, x - 1.2f, -3.6f, -2.6f, x + 1.2f, 1f, -2.1f);  // back
            box(STEEL_ENG, light, x - 1.3f, -1.2f, 2.55f, x + 1.3f, 2.4f, 3f); // hip plate
            box(GOLD,  light, x - 1.35f, -1.5f, 2.55f, x + 1.35f, -1.1f, 3.05f); // strap bevel
        }
        // side plates
        for (int s = -1; s <= 1; s += 2) {
            box(STEEL, light, s * 3.6f, -3.2f, -1.9f, s * 4.2f, 1f, 1.9f);
            box(GOLD,  light, s * 3.6f, -3.5f, -1.95f, s * 4.25f, -3.1f, 1.95f);
        }

        // leg spread sways the back panel a little further
        float spread = (p.rLeg - p.lLeg) * 0.15f;
        // front panel: lifts with the forward leg
        ps.m_85836_();
        ps.m_252880_(0f, 2.6f, 3.05f);
        // Pitch from the leading leg is capped at 0.1 rad before the speed term is subtracted.
        ps.m_252781_(Axis.f_252529_.m_252961_(Math.min(0.1f, Math.min(p.rLeg, p.lLeg) * 0.7f)
                - movement * 0.05f));
        box(TABARD, light, -1.9f, -12f, -0.1f, 1.9f, 0f, 0.2f);
        ps.m_85849_();
        // back panel: lifts with the rear leg and trails with speed
        ps.m_85836_();
        ps.m_252880_(0f, 2.6f, -3.05f);
        // Pitch from the trailing leg is floored at -0.1 rad before the speed and spread terms are
        // added.
        ps.m_252781_(Axis.f_252529_.m_252961_(Math.max(-0.1f, Math.max(p.rLeg, p.lLeg) * 0.7f)
                + movement * 0.15f + spread * 0.2f));
        box(TABARD_BACK, light, -1.9f, -12f, -0.2f, 1.9f, 0f, 0.1f);
        ps.m_85849_();

        // belt, buckle and lower skirt
        box(LEATHER, light, -3.8f, 2.4f, -2.4f, 3.8f, 3.6f, 2.4f); // leather belt
        box(GOLD, light, -1.1f, 2.1f, 2.35f, 1.1f, 3.9f, 2.8f); // gilt buckle
        box(VEIN, glow, -0.5f, 2.6f, 2.75f, 0.5f, 3.4f, 2.95f); // glowing emblem
        box(CHAIN, light, -3f, 3.6f, -1.9f, 3f, 6.2f, 1.9f); // chainmail above the belt
        // three rows of plates front and back, the front ones narrowing upward
        for (int i = 0; i < 3; i++) {
            float y = 3.7f + i * 0.8f;
            // Each front row is 0.3 narrower than the one below it, giving widths of 5.8, 5.5 and
            // 5.2.
            box(STEEL, light, -2.9f + i * 0.15f, y, 1.85f, 2.9f - i * 0.15f, y + 0.7f, 2.3f);
            box(STEEL, light, -2.9f, y, -2.3f, 2.9f, y + 0.7f, -1.85f);   // rear
        }

    }

    /** Chest: breastplates, heart gem, back plate and neck guard. Y=0 at the waist. */
    private void chest(int light, int glow, float age, boolean runes, boolean mana) {
        box(CHEST, light, -4.1f, 0, -2.3f, 4.1f, 6.6f, 2.3f);
        // two tiered breastplates per side with a gilt bevel
        for (int s = -1; s <= 1; s += 2) {
            box(STEEL, light, s * 0.9f, 2f, 2.3f, s * 3.7f, 5f, 2.95f);      // breastplate
            box(STEEL, light, s * 1.2f, 2.5f, 2.95f, s * 3.3f, 4.5f, 3.3f);  // raised plate face
            box(GOLD,  light, s * 0.9f, 1.7f, 2.3f, s * 3.75f, 2.1f, 3f);   // gilt bevel, front
        }
        // pulsing heart gem at the sternum in a gilt frame, with an ember at
        // its centre; pulses faster once the runes are out
        float pulse = 1f + Mth.m_14031_(age * (runes ? 0.35f : 0.15f)) * 0.18f;
        box(GOLD,  light, -1.25f, 1.6f, 2.3f,  1.25f, 5.2f, 2.75f); // gilt heart frame
        // pulse scales the gem by ±18%. At rest it spans 1.5 × 1.8, and at the peak about 1.77 ×
        // 2.12.
        box(mana ? EYES : VEIN, glow,
                -0.75f * pulse, 3.4f - 0.9f * pulse, 2.7f, 0.75f * pulse, 3.4f + 0.9f * pulse, 3f);
        box(FIRE, glow, -0.3f, 3f, 2.95f, 0.3f, 3.8f, 3.1f);             // ember
        box(STEEL_ENG, light, -3.9f, 0.4f, -2.75f, 3.9f, 6.4f, -2.3f);   // engraved back plate
        box(STEEL, light, -2.6f, 6.4f, -2f, 2.6f, 7.6f, 2f);             // neck guard
        box(GOLD,  light, -2.75f, 6.4f, -2.15f, 2.75f, 6.9f, 2.15f);     // ... gilt rim
    }

    /** One arm, local frame: shoulder at origin, -Y hangs down. Pauldron with
     *  a flaming lion relief, upper arm, forearm and gauntlet. */
    private void arm(HerfestusMasterEntity e, int s, float armPitch, float armRoll, float elbow, int light,
            int glow, float fl, MultiBufferSource buf, int packedLight, int attack, boolean mana, float hold) {
        PoseStack ps = this.ps;
        ps.m_85836_();
        ps.m_252880_(s * 5f, 12f, 0f);
        ps.m_252781_(Axis.f_252529_.m_252961_(armPitch));
        ps.m_252781_(Axis.f_252403_.m_252961_(armRoll)); // outward slant
        ps.m_85841_(1.15f, 1f, 1.15f);

        // ---- pauldron: stacked plates with gilt rims ----
        box(STEEL_ENG, light, -s * 1f, -1.2f, -2.6f, s * 3.4f, 2.4f, 2.6f); // engraved main guard
        box(STEEL, light, -s * 0.4f, 2.4f, -2.1f, s * 2.9f, 3.4f, 2.1f); // upper plate
        box(GOLD,  light, -s * 1.05f, -1.6f, -2.65f, s * 3.45f, -1.2f, 2.65f); // guard's gilt under-rim
        box(STEEL, light, -s * 0.6f, -2.8f, -2.45f, s * 3.6f, -1.4f, 2.45f); // lower plate
        box(GOLD,  light, -s * 0.65f, -3.1f, -2.5f, s * 3.65f, -2.75f, 2.5f); // gilt lower rim
        box(STEEL, light, -s * 0.2f, -4f, -2.25f, s * 3.4f, -2.9f, 2.25f); // fringe plate
        box(GOLD, light, s * 1.7f, 3.2f, -0.55f, s * 2.7f, 5.4f, 0.55f); // lion head (relief)
        box(FIRE, glow, s * 1.9f, 5.2f, -0.35f, s * 2.5f, 7.4f + fl, 0.35f); // flaming mane
        box(GOLD, light, s * 0.2f, 3f, 0.7f, s * 1f, 5f, 1.5f); // haunch
        box(FIRE, glow, s * 0.35f, 4.8f, 0.85f, s * 0.85f, 6.4f + fl, 1.35f); // tail
        box(GOLD, light, s * 0.4f, 3.2f, -1.6f, s * 1.2f, 4.4f, -0.8f);

        // ---- upper arm <-> forearm ----
        box(CHAIN, light, -1.35f, -6.6f, -1.35f, 1.35f, 0f, 1.35f); // chainmail sleeve
        box(STEEL, light, -1.6f, -6f, -1.6f, 1.6f, -3.9f, 1.6f);    // rerebrace
        ps.m_252880_(0f, -6.5f, 0f);
        ps.m_252781_(Axis.f_252529_.m_252961_(elbow));
        box(GOLD,  light, -1.05f, -0.9f, -1.95f, 1.05f, 0.9f, -1.35f); // elbow cop
        box(STEEL, light, -1.65f, -5.2f, -1.65f, 1.65f, -0.3f, 1.65f); // vambrace
        box(VEIN,  glow, -0.3f, -4.6f, 1.65f, 0.3f, -0.9f, 1.8f);      // glowing vein, front
        // gauntlet: cuff band, mitten, gilt cuff rim and knuckles
        box(GOLD, light, -1.8f, -5.5f, -1.8f, 1.8f, -4.9f, 1.8f);      // gilt cuff band
        box(TRIM,  light, -1.45f, -7.3f, -1.5f, 1.45f, -5.2f, 1.5f);   // mitten
        box(GOLD, light, -1.5f, -6.7f, 1.1f, 1.5f, -6f, 1.6f);         // ... gilt rim
        for (int c = -1; c <= 1; c++) {
            box(GOLD, light, c * 0.9f - 0.25f, -8.0f, 0.9f, c * 0.9f + 0.25f, -7.1f, 1.6f); // knuckles
        }
        // the right hand always holds the weapon; in the mana form the left
        // hand holds a second one when weapon 1 is wielded
        boolean right = s < 0;
        // Only the left arm in form 3 with weapon 1 gets a second weapon. Outside form 3, weapon()
        // draws the hammer whatever weapon() on the entity returns.
        boolean second = !right && mana && e.weapon() == 1;
        if (right || second) {
            ps.m_85836_();
            ps.m_252880_(0f, -6.6f, 0f);
            weapon(e, ps, buf, packedLight, attack, hold);
            ps.m_85849_();
            // Drawing an item asks the same buffer source for other render types, which can end
            // the batch the old consumer wrote to. Fetching the entity consumer again keeps the
            // remaining boxes in a live buffer.
            this.vc = buf.m_6299_(RenderType.m_110458_(TEX));
        }

        ps.m_85849_();
    }

    /** Head: neck, helmed head with glowing eyes, mane with a swept-back
     *  braid, a rotating crown ring behind it, gilt brow and flame horns. */
    private void head(int light, int glow, float age, float movement, float fl, boolean runes, boolean mana) {
        PoseStack ps = this.ps;
        // neck
        box(SKIN, light, -1.1f, 0, -1.1f, 1.1f, 1.3f, 1.1f);
        box(HEAD, light, -3.1f, 1f, -3.1f, 3.1f, 7.2f, 3.1f);           // head
        SkinBox.Skin eye = mana ? VEIN : EYES;
        box(eye, glow, -1.94f, 4.1f, 3.1f, -0.39f, 4.9f, 3.2f);
        box(eye, glow, 0.39f, 4.1f, 3.1f, 1.94f, 4.9f, 3.2f);
        // mane
        box(HAIR, light, -3.4f, 6.3f, -3.45f, 3.4f, 7.9f, 2.9f); // crest
        box(HAIR, light, -3.45f, 1.6f, -3.45f, -3.1f, 6.6f, 2.6f); // side, left
        box(HAIR, light, 3.1f, 1.6f, -3.45f, 3.45f, 6.6f, 2.6f); //       right
        box(HAIR, light, -3.4f, 1f, -3.45f, 3.4f, 6.6f, -3.1f); // rear, hugging the nape
        box(HAIR, light, -3.4f, -2.5f, 1f, -2.5f, 2f, 2.4f);    // beard sides
        box(HAIR, light, 2.5f, -2.5f, 1f, 3.4f, 2f, 2.4f);
        // swept-back hair and braid off the crown; lifts with speed and sways idly
        ps.m_85836_();
        ps.m_252880_(0f, 6.4f, -3.3f);                        // rear edge of the crown
        ps.m_252781_(Axis.f_252529_.m_252961_(0.12f + movement * 0.35f + Mth.m_14031_(age * 0.09f) * 0.04f));
        box(HAIR, light, -3.3f, -9f, -1.4f, 3.3f, 1f, 0f);     // hair root
        box(HAIR, light, -2.7f, -10.8f, -1.2f, 2.7f, -8.9f, -0.1f); // tapered end
        box(BRAID, light, -0.9f, -15.5f, -1.1f, 0.9f, -10.6f, -0.3f); // braid
        box(GOLD, light, -1f, -16.1f, -1.15f, 1f, -15.3f, -0.25f); // gilt bead
        box(FIRE, glow, -0.7f, -18.2f + fl, -1f, 0.7f, -16f, -0.35f); // flame tip
        ps.m_85849_();
        // crown ring behind the head: ten alternating flames and gilt studs
        // around a gilt cross, slowly rotating
        ps.m_85836_();
        ps.m_252880_(0f, 5f, -4.6f);
        ps.m_252781_(Axis.f_252403_.m_252961_(age * 0.04f));
        for (int i = 0; i < 10; i++) {
            // Ten items at 36° spacing. Even indices are flames drawn full bright; odd ones are
            // gilt studs drawn with normal light.
            float a = i * 6.2831855f / 10f;
            float hx = Mth.m_14089_(a) * 5.2f;
            float hy = Mth.m_14031_(a) * 5.2f;
            float flicker = Mth.m_14031_(age * 0.3f + i) * 0.4f;
            box(i % 2 == 0 ? FIRE : GOLD, i % 2 == 0 ? glow : light,
                    hx - 0.55f, hy - 0.55f, -0.3f, hx + 0.55f, hy + 0.55f + flicker, 0.3f);
        }
        box(GOLD, light, -0.35f, -5.6f, -0.2f, 0.35f, 5.6f, 0.2f); // cross bars
        box(GOLD, light, -5.6f, -0.35f, -0.2f, 5.6f, 0.35f, 0.2f);
        ps.m_85849_();

        // gilt circlet with a glowing brow gem, cheek brackets and flame horns
        box(GOLD, light, -3.3f, 5.5f, -3.3f, 3.3f, 6.2f, 3.3f);
        box(GOLD, light, -0.6f, 6.2f, 3f, 0.6f, 7.6f, 3.4f);     // gem mount
        box(mana ? EYES : VEIN, glow, -0.35f, 6.4f, 3.35f, 0.35f, 7.2f, 3.55f); // brow gem
        for (int s = -1; s <= 1; s += 2) {
            box(GOLD, light, s * 1.4f, 6.2f, 3f, s * 2.2f, 7f, 3.35f);           // circlet ornament
            ps.m_85836_();
            ps.m_252880_(s * 3.3f, 6f, 0.6f);
            ps.m_252781_(Axis.f_252529_.m_252961_(-0.75f)); // horns sweep back
            ps.m_252781_(Axis.f_252403_.m_252961_(-s * 0.35f)); // canted outward
            box(GOLD, light, -0.45f, 0f, -0.45f, 0.45f, 2.6f, 0.45f); // horn
            box(FIRE, glow, -0.35f, 2.5f, -0.35f, 0.35f, 4.8f + fl, 0.35f);   // flame tip
            ps.m_85849_();
        }
    }

    /** Ring of eight rune slabs orbiting low around him (forms 1 and up). */
    private void runes(PoseStack ps, int glow, float age, boolean mana) {
        for (int i = 0; i < 8; i++) {
            ps.m_85836_();
            // Eight slabs 45° apart, each 2.3 blocks out, orbiting at 0.05 rad per tick.
            ps.m_252781_(Axis.f_252436_.m_252961_(age * 0.05f + i * (float) Math.PI / 4f));
            ps.m_252880_(0f, 0.3f + Mth.m_14031_(age * 0.1f + i) * 0.12f, 2.3f);
            ps.m_85841_(SCALE, SCALE, SCALE);
            box(mana ? VEIN : RUNE, glow, -4f, 0, 0, 4f, 8f, 0.2f);
            ps.m_85849_();
        }
    }

    /** Golem build: a hulking body with cracked armor and obsidian plates.
     *  Used for form 2 and for player golems (e is null then). */
    private void golem(HerfestusMasterEntity e, PoseStack ps, MultiBufferSource buf, int packedLight, int light,
            int glow, float age, Pose p) {
        // One golem model unit is 0.116 blocks, 1.6 times the humanoid's 0.0725.
        float g = 0.11600001f;
        ps.m_85841_(g, g, g);
        float pulse = 1f + Mth.m_14031_(age * 0.2f) * 0.15f;
        float fl = Mth.m_14031_(age * 0.3f) * 0.6f;
        float breath = Mth.m_14031_(age * 0.07f) * 0.25f;

        // ---- legs ----
        for (int s = -1; s <= 1; s += 2) {
            float legPitch = (s < 0 ? p.rLeg : p.lLeg) * 0.55f;
            // The knee bend never drops below 0.15, so the golem's legs always keep some flex.
            float kneeBend = Math.max(0.15f, (s < 0 ? p.rKnee : p.lKnee) * 0.6f + 0.15f);
            ps.m_85836_();
            ps.m_252880_(s * 4.6f, 16f, 0f);
            ps.m_252781_(Axis.f_252403_.m_252961_(s * 0.08f));
            ps.m_252781_(Axis.f_252529_.m_252961_(legPitch - 0.15f));
            box(gBody, light, -2.9f, -7.5f, -2.9f, 2.9f, 0.5f, 2.9f);
            box(gArmor, light, -3.3f, -6.8f, -1f, 3.3f, -0.6f, 3.4f);
            box(GOLD, light, -3.35f, -7.1f, -1.05f, 3.35f, -6.6f, 3.45f);
            ps.m_252880_(0f, -7.5f, 0f);
            ps.m_252781_(Axis.f_252529_.m_252961_(kneeBend));
            box(gArmor, light, -2.8f, -1.6f, 2.3f, 2.8f, 2.4f, 4.3f);
            box(gDark, light, -0.7f, -0.4f, 4.3f, 0.7f, 1.2f, 5.8f);
            box(gArmor, light, -3f, -7.4f, -3f, 3f, -1.2f, 3f);
            box(VEIN, glow, s * 3f, -6.4f, -0.5f, s * 3.15f, -2f, 0.5f);
            ps.m_252880_(0f, -7.4f, 0f);
            // foot: undo the hip and knee pitch so it stays level
            ps.m_252781_(Axis.f_252529_.m_252961_(-kneeBend - legPitch + 0.15f));
            box(gDark, light, -3.4f, -2.2f, -3.2f, 3.4f, 0.2f, 3.6f);
            box(gDark, light, -2.6f, -2.2f, 3.6f, 2.6f, -0.6f, 5.4f);
            box(GOLD, light, -3.45f, -0.4f, -3.25f, 3.45f, 0.3f, 3.65f);
            ps.m_85849_();
        }

        // ---- torso ----
        ps.m_85836_();
        ps.m_252880_(0f, 16f, 0f);
        // A fixed forward hunch of 0.28 rad is added to 60% of the pose lean.
        ps.m_252781_(Axis.f_252529_.m_252961_(p.lean * 0.6f + 0.28f));
        box(gBody, light, -5.4f, 0f, -3.6f, 5.4f, 4f, 3.6f);
        box(GOLD, light, -5.8f, 2.6f, -3.9f, 5.8f, 4.4f, 3.9f);
        box(gDark, light, -1.6f, 2.2f, 3.85f, 1.6f, 4.8f, 4.4f);
        box(VEIN, glow, -0.8f, 2.8f, 4.35f, 0.8f, 4.2f, 4.6f);
        for (int z = -1; z <= 1; z += 2) {
            box(gArmor, light, -3.2f, -5f, z * 3.7f - 0.3f, 3.2f, 2.6f, z * 3.7f + 0.3f);
            box(GOLD, light, -3.3f, -5.4f, z * 3.7f - 0.35f, 3.3f, -4.8f, z * 3.7f + 0.35f);
        }
        box(gBody, light, -5f, 4f, -3.4f, 5f, 9f, 3.4f);
        for (int i = 0; i < 3; i++) {
            box(VEIN, glow, -2.6f, 4.8f + i * 1.5f, 3.35f, 2.6f, 5.1f + i * 1.5f, 3.5f);
        }
        box(VEIN, glow, -0.15f, 4.5f, 3.35f, 0.15f, 8.8f, 3.5f);

        // chest and shoulders, breathing slightly
        ps.m_85836_();
        ps.m_252880_(0f, 8.5f, 0f);
        ps.m_85841_(1f + breath * 0.02f, 1f + breath * 0.02f, 1f + breath * 0.02f);
        box(gArmor, light, -7.6f, 0f, -4.8f, 7.6f, 9.5f, 5.2f);
        for (int s = -1; s <= 1; s += 2) {
            box(gArmor, light, s * 0.8f, 2.5f, 5.2f, s * 6.6f, 7.8f, 6.2f);
            box(GOLD, light, s * 0.8f, 2.1f, 5.2f, s * 6.7f, 2.6f, 6.3f);
        }
        box(gDark, light, -2.2f, 2.6f, 5.6f, 2.2f, 7.4f, 6.6f);
        box(VEIN, glow, -1.4f * pulse, 5f - 1.6f * pulse, 6.5f, 1.4f * pulse, 5f + 1.6f * pulse, 7f); // heart
        box(FIRE, glow, -0.6f, 4.4f, 6.95f, 0.6f, 5.6f, 7.2f);
        box(gArmor, light, -7.2f, 1f, -5.6f, 7.2f, 9f, -4.8f);
        box(GOLD, light, -4.6f, 9f, -4f, 4.6f, 10.6f, 4.4f);
        for (int s = -1; s <= 1; s += 2) {
            box(gArmor, light, s * 5.8f, 6.5f, -5.4f, s * 13.6f, 12.6f, 5.4f); // pauldron
            box(GOLD, light, s * 5.7f, 6.1f, -5.5f, s * 13.7f, 6.7f, 5.5f);
            box(gArmor, light, s * 6.4f, 3.8f, -5f, s * 13.2f, 6.4f, 5f);
            box(GOLD, light, s * 6.3f, 3.4f, -5.1f, s * 13.3f, 3.9f, 5.1f);
            box(gDark, light, s * 8.6f, 12.6f, -1.2f, s * 10.8f, 16.4f, 1.2f); // shoulder spike
            box(gDark, light, s * 9.2f, 16.4f, -0.7f, s * 10.3f, 18.2f, 0.7f);
            box(FIRE, glow, s * 9f, 18f, -0.6f, s * 10.4f, 21f + fl, 0.6f);
            box(VEIN, glow, s * 7f, 8f, 5.35f, s * 12.4f, 8.4f, 5.5f);
        }
        ps.m_85849_();

        // ---- arms ----
        for (int s = -1; s <= 1; s += 2) {
            ps.m_85836_();
            ps.m_252880_(s * 10f, 15.5f, 0f);
            // Arm swing is damped to 85% with a 0.1 forward offset. The elbow below is damped to
            // 80% with an extra 0.35 bend.
            ps.m_252781_(Axis.f_252529_.m_252961_((s < 0 ? p.rArm : p.lArm) * 0.85f - 0.1f));
            ps.m_252781_(Axis.f_252403_.m_252961_(s * 0.12f));
            box(gBody, light, -3f, -8.5f, -3f, 3f, 1f, 3f);
            box(VEIN, glow, s * 3f, -7.5f, -0.4f, s * 3.15f, -2f, 0.4f);
            ps.m_252880_(0f, -8.5f, 0f);
            ps.m_252781_(Axis.f_252529_.m_252961_((s < 0 ? p.rElb : p.lElb) * 0.8f - 0.35f));
            box(GOLD, light, -2.2f, -1.2f, -3.6f, 2.2f, 1.2f, -2.8f);
            box(gArmor, light, -3.9f, -9f, -3.9f, 3.9f, -0.4f, 3.9f);
            box(GOLD, light, -4f, -1.2f, -4f, 4f, -0.4f, 4f);
            box(GOLD, light, -4f, -9f, -4f, 4f, -8.2f, 4f);
            box(gDark, light, -3.6f, -13f, -3.6f, 3.6f, -9f, 3.6f); // fist
            box(GOLD, light, -3.7f, -12.2f, 2.6f, 3.7f, -11f, 3.8f);
            if (s < 0 && gHammer) {
                ps.m_85836_();
                ps.m_252880_(0f, -11.5f, 0f);
                // This is the same factor as in weapon(), but here it sits under the golem's 0.116
                // scale and is followed by 1.4 rather than 0.85.
                ps.m_85841_(13.793102f, 13.793102f, 13.793102f);
                ps.m_252781_(Axis.f_252529_.m_252977_(p.hold));
                if (hammerStack.m_41619_())
                    hammerStack = new ItemStack(ModHerfestus.HAMMER.get());
                ps.m_252880_(0f, 0.7f, 0f);
                ps.m_252781_(Axis.f_252436_.m_252977_(p.hold < 90f ? 0f : 90f));
                ps.m_85841_(1.4f, 1.4f, 1.4f);
                Minecraft.m_91087_().m_91291_().m_269128_(hammerStack,
                        ItemDisplayContext.NONE, packedLight, OverlayTexture.f_118083_, ps, buf,
                        e.m_9236_(), e.m_19879_());
                ps.m_85849_();
                // The hammer draw may have ended the entity batch, as in arm(), so the consumer is
                // requested again before more boxes are added.
                this.vc = buf.m_6299_(RenderType.m_110458_(TEX));
            }
            ps.m_85849_();
        }

        // ---- head ----
        ps.m_85836_();
        ps.m_252880_(0f, 18.5f, 1.4f);
        ps.m_252781_(Axis.f_252529_.m_252961_(-0.25f - p.lean * 0.3f));
        box(gArmor, light, -3.4f, 0f, -3.2f, 3.4f, 6.4f, 3.8f);
        box(gDark, light, -2.8f, 2.6f, 3.75f, 2.8f, 3.6f, 3.95f); // visor band
        box(EYES, glow, -2.3f, 2.8f, 3.9f, -0.5f, 3.4f, 4.05f);
        box(EYES, glow, 0.5f, 2.8f, 3.9f, 2.3f, 3.4f, 4.05f);
        box(GOLD, light, -3.5f, 0f, 3.6f, 3.5f, 1f, 4.3f);
        box(GOLD, light, -0.7f, 3.6f, 3.7f, 0.7f, 6.6f, 4.1f);
        box(GOLD, light, -0.8f, 6.2f, -3.4f, 0.8f, 9f, 3.4f); // crest
        box(FIRE, glow, -0.5f, 8f, -5.6f + fl * 0.3f, 0.5f, 11f + fl, 1.6f);
        for (int s = -1; s <= 1; s += 2) {
            box(gDark, light, s * 3.4f, 4f, -0.8f, s * 5f, 5.6f, 0.8f); // horn
            box(gDark, light, s * 4.4f, 5.6f, -0.6f, s * 5.4f, 8f, 0.6f);
        }
        ps.m_85849_();
        ps.m_85849_();
    }

    /**
     * A player transformed into the golem, optionally dressed in a block's
     * texture. The colossus variant is drawn 10% larger. Origin at the feet.
     */
    public void renderPlayerGolem(Player pl, float ppt, PoseStack ps,
            MultiBufferSource buf, int packedLight,
            @Nullable BlockState mat, boolean colossus) {
        float age = pl.f_19797_ + ppt;
        // Block light is floored at 4 here, against 7 for the boss. A packed block light of 2
        // renders as 4, and sky light is unchanged.
        int light = LightTexture.m_109885_(Math.max(LightTexture.m_109883_(packedLight), 4),
                LightTexture.m_109894_(packedLight));
        int glow = 0xF000F0;
        this.ps = ps;
        this.vc = buf.m_6299_(RenderType.m_110458_(TEX));
        this.overlay = SkinBox.overlay(pl);
        if (mat != null) {
            // dress the golem in the block's particle texture
            TextureAtlasSprite tex = Minecraft.m_91087_()
                    .m_91289_().m_110907_().m_110882_(mat);
            blockSkin = SkinBox.Skin.all(new SkinBox.Face(
                    tex.m_118409_(), tex.m_118411_(), tex.m_118410_(), tex.m_118412_()));
            vcBlock = null;
            // armor and body take the block texture; the dark parts stay
            gArmor = blockSkin; gBody = blockSkin;
        }
        // This must be false whenever golem() is called with a null entity, because the hammer
        // branch there reads the entity's level and id.
        gHammer = false; // player golems carry no hammer

        Pose p = new Pose(); // walk sway from the player's own gait
        float walkPos = pl.f_267362_.m_267590_(ppt);
        float sway = Mth.m_14031_(walkPos * 0.6662f) * 0.7f * Math.min(1f, pl.f_267362_.m_267711_(ppt));
        p.rLeg = sway; p.lLeg = -sway;
        p.rKnee = 0.1f + Math.max(0f, -sway);
        p.lKnee = 0.1f + Math.max(0f, sway);
        p.rArm = -sway * 0.5f; p.lArm = sway * 0.5f;
        p.rElb = -0.3f; p.lElb = -0.3f; // forearms braced forward

        // fist punches: the striking arm swings forward and rebounds
        float swing = Mth.m_14031_(pl.m_21324_(ppt) * (float) Math.PI);
        boolean offSwing = pl.f_20912_ == InteractionHand.OFF_HAND;
        if (offSwing) { p.lArm -= swing * 1.6f; p.lElb += swing * 0.4f; }
        else { p.rArm -= swing * 1.6f; p.rElb += swing * 0.4f; }
        p.lean = swing * 0.2f;
        // golem skills
        if (WeaponSkillClient.progress(pl, "golem_slam", ppt) >= 0
                || WeaponSkillClient.progress(pl, "golem_eruption", ppt) >= 0) {
            // slam / eruption: two-fist overhead slam, leaning in
            p.rArm = -2.9f; p.lArm = -2.9f; p.lean = 0.3f;
        } else if (WeaponSkillClient.progress(pl, "golem_hurl", ppt) >= 0) {
            // A branch runs only when every skill above it is inactive. A non-negative progress
            // marks a skill as active, and its pose overwrites the punch swing.
            p.rArm = -2.8f; p.rElb = -1.0f; // winding up to hurl
        } else if (WeaponSkillClient.progress(pl, "golem_rampage", ppt) >= 0) {
            p.rArm = -1.2f; p.lArm = -1.2f; p.lean = 0.6f; // charging
        } else if (WeaponSkillClient.progress(pl, "golem_shield", ppt) >= 0) {
            p.rArm = -1.5f; p.lArm = -1.5f; p.rElb = -1.4f; p.lElb = -1.4f; // arms raised as a guard
        }

        // dodge roll: tucked tumble
        float rollP = RollClient.progress(pl.m_19879_(), ppt);
        // Progress outside [0, 1) means no roll is in progress.
        boolean rolling = rollP >= 0f && rollP < 1f;
        if (rolling) {
            // fully bundled, forearms crossed in front
            p.rArm = -2.4f; p.lArm = -2.4f; p.rElb = -1.6f; p.lElb = -1.6f;
            p.rLeg = -1.4f; p.lLeg = -1.4f; p.rKnee = 1.8f; p.lKnee = 1.8f;
            p.lean = 0.6f;
        }
        // walk bob: lowest between steps
        float stride = Math.abs(Mth.m_14089_(walkPos * 0.6662f));

        ps.m_85836_();
        if (rolling) {
            // one full turn about the horizontal axis perpendicular to the
            // roll direction, lifted at mid-roll
            float[] dv = RollClient.direction(pl.m_19879_());
            // The floor keeps the division defined when the direction vector is zero.
            float al = Math.max(0.001f, Mth.m_14116_(dv[0] * dv[0] + dv[1] * dv[1]));
            // Reading dv as x then z, the axis (z, 0, -x) is the horizontal perpendicular of the
            // roll direction. A roll along +x turns about -z.
            float ax = dv[1] / al, az = -dv[0] / al;
            float lift = Mth.m_14031_(rollP * (float) Math.PI) * 0.6f;
            // The turn pivots 1.3 blocks up, lifted by up to 0.6 at mid-roll. It is applied before
            // the body yaw, so the axis follows world orientation.
            ps.m_252880_(0f, 1.3f + lift, 0f);
            ps.m_252781_(new Quaternionf().rotationAxis(
                    -rollP * 6.2831855f, ax, 0, az));
            ps.m_252880_(0f, -1.3f, 0f);
        } else {
            // This offset is applied before the golem scale, so it is in blocks. At full speed the
            // body sinks up to 0.09 between steps.
            ps.m_252880_(0f, -(1f - stride) * 0.09f * Math.min(1f, pl.f_267362_.m_267711_(ppt)), 0f);
        }
        float bodyYaw = Mth.m_14189_(ppt, pl.f_20884_, pl.f_20883_);
        ps.m_252781_(Axis.f_252436_.m_252977_(-bodyYaw));
        if (!rolling) ps.m_252781_(Axis.f_252403_.m_252961_(Mth.m_14031_(walkPos * 0.6662f) * 0.05f * Math.min(1f, pl.f_267362_.m_267711_(ppt)))); // side-to-side sway
        // Combined with golem()'s 0.116, one golem unit becomes 0.0742 blocks, or 0.0817 for the
        // colossus.
        float giant = 0.64f * (colossus ? 1.1f : 1f); // +10% for the colossus
        ps.m_85841_(giant, giant, giant);
        if (blockSkin != null) vc = buf.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_));
        golem(null, ps, buf, packedLight, light, glow, age, p);
        ps.m_85849_();
        // The renderer instance is shared with the boss, so everything set above is put back here.
        // Without this, the next boss frame would use the block texture and carry no hammer.
        gArmor = CRACKED; gBody = MUSCLE; gHammer = true; blockSkin = null; vcBlock = null; // restore the boss materials
    }

    /** Held weapon: the forge hammer, or in form 3 the selected weapon. */
    private void weapon(HerfestusMasterEntity e, PoseStack ps, MultiBufferSource buf,
            int light, int attack, float hold) {
        int w = e.form() == 3 ? e.weapon() : 0;
        // nothing in hand during the ram and the launch windup
        if (attack == 1 || (attack == 2 && e.attackTime(0f) < 20f)) return;
        ps.m_85836_();
        // 13.793102 is 1 / SCALE (1 / 0.0725), so the item starts at block size before its own
        // size factor is applied.
        ps.m_85841_(13.793102f, 13.793102f, 13.793102f);
        ps.m_252781_(Axis.f_252529_.m_252977_(w == 0 ? hold : 90f));
        if (w == 0) {
            // The stack is built on first use and then reused for every frame.
            if (hammerStack.m_41619_())
                hammerStack = new ItemStack(ModHerfestus.HAMMER.get());
            ps.m_252880_(0f, 0.7f, 0f);
            // The hammer yaws 90° only when its pitch is at least 90°. The idle carry at 25° keeps
            // yaw 0.
            ps.m_252781_(Axis.f_252436_.m_252977_(hold < 90f ? 0f : 90f));
            ps.m_85841_(0.85f, 0.85f, 0.85f);
            Minecraft.m_91087_().m_91291_().m_269128_(hammerStack,
                    ItemDisplayContext.NONE, light,
                    OverlayTexture.f_118083_, ps, buf,
                    e.m_9236_(), e.m_19879_());
        } else {
            ps.m_252880_(0f, 0.75f, 0f);
            ps.m_252781_(Axis.f_252436_.m_252977_(90f));
            ps.m_252781_(Axis.f_252403_.m_252977_(45f));
            ps.m_85841_(2.1f, 2.1f, 2.1f);
            Minecraft.m_91087_().m_91291_().m_269128_(
                    HerfestusMasterEntity.weaponStack(w),
                    ItemDisplayContext.NONE, light,
                    OverlayTexture.f_118083_, ps, buf,
                    e.m_9236_(), e.m_19879_());
        }
        ps.m_85849_();
    }

    /** Custom boss bar for the Herfestus fight (client only). */
    @Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
    public static final class ShieldBar {
        /** Shield hit points shown under the golem bar. */
        private static final float SHIELD_HP = 1000f;

        private ShieldBar() {}

        @SubscribeEvent
        public static void onBossBar(CustomizeGuiOverlayEvent.BossEventProgress event) {
            Component name = event.getBossEvent().m_18861_();
            // Bars whose name is not a translatable key cannot be matched and are left to the
            // default drawing.
            if (!(name.m_214077_() instanceof TranslatableContents t)) return;
            String key = t.m_237508_();
            boolean golem = "entity.ralsania.herfestus_master_golem".equals(key);
            if (!golem && !"entity.ralsania.herfestus_master".equals(key)) {
                // the separate shield bar is hidden; its value is drawn under the golem bar
                if ("bar.ralsania.herfestus_shield".equals(key)) {
                    // The shield bar is cancelled with a zero increment, so it also takes no
                    // vertical space in the bar stack.
                    event.setCanceled(true);
                    event.setIncrement(0);
                }
                return;
            }
            // Both Herfestus keys replace the default bar. The golem bar shows health fixed at one
            // third and the event's progress as the shield. The other bar shows progress as
            // health.
            event.setCanceled(true);
            GuiGraphics g = event.getGuiGraphics();
            Minecraft mc = Minecraft.m_91087_();
            // y is moved 3 down to leave room for the title drawn 10 above the bar.
            final int w = 182, x = event.getX(), y = event.getY() + 3, h = 8;
            float prog = Mth.m_14036_(event.getBossEvent().m_142717_(), 0f, 1f);
            // while the golem stands, the health bar shows one third left
            float hp = golem ? 1f / 3f : prog;
            // Milliseconds wrapped every 100 s keep the float between 0 and 100 seconds, where
            // frame-to-frame steps stay precise.
            float time = (System.currentTimeMillis() % 100000L) / 1000f;
            Component nm = Component.m_237115_(
                    "entity.ralsania.herfestus_master");
            g.m_280614_(mc.f_91062_, nm, x + w / 2 - mc.f_91062_.m_92852_(nm) / 2, y - 10, 0xFFFFC860, true);

            // layered frame: dark casing, gilt rim, dark inner background
            g.m_280509_(x - 3, y - 2, x + w + 3, y + h + 2, 0xFF0C0608);
            g.m_280509_(x - 2, y - 1, x + w + 2, y + h + 1, 0xFFB07A2A);
            g.m_280509_(x - 1, y, x + w + 1, y + h, 0xFF1A0E0C);
            // end caps on both sides
            for (int s = 0; s < 2; s++) {
                int cx = s == 0 ? x - 5 : x + w + 3;
                g.m_280509_(cx, y - 1, cx + 2, y + h + 1, 0xFFE0B050);
                g.m_280509_(cx + (s == 0 ? -1 : 2), y + 2, cx + (s == 0 ? 0 : 3), y + h - 2, 0xFFFFE090);
            }

            // lava fill: red -> orange-gold gradient with a moving wave and sparks
            int fillW = (int) (w * hp);
            for (int i = 0; i < fillW; i++) {
                // k uses the full width, so a column's colour depends on its position, not on how
                // full the bar is. The left end stays the reddest.
                float k = (float) i / w;
                float wave = 0.5f + 0.5f * Mth.m_14031_(i * 0.25f - time * 6f);
                // Red runs from 200 to 255 across the bar. Green runs from 40 to 150, plus up to
                // 30 from the wave.
                int r = 200 + (int) (55 * k);
                int gr = 40 + (int) (110 * k) + (int) (30 * wave);
                int col = 0xFF000000 | Math.min(255, r) << 16 | Math.min(255, gr) << 8 | 0x14;
                g.m_280509_(x + i, y, x + i + 1, y + h, col);
                // A spark lights every 23rd column and drifts 30 columns per second.
                if ((i + (int) (time * 30f)) % 23 == 0) g.m_280509_(x + i, y + 1, x + i + 1, y + h - 1, 0xFFFFF0A0);
            }
            if (fillW > 0) {
                // top highlight + dark bottom rim + bright leading edge
                g.m_280509_(x, y, x + fillW, y + 1, 0x90FFFFC0);
                g.m_280509_(x, y + h - 1, x + fillW, y + h, 0x80300800);
                g.m_280509_(x + fillW - 1, y, x + fillW, y + h, 0xFFFFF4C0);
            }
            // dividers at 1/3 and 2/3
            for (int i = 1; i <= 2; i++) {
                // With integer division, the dividers fall at 182 × 1 / 3 = 60 and 182 × 2 / 3 =
                // 121.
                int mx = x + w * i / 3;
                g.m_280509_(mx, y - 2, mx + 1, y + h + 2, 0xFFFFE090);
                g.m_280509_(mx - 1, y - 3, mx + 2, y - 2, 0xFFFFE090);
            }

            if (golem) {
                // golem shield drawn as a brick strip over the bar
                int brickW = (int) (w * prog);
                for (int i = 0; i < brickW; i += 16) {
                    int seg = Math.min(16, brickW - i);
                    g.m_280163_(BRICKS, x + i, y, 0f, 4f, seg, h, 16, 16);
                }
                // The orange edge is drawn only while the shield is partly filled.
                if (brickW > 0 && brickW < w) g.m_280509_(x + brickW - 1, y, x + brickW + 1, y + h, 0xFFFF7A20);
                g.m_280509_(x, y, x + brickW, y + 1, 0x60FFD090); // highlight
                // The shield value is progress × 1000, so 0.5 shows as 500.
                Component sh = Component
                        .m_237115_("bar.ralsania.herfestus_shield").m_130946_(" " + (int) (prog * SHIELD_HP));
                g.m_280614_(mc.f_91062_, sh, x + w / 2 - mc.f_91062_.m_92852_(sh) / 2, y + h + 3, 0xFFE0A060, true);
            } else {
                // health readout out of 3000
                String num = (int) Math.ceil(prog * 3000) + " / 3000";
                // The readout rounds up, so a sliver of health never shows 0. Progress 0.0001
                // reads 1 / 3000, and 0.5 reads 1500 / 3000.
                g.m_280056_(mc.f_91062_, num, x + w - mc.f_91062_.m_92895_(num), y + h + 3, 0xFFCCA070, true);
            }
            // The extra 14 pixels below this bar make room for the text drawn under it.
            event.setIncrement(event.getIncrement() + 14);
        }
    }
}
