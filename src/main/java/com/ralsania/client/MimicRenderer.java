/*
 * Draws the mimic mob from hand-built boxes. While unrevealed it draws only a copy of its disguise
 * entity, cached per entity id and kept in step with the mimic's position, rotation and walk.
 * During the first five reveal ticks that copy jitters and swells while the box model grows in.
 * renderMimic stores the vertex consumer, pose stack, light, hurt level and shadow flag in fields,
 * pose() computes sixteen joint values, and model() stacks the boxes from them, so box and glow
 * only work after those fields are set for the current draw. The shadow subclass is drawn 1.35
 * times larger with recoloured boxes.
 */
package com.ralsania.client;

import com.ralsania.entity.mob.MimicEntity;
import com.ralsania.shadow.ShadowMimicEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class MimicRenderer extends EntityRenderer<MimicEntity> {

    @Override
    public ResourceLocation m_5478_(MimicEntity entity) {
        return SolarGearRenderer.WHITE;
    }

    public MimicRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.6F;
    }

    private static final int GLASS = 0x1A2030, GLASS2 = 0x26304A, EDGE = 0xA8C8D8;
    private static final int MIRROR = 0xCFE6F0, CRACK = 0x3A4A5A, MOUTH = 0x2A0A14, TEETH = 0xF0F4F8;
    private static final int EYE = 0x9FF6FF, BLADE = 0xB8E8F4;

    /**
     * Disguise copies keyed by mimic entity id, static so every renderer instance shares one map;
     * an entry is replaced when the disguise type changes, and pruning only happens once the map
     * holds more than 64 entries.
     */
    private static final Map<Integer, Entity> DUMMIES = new HashMap<>();
    /**
     * Per-draw state written by renderMimic and read by box, glow, at, rx and rz; shadow is set
     * earlier, in the render method, so tint can check it.
     */
    private VertexConsumer vc;
    private PoseStack ps;
    private int light;
    private float hurt;
    private boolean shadow;

    /**
     * Returns the mimic's disguise copy, or null when there is no disguise type or the type can't
     * create an entity in the mimic's level. The copy takes both the current and previous position
     * and rotation so that partial-tick interpolation matches the mimic, plus its tick count and
     * ground flag.
     */
    private static Entity dummy(MimicEntity m) {
        EntityType<?> type = m.disguise();
        if (type == null) return null;
        Entity d = DUMMIES.get(m.m_19879_());
        if (d == null || d.m_6095_() != type) {
            d = type.m_20615_(m.m_9236_());
            if (d == null) return null;
            DUMMIES.put(m.m_19879_(), d);
        }
        // Once more than 64 copies exist, ids whose entity can no longer be found in this mimic's
        // level are dropped.
        if (DUMMIES.size() > 64) DUMMIES.keySet().removeIf(id -> m.m_9236_().m_6815_(id) == null);
        d.m_6034_(m.m_20185_(), m.m_20186_(), m.m_20189_());
        d.f_19854_ = m.f_19854_;
        d.f_19855_ = m.f_19855_;
        d.f_19856_ = m.f_19856_;
        d.m_146922_(m.m_146908_());
        d.f_19859_ = m.f_19859_;
        d.m_146926_(m.m_146909_());
        d.f_19860_ = m.f_19860_;
        // Compared before overwriting so the walk animation below advances once per game tick, not
        // once per rendered frame.
        boolean newTick = d.f_19797_ != m.f_19797_;
        d.f_19797_ = m.f_19797_;
        d.m_6853_(m.m_20096_());
        if (d instanceof LivingEntity l) {
            l.f_20883_ = m.f_20883_;
            l.f_20884_ = m.f_20884_;
            l.f_20885_ = m.f_20885_;
            l.f_20886_ = m.f_20886_;
            l.f_20916_ = m.f_20916_;
            // Feeds the mimic's walk speed into the copy with factor 1.0, so the copy's limbs
            // follow the mimic's gait.
            if (newTick) l.f_267362_.m_267566_(m.f_267362_.m_267731_(), 1.0F);
        }
        return d;
    }

    @Override
    public void m_7392_(MimicEntity e, float yaw, float partial, PoseStack pose, MultiBufferSource buffer, int packedLight) {
        if (e.m_20145_()) return;
        shadow = e instanceof ShadowMimicEntity;
        // The shadow variant is scaled inside a pushed pose so the 1.35 scale can't leak into
        // later rendering.
        if (shadow) {
            pose.m_85836_();
            pose.m_85841_(1.35F, 1.35F, 1.35F);
            renderMimic(e, yaw, partial, pose, buffer, packedLight);
            pose.m_85849_();
            return;
        }
        renderMimic(e, yaw, partial, pose, buffer, packedLight);
    }

    private void renderMimic(MimicEntity e, float yaw, float partial, PoseStack pose, MultiBufferSource buffer, int packedLight) {
        int atk = e.attack();
        float t = e.attackTime(partial);

        // REVEAL attacks last REVEAL_TICKS; revealing covers that window and also drives the
        // grow-in scale further down.
        boolean revealing = atk == MimicEntity.REVEAL && t < MimicEntity.REVEAL_TICKS;
        // The disguise copy is shown while unrevealed, and also during the first 5 reveal ticks,
        // when it overlaps the growing box model.
        if (!e.revealed() || (revealing && t < 5.0F)) {
            Entity d = dummy(e);
            if (d != null) {
                pose.m_85836_();
                if (revealing) {
                    // k rises from 0 to 1 over ticks 0 to 5; at t = 2.5 the copy is 1.125 wide and
                    // 1.2 tall and shakes by up to 0.03.
                    float k = t / 5.0F;
                    pose.m_252880_(Mth.m_14031_(t * 9.0F) * 0.06F * k, 0.0F, Mth.m_14089_(t * 7.0F) * 0.06F * k);
                    pose.m_85841_(1.0F + 0.25F * k, 1.0F + 0.40F * k, 1.0F + 0.25F * k);
                }
                Minecraft.m_91087_().m_91290_().m_114382_(d).m_7392_(d, yaw, partial, pose, buffer, packedLight);
                pose.m_85849_();
            }
            // Still disguised: the box model is skipped and only the base pass runs.
            if (!e.revealed()) {
                super.m_7392_(e, yaw, partial, pose, buffer, packedLight);
                return;
            }
        }

        vc = buffer.m_6299_(RenderType.m_110458_(SolarGearRenderer.WHITE));
        ps = pose;
        light = packedLight;
        // Dividing f_20916_ by 10 gives hurt, which tint uses to redden the boxes.
        this.hurt = e.f_20916_ > 0 ? e.f_20916_ / 10.0F : 0.0F;

        float age = e.f_19797_ + partial;
        float[] p = pose(e, partial, atk, t, age);

        pose.m_85836_();
        // Turns the model to the body yaw interpolated from f_20884_ to f_20883_.
        pose.m_252781_(Axis.f_252436_.m_252977_(-Mth.m_14189_(partial, e.f_20884_, e.f_20883_)));

        if (revealing) {
            // Grow-in runs from tick 5 to 19: g is clamped progress, smoothed by g*g*(3-2g),
            // mapping scale from 0.35 to 1 with a 5% wobble that fades as g reaches 1. At t = 12,
            // g = 0.5 and the base scale is 0.675; before tick 5 it stays 0.35.
            float g = Mth.m_14036_((t - 5.0F) / 14.0F, 0.0F, 1.0F);
            float s = Mth.m_14179_(g * g * (3.0F - 2.0F * g), 0.35F, 1.0F)
                    * (1.0F + 0.05F * Mth.m_14031_(t * 2.6F) * (1.0F - g));
            pose.m_85841_(s, s, s);
        }
        if (e.f_20919_ > 0) {
            // Death tilt eases in over 20 ticks up to -80 degrees about X; at f_20919_ = 10 and
            // partial 0, d = 0.5 and the tilt is -20 degrees.
            float d = Math.min(1.0F, (e.f_20919_ + partial) / 20.0F);
            pose.m_252781_(Axis.f_252529_.m_252977_(-d * d * 80.0F));
        }

        model(p, age);
        pose.m_85849_();

        super.m_7392_(e, yaw, partial, pose, buffer, packedLight);
    }

    private static float lerp(float k, float a, float b) {
        return a + (b - a) * k;
    }

    /**
     * Builds target angles for 16 joint slots, lets AnimSpring.step move toward them with the
     * attack's omega and zeta, then adds walk swing and a periodic head twitch. Slots as model
     * reads them: 0 torso height, 1 torso pitch, 2 torso roll, 3/4 head pitch and roll, 5 chest
     * opening, 6/7 arm pitch, 8/9 arm roll, 10/11 forearm pitch, 12/13 upper leg pitch, 14/15
     * lower leg pitch; the first slot of each pair is the +x side.
     */
    private float[] pose(MimicEntity e, float partial, int atk, float t, float age) {
        float[] tg = new float[16];
        tg[0] = 20;  tg[1] = 12;                       // torso
        tg[3] = -8;  tg[4] = 12 * Mth.m_14031_(age * 0.05F);
        tg[5] = 0.08F;                                 // chest-vent cracked open
        tg[6] = -12; tg[7] = -12; tg[8] = 10; tg[9] = 10; tg[10] = -20; tg[11] = -20;
        float omega = 0.45F, zeta = 0.6F;

        // Each listed attack overrides targets by attack time t; any other attack value keeps the
        // idle targets above.
        switch (atk) {
            case MimicEntity.SLASH -> {
                omega = 0.80F; zeta = 0.50F;           // cock back
                if (t < 12) {
                    tg[6] = -170; tg[7] = -170; tg[8] = -20; tg[9] = -20; tg[10] = -40; tg[11] = -40;
                    tg[1] = -6; tg[5] = 0.60F;
                } else if (t < 18) {                   // STRIKE
                    tg[6] = 25; tg[7] = 25; tg[8] = -35; tg[9] = -35; tg[10] = 0; tg[11] = 0;
                    tg[1] = 34; tg[5] = 0.90F;
                }
            }
            case MimicEntity.LEAP -> {
                omega = 0.70F;                         // arm-shield hunch
                if (t < 16) {
                    tg[0] = 13; tg[1] = 40;
                    tg[12] = -70; tg[13] = -70; tg[14] = 80; tg[15] = 80;
                    tg[6] = 40; tg[7] = 40;
                    tg[5] = 0.40F;
                } else {                               // IMPALE
                    tg[1] = 30; tg[6] = -110; tg[7] = -110;
                    tg[12] = -40; tg[13] = 10; tg[14] = 50; tg[15] = 20;
                    tg[5] = 1.0F;
                }
            }
            case MimicEntity.GLIDE -> {
                omega = 0.70F;                         // gnashing bite
                tg[1] = t < 14 ? 30 : 45;
                tg[6] = 55; tg[7] = 55; tg[8] = 25; tg[9] = 25; tg[10] = 0; tg[11] = 0;
                tg[3] = -30;
                tg[5] = t < 14 ? 0.30F : 0.80F;
            }
            case MimicEntity.REVEAL -> {
                omega = 0.70F;                         // reveal
                tg[1] = -12; tg[3] = -45;
                tg[5] = 1.0F;
                tg[6] = -70; tg[7] = -70; tg[8] = 75; tg[9] = 75; tg[10] = -10; tg[11] = -10;
            }
        }
        // Cloned so the additive walk and twitch offsets below don't write into the array step
        // returned.
        float[] c = AnimSpring.step(e.m_19879_(), 12, tg, age, omega, zeta).clone();

        float walk = e.f_267362_.m_267590_(partial);
        // amt is walk speed times 1.5 capped at 1, so every walk offset fades to zero when
        // standing still.
        float amt = Math.min(1.0F, e.f_267362_.m_267711_(partial) * 1.5F);
        float g = walk * 0.62F, s = Mth.m_14031_(g);
        // Upper legs swing up to 42 degrees in opposite phase; each lower leg bends only during
        // its own half of the cosine cycle.
        c[12] += s * 42 * amt;        c[13] -= s * 42 * amt;
        c[14] += Math.max(0, Mth.m_14089_(g)) * 55 * amt;
        c[15] += Math.max(0, -Mth.m_14089_(g)) * 55 * amt;

        // Only with no attack do the arms swing and the torso lean, so attack poses aren't
        // disturbed by walking.
        if (atk == MimicEntity.NONE) {
            c[1] += 16 * amt;
            c[3] -= 10 * amt;
            c[6] += 30 * amt - s * 30 * amt; c[7] += 30 * amt + s * 30 * amt;
            c[10] -= 25 * amt; c[11] -= 25 * amt;
        }
        // Torso bob ranges from -0.8 to +0.8 times amt and peaks twice per stride because of the
        // absolute cosine.
        c[0] += Math.abs(Mth.m_14089_(g)) * 1.6F * amt - 0.8F * amt;
        c[2] += s * 5 * amt;
        c[4] += s * 4 * amt;

        // Head twitch for 3 ticks in every 90, phase-shifted by entity id so mimics don't twitch
        // together; roll is 0 at cyc 0 and about 21.7 degrees at cyc 1 and 2.
        int cyc = ((int) (age + e.m_19879_() * 7)) % 90;
        if (cyc < 3) c[4] += 25 * Mth.m_14031_(cyc / 3.0F * Mth.f_14181_);
        return c;
    }

    /**
     * Shadow recolour dims red and green and lifts blue, capped at 255; GLASS 0x1A2030 becomes red
     * 40, green 14, blue 68.
     */
    private static int shade(int rgb) {
        int r = ((rgb >> 16) & 0xFF) * 2 / 5 + 30;
        int g = ((rgb >> 8) & 0xFF) / 4 + 6;
        int b = (rgb & 0xFF) * 3 / 5 + 40;
        return (Math.min(255, r) << 16) | (Math.min(255, g) << 8) | Math.min(255, b);
    }

    /**
     * Applies the shadow recolour first, then blends toward 255, 60, 60 by hurt times 0.5, so with
     * f_20916_ at 10 each channel moves halfway.
     */
    private int tint(int rgb) {
        if (shadow) rgb = shade(rgb);
        if (hurt <= 0) return rgb;
        int r = (int) Mth.m_14179_(hurt * 0.5F, (rgb >> 16) & 0xFF, 255);
        int g = (int) Mth.m_14179_(hurt * 0.5F, (rgb >> 8) & 0xFF, 60);
        int b = (int) Mth.m_14179_(hurt * 0.5F, rgb & 0xFF, 60);
        return (r << 16) | (g << 8) | b;
    }

    private void box(float x0, float y0, float z0, float x1, float y1, float z1, int rgb) {
        SolarGearRenderer.box(vc, ps, x0, y0, z0, x1, y1, z1, tint(rgb), light);
    }

    /**
     * Glow boxes ignore the entity's light and use a fixed packed light value; the shadow variant
     * swaps every glow colour for one violet.
     */
    private void glow(float x0, float y0, float z0, float x1, float y1, float z1, int rgb) {
        SolarGearRenderer.box(vc, ps, x0, y0, z0, x1, y1, z1, shadow ? 0xC050FF : rgb, 0xF000F0);
    }

    /**
     * Model coordinates are in sixteenths, so at(16, 0, 0) moves one pose unit.
     */
    private void at(float x, float y, float z) {
        ps.m_252880_(x / 16, y / 16, z / 16);
    }

    private void rx(float d) {
        ps.m_252781_(Axis.f_252529_.m_252977_(d));
    }

    private void rz(float d) {
        ps.m_252781_(Axis.f_252403_.m_252977_(d));
    }

    /**
     * Draws legs, torso, chest, shoulder blades, head and arms as nested pose pushes, each segment
     * rotated at its joint before the next is offset from it; every push is matched by a pop, so
     * the caller's pose comes back unchanged.
     */
    private void model(float[] c, float age) {
        float shine = 0.5F + 0.5F * Mth.m_14031_(age * 0.07F);
        // Mirror colour pulses with shine between 106,134,168 and 184,212,236; at shine 0.5 it is
        // 145,173,202.
        int mirror = ((int) Mth.m_14179_(shine, 106, 184) << 16)
               | ((int) Mth.m_14179_(shine, 134, 212) << 8)
               | (int) Mth.m_14179_(shine, 168, 236);

        // side -1 and +1 draw the two mirrored legs; the lower leg hangs 10 units below the hip
        // and carries a forward blade.
        for (int side = -1; side <= 1; side += 2) {
            ps.m_85836_();
            at(side * 3.2F, c[0], 0); rx(side > 0 ? c[12] : c[13]);
            box(-1.6F, -10.5F, -1.6F, 1.6F, 0.5F, 1.6F, GLASS);
            box(-1.7F, -6.0F, 1.2F, 1.7F, -3.0F, 1.8F, EDGE);
            at(0, -10.0F, 0); rx(side > 0 ? c[14] : c[15]);
            box(-1.3F, -10.5F, -1.3F, 1.3F, 0, 1.3F, GLASS2);
            box(-1.9F, -10.6F, -1.0F, 1.9F, -9.4F, 3.6F, GLASS);
            box(-0.4F, -10.6F, 3.6F, 0.4F, -9.6F, 5.2F, BLADE);
            ps.m_85849_();
        }

        ps.m_85836_();
        at(0, c[0], 0); rz(c[2]);
        box(-4.5F, -1.5F, -2.5F, 4.5F, 2.0F, 2.5F, GLASS);
        rx(c[1]);
        box(-3.0F, 2.0F, -2.0F, 3.0F, 6.0F, 2.0F, GLASS2);
        at(0, 6.0F, 0);

        // open reaches 2.6 units; the panels part from a 0.3-wide gap at rest to inner edges at x
        // = ±2.75 when c[5] is 1, with outer edges moving 0.6 as far.
        float open = Mth.m_14036_(c[5], 0.0F, 1.0F) * 2.6F;
        box(-6.5F, 0.0F, -3.2F, 6.5F, 13.0F, 2.0F, GLASS);
        box(-6.6F, 12.0F, -3.3F, 6.6F, 13.2F, 2.2F, EDGE);
        box(-1.2F, 1.0F, 1.0F, 1.2F, 12.0F, 2.0F, MOUTH);

        for (int side = -1; side <= 1; side += 2) {
            float x0 = side < 0 ? -6.0F - open * 0.6F : 0.15F + open;
            float x1 = side < 0 ? -0.15F - open : 6.0F + open * 0.6F;
            box(x0, 1.0F, 2.0F, x1, 12.0F, 2.8F, mirror);
            box(x0, 1.0F, 2.75F, x1, 1.6F, 3.0F, EDGE);
            box(x0, 11.4F, 2.75F, x1, 12.0F, 3.0F, EDGE);
            // Teeth line each panel's inner edge in six rows from y 1.8 to 10.3 and move with it.
            float edge = side < 0 ? x1 : x0;
            for (int k = 0; k < 6; k++) {
                float y = 1.8F + k * 1.7F;
                float tx0 = side < 0 ? edge - 0.1F : edge - 0.9F;
                box(tx0, y, 2.0F, tx0 + 1.0F, y + 0.9F, 2.7F, TEETH);
            }
            box(side * 3.0F - 0.15F, 3.0F, 2.78F, side * 3.0F + 0.15F, 9.0F, 2.85F, CRACK);
            box(side * 2.0F - 1.2F, 6.0F, 2.78F, side * 2.0F + 1.2F, 6.3F, 2.85F, CRACK);
        }
        // The inner glow appears once open exceeds 0.3, which needs c[5] above about 0.115.
        if (open > 0.3F) glow(-0.8F, 3.0F, 1.6F, 0.8F, 10.0F, 2.1F, 0xC0202A);
        for (int side = -1; side <= 1; side += 2) {
            ps.m_85836_();
            at(side * 6.0F, 12, 0);
            rz(-side * 30);
            box(-0.6F, 0, -0.6F, 0.6F, 5.0F, 0.6F, BLADE);
            at(side * -1.6F, 0, -1.2F);
            rz(side * 15);
            box(-0.5F, 0, -0.5F, 0.5F, 3.6F, 0.5F, EDGE);
            ps.m_85849_();
        }

        ps.m_85836_();
        at(0.0F, 13.0F, 0.5F);
        box(-1.2F, 0, -1.2F, 1.2F, 2.5F, 1.2F, GLASS2);
        at(0.0F, 2.5F, 0.0F); rx(c[3]); rz(c[4]);
        box(-2.6F, 0.0F, -2.8F, 2.6F, 7.5F, 3.2F, GLASS);
        box(-2.7F, 6.5F, -2.9F, 2.7F, 7.7F, 3.3F, EDGE);
        box(-1.8F, 0.0F, 3.0F, 1.8F, 2.0F, 4.6F, GLASS2);
        // Six eyes in two columns and three rows; an eye squashes to 20% height while sin(age*0.3
        // + k) is above 0.92, with k offsetting each eye's phase.
        for (int k = 0; k < 6; k++) {
            float ex = k % 2 == 0 ? -1.2F : 1.2F;
            float ey = 2.4F + (k / 2) * 1.6F;
            float flick = Mth.m_14031_(age * 0.3F + k) > 0.92F ? 0.2F : 1.0F;
            glow(ex - 0.5F, ey, 3.2F, ex + 0.5F, ey + 0.9F * flick, 3.5F, EYE);
        }
        ps.m_85849_();

        for (int side = -1; side <= 1; side += 2) {
            ps.m_85836_();
            at(side * 7.2F, 11.0F, 0.0F);
            // Roll is multiplied by side so the same target value mirrors between the two arms.
            rz(side * (side > 0 ? c[8] : c[9]));
            rx(side > 0 ? c[6] : c[7]);
            box(-1.4F, -10.0F, -1.4F, 1.4F, 1.0F, 1.4F, GLASS2);
            box(-1.5F, -6.0F, -1.5F, 1.5F, -5.0F, 1.5F, EDGE);
            at(0.0F, -9.5F, 0.0F);
            rx(side > 0 ? c[10] : c[11]);
            box(-1.2F, -9.0F, -1.2F, 1.2F, 0.0F, 1.2F, GLASS);
            at(0.0F, -9.0F, 0.0F);
            box(-0.5F, -9.0F, -1.6F, 0.5F, 0.0F, 1.6F, BLADE);
            box(-0.4F, -12.0F, -1.0F, 0.4F, -9.0F, 1.0F, BLADE);
            box(-0.3F, -13.5F, -0.4F, 0.3F, -12.0F, 0.4F, EDGE);
            glow(-0.55F, -9.0F, 1.55F, 0.55F, 0.0F, 1.7F, 0xE8FBFF);
            ps.m_85849_();
        }

        ps.m_85849_();
    }
}
