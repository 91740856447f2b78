/*
 * Draws the jonk mob from boxes each frame, plus two block-cube projectiles, and registers all
 * three renderers on the client. For the mob, m_7392_ first builds a Pose of limb angles from walk
 * phase, sleep state and the attack code. It then passes the pose through smooth(), which blends
 * it with a per-entity copy kept in the static SMOOTH map, and layers punch and roll on top
 * without smoothing. The result drives a nested PoseStack hierarchy: scale, optional tumble, body
 * yaw, legs, torso, necklace, arms with held items, head and jaw, and last any held block. Face
 * tiles, coats and skins are built once as statics and shared by every entity.
 */
package com.ralsania.client;

import com.ralsania.jonkey.JonkeyEntity;
import com.ralsania.jonkey.ModJonkey;
import com.ralsania.jonkey.RollingBoulderEntity;
import com.ralsania.jonkey.ThrownBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;

/**
 * Subscribed on the mod bus for the client side only, so registerJonkeyRenderers runs when
 * renderers are registered; the class is also itself the renderer for JonkeyEntity.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class JonkeyRenderer extends EntityRenderer<JonkeyEntity> {
    /**
     * Returned by m_5478_ and used for every body RenderType requested in m_7392_.
     */
    private static final ResourceLocation TEX = new ResourceLocation("ralsania", "textures/entity/jonkey.png");

    public JonkeyRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // Set to 1.1 here; RollingRenderer sets 1.0 and BoulderRenderer keeps the inherited value.
        f_114477_ = 1.1f;
    }

    @SubscribeEvent
    public static void registerJonkeyRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each of the three ModJonkey entity types is paired with its own renderer constructor
        // reference.
        event.registerEntityRenderer(ModJonkey.JONKEY.get(), JonkeyRenderer::new);
        event.registerEntityRenderer(ModJonkey.BOULDER.get(), BoulderRenderer::new);
        event.registerEntityRenderer(ModJonkey.ROLLING_BOULDER.get(), RollingRenderer::new);
    }

    @Override
    public ResourceLocation m_5478_(JonkeyEntity e) {
        return TEX;
    }

    // ===== the jonk — a chunky broad-shouldered gorilla beast, body angled forward
    // at ~41° so the back edge of the torso geometry IS the quad-walk body line.
    // Two colour variants share geometry: black and silver.
    private static final SkinBox.Face F_FUR   = SkinBox.tile(0, 8);
    /**
     * F_DARK is the bottom face of every fur and shag skin in both coats and the whole belly, so
     * undersides look the same on either variant.
     */
    private static final SkinBox.Face F_DARK  = SkinBox.tile(1, 8);
    /**
     * F_SILVER replaces each of F_FUR, F_SHAG, F_SADDLE, F_SCAR and F_CREST when a Coat is built
     * with silver true.
     */
    private static final SkinBox.Face F_SILVER = SkinBox.tile(2, 8);
    private static final SkinBox.Face F_SKIN  = SkinBox.tile(3, 8);
    private static final SkinBox.Face F_CHEST = SkinBox.tile(4, 8);
    private static final SkinBox.Face F_EYE   = SkinBox.tile(5, 8);
    private static final SkinBox.Face F_SHUT  = SkinBox.tile(6, 8);
    private static final SkinBox.Face F_MOUTH = SkinBox.tile(7, 8);
    private static final SkinBox.Face F_FIST  = SkinBox.tile(8, 8);
    private static final SkinBox.Face F_EYE_RED = SkinBox.tile(9, 8);
    private static final SkinBox.Face F_FACE  = SkinBox.tile(10, 8);
    private static final SkinBox.Face F_MUZZLE = SkinBox.tile(11, 8);
    private static final SkinBox.Face F_TEETH = SkinBox.tile(12, 8);
    private static final SkinBox.Face F_SADDLE = SkinBox.tile(13, 8);
    private static final SkinBox.Face F_SHAG  = SkinBox.tile(14, 8);
    private static final SkinBox.Face F_SOLE  = SkinBox.tile(15, 8);
    private static final SkinBox.Face F_CREST = SkinBox.tile(16, 8);
    private static final SkinBox.Face F_SCAR  = SkinBox.tile(17, 8);
    private static final SkinBox.Face F_EAR   = SkinBox.tile(18, 8);

    /** One full coat palette — every part pre-dressed in this beast's fur. */
    private static final class Coat {
        /**
         * The black coat uses distinct saddle, scar and crest tiles while the silver coat
         * collapses them all to F_SILVER, keeping only the F_DARK undersides and the F_FACE front
         * of the head.
         */
        final SkinBox.Skin fur, shag, back, hump, scar, head, crest;
        Coat(boolean silver) {
            SkinBox.Face f = silver ? F_SILVER : F_FUR;
            SkinBox.Face sh = silver ? F_SILVER : F_SHAG;
            fur   = SkinBox.Skin.all(f).bottom(F_DARK);
            shag  = SkinBox.Skin.all(sh).bottom(F_DARK);
            back  = SkinBox.Skin.all(f).back(silver ? F_SILVER : F_SADDLE)
                    .top(silver ? F_SILVER : F_SADDLE).bottom(F_DARK);
            hump  = SkinBox.Skin.all(f).top(silver ? F_SILVER : F_SADDLE)
                    .back(silver ? F_SILVER : F_SADDLE);
            // scar is used only for the left shoulder box.
            scar  = SkinBox.Skin.all(sh).top(silver ? F_SILVER : F_SCAR)
                    .front(silver ? F_SILVER : F_SCAR).bottom(F_DARK);
            head  = SkinBox.Skin.all(f).front(F_FACE).top(silver ? F_SILVER : F_CREST);
            crest = SkinBox.Skin.all(silver ? F_SILVER : F_CREST);
        }
    }
    /**
     * Both coats are built once at class load; m_7392_ picks one per frame from e.silver, so
     * switching variant needs no rebuild.
     */
    private static final Coat BLACK  = new Coat(false);
    private static final Coat SILVER = new Coat(true);

    /**
     * Skins from here down are shared by both coats, so skin-coloured parts, eyes and teeth do not
     * change with the variant.
     */
    private static final SkinBox.Skin CHEST = SkinBox.Skin.all(F_SKIN).front(F_CHEST);
    private static final SkinBox.Skin BELLY = SkinBox.Skin.all(F_DARK);
    private static final SkinBox.Skin SKIN  = SkinBox.Skin.all(F_SKIN);
    // closed knuckle fist: sole underneath, skin on top
    private static final SkinBox.Skin FIST  = SkinBox.Skin.all(F_FIST).bottom(F_SOLE).top(F_SKIN);
    private static final SkinBox.Skin FOOT  = SkinBox.Skin.all(F_SKIN).bottom(F_SOLE).front(F_FIST);
    private static final SkinBox.Skin MUZZLE = SkinBox.Skin.all(F_SKIN).front(F_MUZZLE);
    private static final SkinBox.Skin BROW  = SkinBox.Skin.all(F_SKIN).top(F_FUR);
    private static final SkinBox.Skin TEETH = SkinBox.Skin.all(F_TEETH);
    private static final SkinBox.Skin JAW   = SkinBox.Skin.all(F_SKIN).top(F_MOUTH);
    private static final SkinBox.Skin EAR   = new SkinBox.Skin(F_EAR, F_SKIN, F_SKIN, F_SKIN, F_SKIN);
    /**
     * The three eye skins differ only in their front face; the head code picks shut over red over
     * normal.
     */
    private static final SkinBox.Skin EYE   = SkinBox.Skin.all(F_SKIN).front(F_EYE);
    private static final SkinBox.Skin EYE_RED = SkinBox.Skin.all(F_SKIN).front(F_EYE_RED);
    private static final SkinBox.Skin EYE_SHUT = SkinBox.Skin.all(F_SKIN).front(F_SHUT);

    /** Overall model scale. */
    private static final float SCALE = 0.86f;

    /**
     * Passes x through m_14036_ with bounds 0 and 1, then applies the smoothstep polynomial
     * x*x*(3-2x): 0 stays 0, 1 stays 1, 0.25 gives 0.15625 and 0.5 gives 0.5, so pose blends start
     * and stop gently.
     */
    private static float ease(float x) {
        x = Mth.m_14036_(x, 0f, 1f);
        return x * x * (3 - 2 * x);
    }

    /** Low-passed pose state per entity — the body eases at ~0.6/tick toward this
     *  frame's pose, softening every move transition. */
    private static final Map<Integer, float[]> SMOOTH = new HashMap<>();

    /**
     * Each stored array holds the 14 pose values in the order listed in now, plus an extra slot at
     * index 14 holding the age at which it was last written.
     */
    private static void smooth(JonkeyEntity e, Pose p, float age) {
        float[] s = SMOOTH.get(e.m_19879_());
        float[] now = {p.lean, p.hipY, p.rArmX, p.rArmZ, p.lArmX, p.lArmZ, p.rElb, p.lElb,
            p.rLegX, p.lLegX, p.headX, p.headY, p.mouth, p.roll};
        // Starts fresh, copying the target pose unchanged, for an unseen entity id, when age has
        // gone backwards, or when more than 10 ticks have passed since the last write, so a stale
        // pose is not blended in.
        if (s == null || age < s[now.length] || age - s[now.length] > 10) {
            s = new float[now.length + 1];
            System.arraycopy(now, 0, s, 0, now.length);
        } else {
            // k grows with the time since the last frame: a 1-tick gap gives 0.6 and a half-tick
            // gap 0.3; with 0 and 1 passed as bounds, gaps of about 1.67 ticks or more jump
            // straight to the target.
            float k = Mth.m_14036_((age - s[now.length]) * 0.6f, 0f, 1f);
            for (int i = 0; i < now.length; i++) s[i] = Mth.m_14179_(k, s[i], now[i]);
        }
        // The stamp is written only after blending because the branch above reads the previous
        // one.
        s[now.length] = age;
        SMOOTH.put(e.m_19879_(), s);
        // Pruning runs only once the map exceeds 64 entries: any id other than the current
        // entity's for which the level's m_6815_ returns null is dropped, so departed entities
        // keep their entry until then.
        if (SMOOTH.size() > 64) SMOOTH.keySet().removeIf(id -> id != e.m_19879_()
            && e.m_9236_().m_6815_(id) == null);
        // The smoothed values are written back into p, so the punch and roll steps start from the
        // smoothed pose; bob and yaw are not in the array and pass through unsmoothed.
        p.lean = s[0]; p.hipY = s[1]; p.rArmX = s[2]; p.rArmZ = s[3]; p.lArmX = s[4]; p.lArmZ = s[5];
        p.rElb = s[6]; p.lElb = s[7]; p.rLegX = s[8]; p.lLegX = s[9]; p.headX = s[10];
        p.headY = s[11]; p.mouth = s[12]; p.roll = s[13];
    }

    /**
     * Mutable pose built fresh in each m_7392_ call; the defaults give the idle forward-slung
     * stance that the attack branches override.
     */
    private static final class Pose {
        float lean = 0.72f;    // torso tilt past horizontal, toward the walk direction
        float hipY = 1f;       // rump height of the forward-slung body
        /**
         * yaw is an extra body twist on top of the entity's body yaw; bob lifts the whole model.
         */
        float yaw;
        float rArmX, rArmZ, lArmX, lArmZ, rElb, lElb, rLegX, lLegX, headX, headY, mouth, roll, bob;
    }

    /**
     * Every ps push below has a matching pop; the two final pops close the torso and scale pushes
     * in reverse order.
     */
    @Override
    public void m_7392_(JonkeyEntity e, float yaw, float partial, PoseStack ps, MultiBufferSource buf, int light) {
        // age is in ticks with the partial tick added, so every age-driven idle motion below
        // advances between ticks as well.
        float age = e.f_19797_ + partial;
        int atk = e.attack();
        float t = e.attackTime(partial);
        float walk = e.f_267362_.m_267590_(partial);
        // speed is capped at 1, so gait amplitudes never exceed their written factors; at speed 0
        // the walk swing, elbow bend, yaw and bob all vanish while the headY sway gets its full
        // 0.18 factor.
        float speed = Math.min(1f, e.f_267362_.m_267711_(partial));
        // Fetched here but fetched again each time another render type has been requested from
        // buf, so the box calls must use the current vc.
        VertexConsumer vc = buf.m_6299_(RenderType.m_110458_(TEX));
        int ov = SkinBox.overlay(e);
        Coat coat = e.silver ? SILVER : BLACK;

        Pose p = new Pose();
        // quadruped gait: each arm swings together with the opposite leg
        float ph = walk * 0.55f;
        float sw = Mth.m_14031_(ph) * 0.6f * speed;
        p.rArmX = -p.lean + sw;
        p.lArmX = -p.lean - sw;          // arms are the front limbs
        // Each elbow bends only in its own half of the cycle, taking the positive part of the
        // oppositely signed m_14031_ term, up to 0.35 extra at full speed.
        p.rElb = -0.1f - Math.max(0f, -Mth.m_14031_(ph)) * 0.35f * speed;
        p.lElb = -0.1f - Math.max(0f, Mth.m_14031_(ph)) * 0.35f * speed;
        p.rLegX = -sw;
        p.lLegX = sw;
        p.yaw = Mth.m_14031_(ph) * 0.06f * speed;
        p.bob = Math.abs(Mth.m_14089_(ph)) * 0.07f * speed;
        p.headX = -p.lean * 0.85f + Mth.m_14031_(age * 0.05f) * 0.04f;   // sniffing, level
        p.headY = Mth.m_14031_(age * 0.021f) * 0.18f * (1f - speed);
        p.mouth = 0.06f;
        float breathe = Mth.m_14031_(age * 0.08f) * 0.025f;

        // Sleep takes precedence over every attack pose in this chain, but the carry and anguish
        // block below still runs afterwards if atk is 8, 9 or 10.
        if (e.asleep()) {
            p.roll = 1.4922565f;       // slumped onto hip and shoulder
            p.lean = 0.3f;
            p.rArmX = -1.2f; p.lArmX = -0.9f; p.rElb = -1.2f; p.lElb = -0.5f;
            p.rLegX = -0.9f; p.lLegX = -0.6f;
            p.headX = 0.2f; p.headY = 0f; p.mouth = 0.12f + Mth.m_14031_(age * 0.09f) * 0.06f;
            breathe = Mth.m_14031_(age * 0.09f) * 0.05f;
        } else if (atk == 1 || atk == 7) {
            // JONK: heave onto the rump, drum both knuckle fists on the belly, bellow
            float k = ease(t / 10f);
            p.lean = Mth.m_14179_(k, 0.72f, -0.08f);   // upright-ish
            float beat = Mth.m_14031_(t * 1.05f);
            p.rArmX = Mth.m_14179_(k, -0.7f, -1.25f) - Math.max(0f, beat) * 0.45f;
            p.lArmX = Mth.m_14179_(k, -0.7f, -1.25f) - Math.max(0f, -beat) * 0.45f;
            p.rElb = Mth.m_14179_(k, -0.1f, -1.35f) + Math.max(0f, beat) * 0.35f;  // fists to dead centre
            p.lElb = Mth.m_14179_(k, -0.1f, -1.35f) + Math.max(0f, -beat) * 0.35f;
            p.rArmZ = 0.5f * k; p.lArmZ = -0.5f * k;   // knuckles apart, pectorals pushed out
            p.rLegX = 0f; p.lLegX = 0f;
            p.hipY = Mth.m_14179_(k, 1f, 1.12f);
            // The head tilt starts after tick 12 and stays; the mouth is fully open only for t
            // between 12 and 36.
            p.headX = t > 12f ? -0.55f : 0f; p.headY = 0f;
            p.mouth = t > 12f && t < 36f ? 1f : 0.25f;
        } else if (atk == 2) {
            // CHARGE: rear up on the hind legs, then WHUMP forward onto the knuckles
            if (t < 18f) {
                float k = ease(t / 10f);
                p.lean = Mth.m_14179_(k, 0.72f, -0.2f);
                p.rArmX = p.lArmX = Mth.m_14179_(k, -0.7f, -2.95f);
                p.rElb = p.lElb = Mth.m_14179_(k, -0.1f, -0.6f);
                p.rArmZ = -0.25f * k; p.lArmZ = 0.25f * k;
                p.headX = -0.35f; p.mouth = 0.7f;
                p.hipY = 1.1f;
            } else {
                float k = ease((t - 18f) / 3f);
                p.lean = Mth.m_14179_(k, -0.2f, 1.05f);
                p.rArmX = p.lArmX = Mth.m_14179_(k, -2.95f, -0.75f);   // looming knuckle knockers
                p.rElb = p.lElb = Mth.m_14179_(k, -0.6f, 0f);
                p.rArmZ = -0.25f * (1f - k); p.lArmZ = 0.25f * (1f - k);
                p.headX = -0.75f;
                // From t = 30 the mouth closes over 10 ticks: t = 35 gives 1 - ease(0.5) = 0.5.
                p.mouth = 1f - ease((t - 30f) / 10f);
                p.hipY = Mth.m_14179_(k, 1.1f, 0.9f);
            }
            p.headY = 0f;
            // hind legs crouched then launching — the up-rear quad stance
            p.rLegX = 0.35f; p.lLegX = -0.35f;
        } else if (atk == 3) {
            // ROAR: upright, chest out, jaws yawned wide
            float k = ease(t / 12f);
            // Below t = 22 the roar builds with k, full at t = 12; past 22 the pose switches
            // abruptly to the yelling values, which smoothing then softens.
            boolean yell = t > 22f;
            p.lean = yell ? 0.45f : Mth.m_14179_(k, 0.72f, 0.15f);
            p.rArmX = p.lArmX = Mth.m_14179_(k, -0.7f, 0.55f);
            p.rElb = p.lElb = -0.35f * k;
            p.rArmZ = 0.55f * k; p.lArmZ = -0.55f * k;   // elbows flared, chest presented
            p.headX = yell ? 0.25f + Mth.m_14031_(age * 2.2f) * 0.04f : Mth.m_14179_(k, -0.5f, -0.85f);
            p.headY = 0f;
            p.mouth = yell ? 1f : 0.35f * k;
            breathe = yell ? 0.02f : 0.07f * k;   // sucked-in chest while yelling
        } else if (atk == 4) {
            // TANTRUM: pounding the ground with both fists
            float g = Mth.m_14031_(age * 0.9f);
            p.lean = 1.05f;
            p.rArmX = -1.1f + g * 0.95f; p.lArmX = -1.1f + g * 0.95f;
            p.rElb = p.lElb = -0.15f - Math.max(0f, g) * 0.6f;
            p.rLegX = -g * 0.8f; p.lLegX = -g * 0.8f;
            p.bob = Math.abs(g) * 0.25f;
            p.headX = -0.9f; p.headY = 0f; p.mouth = 0.6f;
        } else if (atk == 5 || (atk == 9 && e.held() != null)) {
            // DROP: rear up, then hurl the boulder down — stance past 12t, toss 12-15t
            float k = atk == 5 ? ease(t / 8f) : 1f;
            // Only atk 5 past tick 12 throws; f finishes the downward swing by t = 15.
            boolean thrown = atk == 5 && t > 12f;
            float f = thrown ? ease((t - 12f) / 3f) : 0f;
            p.lean = thrown ? Mth.m_14179_(f, -0.25f, 0.55f) : Mth.m_14179_(k, 0.72f, -0.25f);
            p.rArmX = thrown ? Mth.m_14179_(f, -3f, -1.2f) : Mth.m_14179_(k, -0.7f, -3f);
            p.lArmX = p.rArmX;
            p.rElb = thrown ? 0f : -0.7f * k; p.lElb = p.rElb;
            p.rArmZ = thrown ? 0f : -0.12f * k; p.lArmZ = thrown ? 0f : 0.12f * k;
            p.headX = thrown ? -0.5f : -0.15f; p.headY = 0f;
            p.mouth = thrown ? 1f : 0.5f;
            p.hipY = thrown ? 1f : Mth.m_14179_(k, 1f, 1.1f);
        } else if (atk == 6) {
            // VOID PULSE: a slow wind-up over 18t, then a spin with arms thrown wide
            p.lean = 0.2f;
            // Before t = 18 the body winds back toward -0.5; after it the yaw grows 0.7 per tick
            // without bound, so t = 28 gives 7, a little over one full turn.
            p.yaw = t > 18f ? (t - 18f) * 0.7f : -0.5f * ease(t / 18f);
            p.rArmX = p.lArmX = -0.15f; p.rElb = p.lElb = 0f;
            // Arms spread to 1.5 over the wind-up and stay there; lArmZ mirrors the value.
            p.rArmZ = t > 18f ? 1.5f : 1.5f * ease(t / 18f);
            p.lArmZ = -p.rArmZ;
            p.headX = -0.2f; p.headY = 0f; p.mouth = 0.7f;
            p.hipY = 1.08f;
        }

        // Runs after the chain above, so for atk 9 it overwrites the DROP stance except for the
        // left arm while a block is held; atk 8 and blockless atk 9 swing the left arm freely.
        if (atk == 8 || atk == 9) {
            // CARRY: right hand raised over the head, slow walk
            p.lean = 0f;
            p.rArmX = -3.1f; p.rArmZ = 0.1f; p.rElb = 0f;
            if (atk == 8 || e.held() == null) {
                p.lArmX = Mth.m_14031_(age * 0.15f) * 0.3f; p.lArmZ = -0.25f; p.lElb = -0.4f;
            }
            p.rLegX = Mth.m_14031_(age * 0.15f) * 0.25f; p.lLegX = -p.rLegX;
            p.headX = 0.25f; p.headY = Mth.m_14031_(age * 0.05f) * 0.4f;
            p.hipY = 1f;
        } else if (atk == 10) {
            // ANGUISH: thrashing upright agony; past 12t he curls in on himself, weeping
            if (t < 12) {
                p.lean = -0.3f;
                // Both arms take opposite signs of the same m_14031_(age) term, so they thrash in
                // opposite phase.
                p.rArmX = -2.4f + Mth.m_14031_(age) * 0.6f;
                p.lArmX = -2.4f - Mth.m_14031_(age) * 0.6f;
                p.rElb = p.lElb = -0.5f;
                p.mouth = 1f;
            } else {
                p.lean = 0.15f + Mth.m_14031_(age * 0.2f) * 0.08f;
                p.rArmX = -2.3f; p.rElb = -1.9f;       // wiping a weeping eye
                p.rArmZ = 0.3f + Mth.m_14031_(age * 0.6f) * 0.08f;
                p.lArmX = -0.4f; p.lArmZ = -0.5f; p.lElb = -0.2f;
                p.rLegX = -1.5f; p.lLegX = -1.5f;
                p.hipY = 0.45f;                        // curled low on the ground
                p.headX = Mth.m_14031_(age * 0.25f) * 0.2f;
                p.headY = Mth.m_14031_(age * 0.17f) * 0.3f;
                p.mouth = 0.3f;                        // whimpering
            }
        }

        // low-pass the pose toward the previous frame's
        smooth(e, p, age);

        // punch: the striking arm swings forward, the body twists into the blow
        if (e.punch > 0f && e.roll < 0f) {
            float f = e.punch;
            // sw2 uses the square root of f, so the swing rises quickly early in the punch; the
            // elbow term is multiplied by (1 - f) and is zero at f = 1.
            float sw2 = Mth.m_14031_(Mth.m_14116_(f) * Mth.PI);
            float armX = -p.lean - 0.4f - 1.5f * sw2;
            float elb = -1.3f * Mth.m_14031_(f * Mth.PI) * (1f - f);
            if (e.punchLeft) { p.lArmX = armX; p.lElb = elb; p.lArmZ = -0.15f * sw2; }
            else { p.rArmX = armX; p.rElb = elb; p.rArmZ = 0.15f * sw2; }
            p.yaw += (e.punchLeft ? -0.35f : 0.35f) * sw2;
            p.lean += 0.15f * sw2;
            p.mouth = Math.max(p.mouth, 0.5f * sw2);
        }
        // roll: tuck into a ball while tumbling
        float rollAngle = 0f;
        if (e.roll >= 0f) {
            // The m_14031_ argument stops growing at PI once roll reaches 0.8; rollAngle is
            // ease(roll) times a full turn, so roll 0.5 gives half a turn.
            float tuck = Mth.m_14031_(Math.min(1f, e.roll * 1.25f) * Mth.PI);
            p.lean = Mth.m_14179_(tuck, p.lean, 1.25f);
            p.rArmX = Mth.m_14179_(tuck, p.rArmX, -2.3f);
            p.lArmX = Mth.m_14179_(tuck, p.lArmX, -2.3f);
            p.rElb = Mth.m_14179_(tuck, p.rElb, -1.7f);
            p.lElb = Mth.m_14179_(tuck, p.lElb, -1.7f);
            p.rArmZ = 0f; p.lArmZ = 0f;
            p.rLegX = Mth.m_14179_(tuck, p.rLegX, -1.5f);
            p.lLegX = Mth.m_14179_(tuck, p.lLegX, -1.5f);
            p.headX = Mth.m_14179_(tuck, p.headX, -1f);
            rollAngle = ease(e.roll) * (float) (Math.PI * 2);
        }
        // Body boxes use lit, rebuilt with its m_109883_ part floored at 3; held items and the
        // held block still receive the raw light.
        int lit = LightTexture.m_109885_(Math.max(LightTexture.m_109883_(light), 3), LightTexture.m_109894_(light));

        ps.m_85836_();
        // Scale is pushed first, so every offset below is in unscaled model units.
        ps.m_85841_(SCALE, SCALE, SCALE);
        float bodyYaw = Mth.m_14189_(partial, e.f_20884_, e.f_20883_);
        // Applied before the body yaw, so the tumble axis follows the world-space roll direction
        // rather than the way the body faces.
        if (rollAngle != 0f) {
            // tumble about the horizontal perpendicular to the roll direction,
            // pivoting at y 1.1
            float len = Mth.m_14116_(e.rollX * e.rollX + e.rollZ * e.rollZ);
            // For a near-zero roll vector the axis falls back to dx = 0, dz = 1, giving (1, 0, 0);
            // otherwise (dz, 0, -dx) has a zero dot product with (dx, 0, dz), so it is horizontal
            // and perpendicular to travel.
            float dx = len < 0.001f ? 0f : e.rollX / len;
            float dz = len < 0.001f ? 1f : e.rollZ / len;
            ps.m_252880_(0f, 1.1f, 0f);
            ps.m_252781_(new Quaternionf().rotateAxis(rollAngle, dz, 0f, -dx));
            ps.m_252880_(0f, -1.1f, 0f);
        }
        ps.m_252781_(Axis.f_252436_.m_252977_(-bodyYaw));
        if (p.yaw != 0f) ps.m_252781_(Axis.f_252436_.m_252961_(p.yaw));
        if (p.roll != 0f) {
            // sideways slump pivots at the hips (model y≈0.95)
            ps.m_252880_(0f, 0.95f, 0f);
            ps.m_252781_(Axis.f_252403_.m_252961_(p.roll));
            // Translating back by -0.95 plus a small age-driven term makes the slumped body rise
            // and fall slightly.
            ps.m_252880_(0f, -0.95f + Mth.m_14031_(age * 0.05f) * 0.03f, 0f);
        }
        ps.m_252880_(0f, p.bob, 0f);

        // legs: upright shanks hinged at the hips
        for (int s = -1; s <= 1; s += 2) {
            ps.m_85836_();
            ps.m_252880_(s * 0.46f, p.hipY, -0.12f);
            ps.m_252781_(Axis.f_252529_.m_252961_(s < 0 ? p.rLegX : p.lLegX));
            SkinBox.box(ps, vc, coat.fur, lit, ov, -0.36f, -0.55f, -0.36f, 0.36f, 0.12f, 0.36f);
            SkinBox.box(ps, vc, coat.shag, lit, ov, -0.31f, -0.98f, -0.30f, 0.31f, -0.50f, 0.30f);
            // foot: sole down, toes reaching forward
            SkinBox.box(ps, vc, FOOT, lit, ov, -0.33f, -1.06f, -0.32f, 0.33f, -0.86f, 0.52f);
            ps.m_85849_();
        }

        // torso: forward-slung barrel — rump low, shoulder hump high at his back
        ps.m_85836_();
        // The rump box is drawn before the lean rotation, so it stays level while the chest and
        // back above it tilt.
        ps.m_252880_(0f, p.hipY, 0f);
        SkinBox.box(ps, vc, coat.fur, lit, ov, -0.74f, -0.20f, -0.52f, 0.74f, 0.38f, 0.50f); // rump
        ps.m_252781_(Axis.f_252529_.m_252961_(p.lean));
        // b scales only the x extents and the front z of the chest boxes: a breathe of 0.025
        // widens the 0.78 half-width to about 0.80.
        float b = 1f + breathe;   // the chest swells and sinks with the frame's breath
        SkinBox.box(ps, vc, coat.back, lit, ov, -0.78f * b, 0f, -0.54f, 0.78f * b, 0.85f, 0.52f * b);
        SkinBox.box(ps, vc, BELLY, lit, ov, -0.60f * b, 0.05f, 0.50f * b, 0.60f * b, 0.80f, 0.58f * b);
        SkinBox.box(ps, vc, coat.back, lit, ov, -0.98f * b, 0.75f, -0.62f, 0.98f * b, 1.62f, 0.60f * b); // upper back
        SkinBox.box(ps, vc, CHEST, lit, ov, -0.72f * b, 0.88f, 0.58f * b, 0.72f * b, 1.50f, 0.68f * b);  // pec shelf
        SkinBox.box(ps, vc, coat.hump, lit, ov, -0.66f, 1.45f, -0.55f, 0.66f, 1.95f, 0.36f);  // shoulder hump
        SkinBox.box(ps, vc, coat.hump, lit, ov, -0.40f, 1.85f, -0.42f, 0.40f, 2.08f, 0.12f);

        // Drawn inside the torso transform so it tilts with the lean, and passed the same b so it
        // sits on the swollen chest front.
        if (e.necklace) {
            necklace(ps, buf, lit, b);
            vc = buf.m_6299_(RenderType.m_110458_(TEX));   // re-acquire after the necklace's RT
        }

        // arms: shoulders at the top sides; a held item is drawn at the fist
        for (int s = -1; s <= 1; s += 2) {
            boolean right = s < 0;
            ps.m_85836_();
            ps.m_252880_(s * 0.96f, 1.42f, 0.08f);
            ps.m_252781_(Axis.f_252529_.m_252961_(right ? p.rArmX : p.lArmX));
            ps.m_252781_(Axis.f_252403_.m_252961_(right ? p.rArmZ : p.lArmZ));
            SkinBox.box(ps, vc, right ? coat.shag : coat.scar, lit, ov,
                -0.40f, -0.40f, -0.38f, 0.40f, 0.32f, 0.40f);     // heavy shoulder
            SkinBox.box(ps, vc, coat.shag, lit, ov, -0.29f, -0.90f, -0.29f, 0.29f, -0.18f, 0.29f);
            // The elbow pivot is 0.84 below the shoulder and its rotation nests inside the
            // shoulder's, so elbow angles are relative to the upper arm.
            ps.m_252880_(0f, -0.84f, 0f);
            ps.m_252781_(Axis.f_252529_.m_252961_(right ? p.rElb : p.lElb));
            SkinBox.box(ps, vc, coat.shag, lit, ov, -0.35f, -0.88f, -0.34f, 0.35f, 0.06f, 0.36f); // forearm
            SkinBox.box(ps, vc, coat.shag, lit, ov, -0.39f, -0.66f, -0.38f, 0.39f, -0.22f, 0.20f); // knuckle-walker cuff
            SkinBox.box(ps, vc, FIST, lit, ov, -0.38f, -1.24f, -0.32f, 0.38f, -0.84f, 0.40f); // knuckles to the ground

            ItemStack inHand = right ? e.heldRight : e.heldLeft;
            // Items are skipped when m_41619_() reports true; otherwise they are drawn at the
            // fist, turned -90 degrees and enlarged 1.6 times, with the unmodified light.
            if (!inHand.m_41619_()) {
                ps.m_85836_();
                ps.m_252880_(0f, -1.04f, 0.12f);
                ps.m_252781_(Axis.f_252529_.m_252977_(-90f));
                ps.m_85841_(1.6f, 1.6f, 1.6f);
                Minecraft.m_91087_().m_91291_().m_269128_(inHand,
                    right ? ItemDisplayContext.THIRD_PERSON_RIGHT_HAND : ItemDisplayContext.THIRD_PERSON_LEFT_HAND,
                    light, OverlayTexture.f_118083_, ps, buf, e.m_9236_(), 0);
                vc = buf.m_6299_(RenderType.m_110458_(TEX));   // re-acquire after the foreign RT
                ps.m_85849_();
            }
            ps.m_85849_();
        }

        // head: sunk into the hump (little visible neck), jutting forward
        ps.m_85836_();
        // The head sits in the leaned torso frame, so the idle headX of -0.85 lean cancels most of
        // the tilt, leaving a net 0.15 lean plus the sniffing term.
        ps.m_252880_(0f, 1.58f, 0.46f);
        ps.m_252781_(Axis.f_252529_.m_252961_(p.headX));
        ps.m_252781_(Axis.f_252436_.m_252961_(p.headY));
        SkinBox.box(ps, vc, coat.head, lit, ov, -0.42f, -0.12f, -0.36f, 0.42f, 0.70f, 0.44f);
        SkinBox.box(ps, vc, coat.crest, lit, ov, -0.20f, 0.66f, -0.34f, 0.20f, 0.98f, 0.22f); // sagittal crest
        SkinBox.box(ps, vc, coat.crest, lit, ov, -0.10f, 0.94f, -0.28f, 0.10f, 1.10f, 0.04f);
        SkinBox.box(ps, vc, BROW, lit, ov, -0.46f, 0.44f, 0.38f, 0.46f, 0.60f, 0.58f);
        SkinBox.box(ps, vc, EAR, lit, ov, -0.50f, 0.22f, -0.06f, 0.50f, 0.46f, 0.12f);
        // During anguish past tick 12 the eyes alternate in 10-tick spans: age 0 to 9 shut, 10 to
        // 19 open, 20 to 29 shut.
        boolean shut = e.asleep() || (atk == 10 && t > 12f && ((int) age / 10) % 2 == 0);
        // Red eyes are drawn with 0xF000F0 in place of lit; shut eyes are never red.
        boolean red = e.angry() && !shut;
        for (int s = -1; s <= 1; s += 2) {
            SkinBox.box(ps, vc, shut ? EYE_SHUT : (red ? EYE_RED : EYE),
                red ? 0xF000F0 : lit, ov, s * 0.20f - 0.11f, 0.30f, 0.43f, s * 0.20f + 0.11f, 0.44f, 0.46f);
        }
        // muzzle + fixed upper lip, jaw hinged beneath for the opened mouth
        SkinBox.box(ps, vc, MUZZLE, lit, ov, -0.34f, -0.02f, 0.42f, 0.34f, 0.34f, 0.74f);
        // Teeth appear only when mouth exceeds 0.15, so the idle 0.06 hides them and the JONK
        // resting 0.25 shows them.
        if (p.mouth > 0.15f) SkinBox.box(ps, vc, TEETH, lit, ov, -0.29f, -0.12f, 0.50f, 0.29f, -0.01f, 0.71f);
        ps.m_85836_();
        ps.m_252880_(0f, -0.02f, 0.44f);
        // The jaw hinges at the muzzle's lower front; mouth 1 opens it by 0.75.
        ps.m_252781_(Axis.f_252529_.m_252961_(p.mouth * 0.75f));
        SkinBox.box(ps, vc, JAW, lit, ov, -0.30f, -0.26f, -0.04f, 0.30f, -0.02f, 0.28f);
        if (p.mouth > 0.15f) SkinBox.box(ps, vc, TEETH, lit, ov, -0.26f, -0.03f, 0.08f, 0.26f, 0.06f, 0.26f);
        ps.m_85849_();
        ps.m_85849_();

        // DROP / CARRY: the held block drawn above his raised fists
        BlockState held = e.held();
        // Still inside the torso transform, so the block follows the scale and lean; during DROP
        // it disappears after tick 12, when the throw begins.
        if (held != null && ((atk == 5 && t <= 12f) || atk == 9)) {
            ps.m_85836_();
            ps.m_252880_(0f, 3.05f, 0.2f);
            VoidMobRenderers.box(ps, buf, held, light, -0.7f, -0.7f, -0.7f, 0.7f, 0.7f, 0.7f);
            ps.m_85849_();
        }
        ps.m_85849_();   // torso
        ps.m_85849_();   // scale
        // Called after all pops, outside the model's transforms, with the original light.
        super.m_7392_(e, yaw, partial, ps, buf, light);
    }

    /** Bead necklace with a pendant; the centre stone is drawn full-bright. */
    private static void necklace(PoseStack ps, MultiBufferSource buf, int light, float b) {
        // Uses SolarGearRenderer's WHITE texture and box, whose coordinates are 16 times the model
        // units: 20.80 and 22.72 are 1.30 and 1.42 units.
        VertexConsumer c = buf.m_6299_(RenderType.m_110458_(SolarGearRenderer.WHITE));
        float z = 0.69f * b;
        for (int i = -5; i <= 5; i++) {
            // Eleven beads hang in a V: i = 0 sits lowest at y = 1.58 - 5 * 0.085 = 1.155, and i =
            // ±5 sit at y 1.58, x ±0.525 * b.
            float x = i * 0.105f * b, y = 1.58f - (5 - Math.abs(i)) * 0.085f;
            SolarGearRenderer.box(c, ps, (x - 0.035f) * 16, (y - 0.035f) * 16, z * 16,
                (x + 0.035f) * 16, (y + 0.035f) * 16, (z + 0.05f) * 16, 0x6E482C, light);
        }
        for (int s = -1; s <= 1; s += 2) {   // clasp pieces at the neck
            float x = s * 0.30f * b;
            SolarGearRenderer.box(c, ps, (x - 0.035f) * 16, 20.80f, z * 16,
                (x + 0.035f) * 16, 22.72f, (z + 0.06f) * 16, 0xECE4CE, light);
        }
        // The pendant stacks three boxes, each starting a little further forward in z so the inner
        // ones show in front; only the innermost passes 0xF000F0 as its light.
        SolarGearRenderer.box(c, ps, -2.56f, 14.72f, z * 16, 2.56f, 18.24f, (z + 0.07f) * 16, 0x28221E, light);
        SolarGearRenderer.box(c, ps, -1.92f, 15.20f, (z + 0.02f) * 16, 1.92f, 17.76f, (z + 0.09f) * 16, 0x6E7464, light);
        SolarGearRenderer.box(c, ps, -0.96f, 16.00f, (z + 0.04f) * 16, 0.80f, 17.28f, (z + 0.10f) * 16, 0x8CF064, 0xF000F0);
    }

    /** Rolling boulder: the cube tumbling along its travel axis. */
    public static class RollingRenderer extends EntityRenderer<RollingBoulderEntity> {
        public RollingRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
            f_114477_ = 1.0f;
        }

        @Override
        public ResourceLocation m_5478_(RollingBoulderEntity e) {
            return TextureAtlas.f_118259_;
        }

        @Override
        public void m_7392_(RollingBoulderEntity e, float yaw, float partial, PoseStack ps,
                            MultiBufferSource buf, int light) {
            // s is half the block size; lifting by s rests the cube's base on the entity position
            // before it turns by -m_146908_() and spins between spinO and spin by partial.
            float s = e.size() / 2f;
            ps.m_85836_();
            ps.m_252880_(0f, s, 0f);
            ps.m_252781_(Axis.f_252436_.m_252977_(-e.m_146908_()));
            ps.m_252781_(Axis.f_252529_.m_252977_(
                Mth.m_14179_(partial, e.spinO, e.spin)));
            VoidMobRenderers.box(ps, buf, e.block(), light, -s, -s, -s, s, s, s);
            ps.m_85849_();
            super.m_7392_(e, yaw, partial, ps, buf, light);
        }
    }

    /** Thrown boulder: a block cube tumbling, sliding along the arc. */
    public static class BoulderRenderer extends EntityRenderer<ThrownBlockEntity> {
        public BoulderRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public ResourceLocation m_5478_(ThrownBlockEntity e) {
            return TextureAtlas.f_118259_;
        }

        @Override
        public void m_7392_(ThrownBlockEntity e, float yaw, float partial, PoseStack ps,
                            MultiBufferSource buf, int light) {
            // The cube is drawn at e.at(e.progress(partial)) offset from the interpolated entity
            // position me, so it follows the computed arc rather than where the entity itself
            // sits.
            Vec3 p = e.at(e.progress(partial));
            Vec3 me = e.m_20318_(partial);
            ps.m_85836_();
            ps.m_85837_(p.f_82479_ - me.f_82479_, p.f_82480_ - me.f_82480_, p.f_82481_ - me.f_82481_);
            // Spin grows 15 per tick about one axis and 0.7 of that about the other, giving an
            // uneven tumble.
            float spin = (e.f_19797_ + partial) * 15f;
            ps.m_252781_(Axis.f_252529_.m_252977_(spin));
            ps.m_252781_(Axis.f_252403_.m_252977_(spin * 0.7f));
            float s = e.size() / 2f;
            VoidMobRenderers.box(ps, buf, e.block(), light, -s, -s, -s, s, s, s);
            ps.m_85849_();
            // a trail of block particles as it goes
            if (e.m_9236_().f_46441_.m_188503_(2) == 0) {
                e.m_9236_().m_7106_(
                    new BlockParticleOption(ParticleTypes.f_123794_, e.block()),
                    p.f_82479_, p.f_82480_, p.f_82481_, 0, -0.05, 0);
            }
            super.m_7392_(e, yaw, partial, ps, buf, light);
        }
    }
}
