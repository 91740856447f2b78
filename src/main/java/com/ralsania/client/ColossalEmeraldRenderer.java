package com.ralsania.client;

import com.ralsania.boss.ColossalEmeraldEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.TntMinecartRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** The Colossal Emerald boss: a 3-block emerald ore cube with cartoon eyes.
 *  Poses: pre-wake tremble, stage 2 flicker, rolling, jump/charge/slam/enrage
 *  squash and lean, hurt squash, king crown and a spinning death shrink. */
public class ColossalEmeraldRenderer extends EntityRenderer<ColossalEmeraldEntity> {

    /**
     * Edge length in blocks of the rendered cube. The body is a unit block scaled by this, so
     * crown and eye offsets are fractions of one face.
     */
    private static final float SIZE = 3.0F;

    private static final BlockState ORE = Blocks.f_152479_.m_49966_();
    private static final BlockState EMERALD = Blocks.f_50268_.m_49966_();
    private static final BlockState EYE = Blocks.f_50495_.m_49966_();

    public ColossalEmeraldRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 2.0F;
        this.f_114478_ = 0.8F;
    }

    @Override
    public ResourceLocation m_5478_(ColossalEmeraldEntity entity) {
        return TextureAtlas.f_118259_;
    }

    // Smoothstep: clamps to 0..1, then eases 0..1
    private static float ease(float x) {
        x = Mth.m_14036_(x, 0.0F, 1.0F);
        // Slope is zero at both ends, so envelopes built on it start and stop without a jump; for
        // example x = 0.25 gives 0.15625.
        return x * x * (3.0F - 2.0F * x);
    }

    /** Crown materials. */
    private static final BlockState GOLD = Blocks.f_50074_.m_49966_();
    private static final BlockState GEM = Blocks.f_50330_.m_49966_();

    // 1-block-unit cuboid in model space (caller pre-scales), hung from y.
    private static void cube(PoseStack ps, MultiBufferSource buf, BlockState state,
                             int light, float x, float y, float z, float w, float h, float d) {
        ps.m_85836_();
        // The block model spans 0..1 on each axis, so this shift centres the scaled cuboid on (x,
        // z) while y stays its bottom.
        ps.m_252880_(x - w / 2.0F, y, z - d / 2.0F);
        ps.m_85841_(w, h, d);
        Minecraft.m_91087_().m_91289_().m_110912_(state, ps, buf, light,
                OverlayTexture.f_118083_);
        ps.m_85849_();
    }

    /** Crown: gold base band with 8 gold spikes (4 tall corners + 4 short mid-edge
     *  spikes with a gem at their foot) that bob slightly in time with age. */
    private static void crown(PoseStack ps, MultiBufferSource buf, int light, float age) {
        int full = 0xF000F0;
        float r = 0.36F;        // spike ring radius
        float band = 0.11F;
        // The crown is drawn after the body scale, where one unit is the full cube, so SIZE / 3 =
        // 1.0 is the top face.
        float y = SIZE / 3.0F;  // crown base

        // base band: 4 gold bars framing the top face
        cube(ps, buf, GOLD, full, 0.0F, y, -r, 2.0F * r + 0.06F, band, 0.06F);
        // The x-running bars are 0.06 longer than 2r so they cover the corners where the z-running
        // bars meet them.
        cube(ps, buf, GOLD, full, 0.0F, y, r, 2.0F * r + 0.06F, band, 0.06F);
        cube(ps, buf, GOLD, full, -r, y, 0.0F, 0.06F, band, 2.0F * r);
        cube(ps, buf, GOLD, full, r, y, 0.0F, 0.06F, band, 2.0F * r);

        // Shared by every spike: an amplitude of 0.006 with a period of about 31 ticks.
        float bob = 0.006F * Mth.m_14031_(age * 0.2F);
        for (int i = 0; i < 8; i++) {
            // 8 spikes: even = corner (tall), odd = mid-edge (short, gem at the foot)
            float ang = i * 6.2831855F / 8.0F + 0.7853982F;
            // Angles run 45°, 90°, 135° and so on, so even i lands on a diagonal and odd i on an
            // axis.
            boolean corner = (i % 2) == 0;
            // Corners take the sign of cos and sin to reach (±r, ±r). Mid-edge spikes round them
            // instead, so cos 90° rounds to 0 and the spike sits at (0, r).
            float sx = corner ? Math.signum(Mth.m_14089_(ang)) * r : Math.round(Mth.m_14089_(ang)) * r;
            float sz = corner ? Math.signum(Mth.m_14031_(ang)) * r : Math.round(Mth.m_14031_(ang)) * r;
            float h = corner ? 0.2F : 0.13F;
            cube(ps, buf, GOLD, full, sx, y + band, sz, 0.07F, h + bob, 0.07F);
            // The cap sits on the stem top, so it moves with the bob.
            cube(ps, buf, GOLD, full, sx, y + band + h + bob, sz, 0.035F, 0.04F, 0.035F);
            if (!corner) {
                // Pushed 8% further out than the spike so the gem shows in front of the band.
                cube(ps, buf, GEM, full, sx * 1.08F, y + 0.03F, sz * 1.08F, 0.05F, 0.05F, 0.05F);
            }
        }
    }

    @Override
    public void m_7392_(ColossalEmeraldEntity entity, float entityYaw, float partialTick,
                        PoseStack ps, MultiBufferSource buf, int light) {
        float age = entity.f_19797_ + partialTick;
        float emerge = entity.emergeTicks(partialTick);
        // A negative emerge means no wake-up is running.
        boolean asleep = emerge >= 0.0F && emerge < 60.0F; // 3s before wake
        int phase = entity.stage();
        int pose = entity.attackPose();
        float atk = entity.attackProgress(partialTick);

        BlockState state = (phase == 3) ? EMERALD : ORE;
        boolean flash = entity.f_20916_ > 6;

        ps.m_85836_();

        // Phase jitter: tremble growing before the wake, faint tremble through stage 2.
        float shake = 0.0F;
        if (asleep) {
            // Grows from 0.01 at emerge 0 to 0.10 at emerge 60.
            shake = 0.01F + 0.09F * (emerge / 60.0F);
        } else if (phase == 2) {
            // Rises from 0.02 to 0.08 over atk 0..58, the same tick the flicker below ends on.
            shake = 0.02F + 0.06F * Mth.m_14036_(atk / 58.0F, 0.0F, 1.0F);
        }
        if (shake > 0.0F) {
            // Different rates on x and z keep the offset from tracing a straight line.
            ps.m_252880_(shake * Mth.m_14031_(age * 9.7F), 0.0F, shake * Mth.m_14089_(age * 8.3F));
        }

        // Stage 2: flicker intensifies (28 ticks, 6→1 tick period) and the block
        // flips ore→emerald at the 50% mark.
        if (phase == 2) {
            float flicker = (atk - 30.0F) / 28.0F;
            if (flicker >= 0.0F) {
                // atk 30 gives period 6, and atk 44 gives round(3.5) = 4 plus the switch to
                // emerald. From atk 58 on the period is 1, a toggle every tick. The floor of 1
                // keeps the division defined.
                int period = Math.max(1, Math.round(6.0F - 5.0F * Mth.m_14036_(flicker, 0.0F, 1.0F)));
                // Replaces the hurt flash while the flicker runs.
                flash = ((int) atk / period) % 2 == 0;
                state = (flicker >= 0.5F) ? EMERALD : ORE;
            }
        }

        // Animation envelope: horizontal and vertical squash multipliers.
        float sx = 1.0F;
        float sy = 1.0F;

        // A negative value means not rolling. The hurt squash and death shrink below still apply
        // while rolling.
        int roll = entity.rollDir(); // roll owns the geometry while active
        if (roll >= 0) {
            // Eased 90° tip over the bottom edge; the centre follows the arc of the
            // half-diagonal so the cube stays on the ground. Squashes as it lands.
            float r2 = entity.rollProgress(partialTick);
            // Piecewise cubic that is 0 at r2 = 0 and 1 at r2 = 1. It is continuous at 0.5, where
            // both halves give 0.5. The clamp guards r2 outside 0..1.
            float p = (r2 < 0.5F) ? 2.0F * r2 * r2 * (1.5F - r2)
                                  : 1.0F - 2.0F * (1.0F - r2) * (1.0F - r2) * (0.5F + (1.0F - r2));
            p = Mth.m_14036_(p, 0.0F, 1.0F);
            // The landing squash holds for the last 15% of the roll.
            if (r2 > 0.85F) {
                sy = 0.88F;
                sx = 1.06F;
            }
            float w = p * 1.5707964F;
            float diag = SIZE / Mth.f_13994_;
            // lift is the centre's height above its resting SIZE / 2. The cos term peaks at w =
            // 45° (p = 0.5), when the cube stands on its edge.
            float lift = diag * Mth.m_14089_(0.7853982F - w) - SIZE / 2.0F;
            // Rotates about the centre; the matching shift back below restores the base as origin.
            ps.m_252880_(0.0F, SIZE / 2.0F + lift, 0.0F);
            float deg = p * 90.0F;
            switch (roll) {
                case 0 -> ps.m_252781_(Axis.f_252393_.m_252977_(deg));
                case 1 -> ps.m_252781_(Axis.f_252403_.m_252977_(deg));
                case 2 -> ps.m_252781_(Axis.f_252529_.m_252977_(deg));
                default -> ps.m_252781_(Axis.f_252495_.m_252977_(deg));
            }
            ps.m_252880_(0.0F, -SIZE / 2.0F, 0.0F);
        } else {
        switch (pose) {
            case 8 -> { // enrage scream: trembling swell that fades out over the first 30 ticks
                // k falls from 1 to 0 over atk 0..30, so the swell peaks near 1.13 at the start.
                float k = 1.0F - Mth.m_14036_(atk / 30.0F, 0.0F, 1.0F);
                float pulse = 1.0F + 0.08F * Mth.m_14031_(atk * 0.9F) * k + 0.05F * k; // tremble + whole-body puff
                sx = pulse;
                sy = pulse;
                float shake2 = 0.04F * k;
                ps.m_252880_(shake2 * Mth.m_14031_(age * 7.3F), 0.0F, shake2 * Mth.m_14089_(age * 6.1F));
            }
            case 7 -> { // slam: wobble around the body centre
                ps.m_252880_(0.0F, SIZE / 2.0F, 0.0F);
                ps.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(age * 0.35F) * 7.0F));
                ps.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14089_(age * 0.27F) * 5.0F));
                ps.m_252880_(0.0F, -SIZE / 2.0F, 0.0F);
            }
            case 5 -> { // charge: spring-eased lean of up to 14° along the facing direction,
                // pivoting on the body centre
                float lean = AnimSpring.step1(entity.m_19879_(), 1, ease(atk / 10.0F) * 14.0F, age, 0.35F, 0.55F);
                // Yaw is converted to radians so cos and sin split the lean between two tilt axes
                // and it follows the facing. The lean reaches 14° at atk 10. Its spring is keyed
                // by entity id with 1, apart from the squash spring's 0.
                float rad = entity.m_146908_() * 0.017453292F;
                ps.m_252880_(0.0F, SIZE / 2.0F, 0.0F);
                ps.m_252781_(Axis.f_252529_.m_252977_(lean * Mth.m_14089_(rad)));
                ps.m_252781_(Axis.f_252403_.m_252977_(lean * Mth.m_14031_(rad)));
                ps.m_252880_(0.0F, -SIZE / 2.0F, 0.0F);
            }
            case 1, 4 -> { // jump / crush: squash on the ground, stretch in the air
                if (entity.m_20096_()) {
                    // pre-jump squash: crouch ramps up over the first ~14 ticks
                    float dip = ease(Math.min(atk, 20.0F) / 14.0F);
                    // At full crouch sy is about 0.82, with a ±0.018 wobble.
                    sy = 1.0F - 0.18F * dip * (0.9F + 0.1F * Mth.m_14031_(age * 2.0F));
                    sx = 1.0F + 0.09F * dip;
                } else {
                    // stretch tracks vertical speed (clamped)
                    float speed = (float) Math.abs(entity.m_20186_() - entity.f_19855_);
                    // Bounded to 0.06..0.20, giving sy 1.06..1.20. sx narrows by 45% of that, to
                    // 0.973..0.91.
                    float stretch = Mth.m_14036_(speed * 0.9F, 0.06F, 0.20F);
                    sy = 1.0F + stretch;
                    sx = 1.0F - stretch * 0.45F;
                }
            }
            default // stage 3: breathing pulse
                -> {
                if (phase == 3) {
                    // A 1.2% swell with a period of about 42 ticks.
                    float pulse = 1.0F + 0.012F * Mth.m_14031_(age * 0.15F);
                    sx = pulse;
                    sy = pulse;
                }
            }
        }
        } // end !rolling envelope block

        if (entity.f_20916_ > 0) { // hurt: squash down, widen
            // A value of 10 lowers sy by 0.07 and widens sx by 0.05.
            float hurt = entity.f_20916_ / 10.0F;
            sy -= 0.07F * hurt;
            sx += 0.05F * hurt;
        }

        // Spring-eased squash while alive; both scales are floored at 0.6 so an
        // overshoot never flattens the cube into a plate.
        if (entity.f_20919_ == 0) {
            // The 0.6 floors apply only while alive, so the death shrink below can reach zero.
            float[] sc = AnimSpring.step(entity.m_19879_(), 0, new float[]{sx, sy}, age, 0.55F, 0.32F);
            sx = Math.max(0.6F, sc[0]);
            sy = Math.max(0.6F, sc[1]);
        }

        if (entity.f_20919_ > 0) {
            // death: rise, spin and shrink away over 20 ticks
            float g = Math.min(1.0F, (entity.f_20919_ + partialTick) / 20.0F);
            // g reaches 1 after 20 ticks and stays there. collapse runs from 1 to 0 while the body
            // rises by up to SIZE / 2.
            float collapse = 1.0F - AnimSpring.easeIn(g);
            ps.m_252880_(0.0F, SIZE / 2.0F * (1.0F - collapse), 0.0F);
            ps.m_252781_(Axis.f_252436_.m_252977_(g * g * 540.0F)); // 1.5 spins
            ps.m_252880_(0.03F * Mth.m_14031_(age * 9.0F), 0.0F, 0.03F * Mth.m_14089_(age * 8.0F));
            sx *= collapse;
            sy *= collapse;
        }

        // One horizontal scale for x and z keeps the footprint square.
        float s = SIZE * sx;
        ps.m_85841_(s, SIZE * sy, s);

        ps.m_85836_();
        // Recentres the 0..1 block model on the entity's x and z.
        ps.m_252880_(-0.5F, 0.0F, -0.5F);
        TntMinecartRenderer.m_234661_(Minecraft.m_91087_().m_91289_(), state, ps, buf, light, flash);
        ps.m_85849_();

        // king variant wears a gold crown on top of the block
        if (entity.isKing()) {
            // Drawn in the scaled body space, so the crown grows and squashes with the cube.
            crown(ps, buf, light, age);
        }

        // Cartoon eyes, hidden while asleep and while dying.
        if (!asleep && entity.f_20919_ == 0) {
            // Eyes ease toward the head yaw snapped to the nearest 90°, so they
            // always sit on a full cube face.
            float snapYaw = Math.round(entity.f_20885_ / 90.0F) * 90.0F;
            // A head yaw of 130° snaps to 90°. Each frame closes a quarter of the remaining gap.
            entity.eyeYaw = Mth.m_14189_(0.25F, entity.eyeYaw, snapYaw);
            ps.m_252781_(Axis.f_252436_.m_252977_(-entity.eyeYaw)); // derotate
            boolean mad = entity.enraged() || pose == 8;
            float hh = mad ? 0.055F : 0.075F; // narrower when angry
            // idle blink every 90 ticks, offset by entity id
            int blink = (int) (age + entity.m_19879_() * 37) % 90;
            // blink runs 0..89, and the id term staggers blinks between bosses. Ticks 0 and 3
            // half-close the eye, while 1 and 2 nearly shut it. There is no blinking during the
            // enrage scream.
            if (blink < 4 && pose != 8) {
                hh *= blink == 1 || blink == 2 ? 0.12F : 0.5F;
            }
            for (int side = -1; side <= 1; side += 2) {
                ps.m_85836_();
                // front face, near the top
                ps.m_252880_(side * 0.2F - 0.09F, 0.6F - hh / 2.0F, 0.5F);
                // Each eye spans x ±0.09 around side * 0.2, with y centred on 0.6. z 0.5 is the
                // front face of the unit cube.
                if (mad) {
                    // angry slant: tilt each eye ±14° around Z
                    ps.m_252880_(0.09F, hh / 2.0F, 0.0F);
                    // Shifts to the eye centre and back so each eye tilts about itself, in
                    // opposite directions per side.
                    ps.m_252781_(Axis.f_252403_.m_252977_(side * -14.0F));
                    ps.m_252880_(-0.09F, -hh / 2.0F, 0.0F);
                }
                ps.m_85841_(0.18F, hh, 0.02F); // flush: thin z-scale avoids face z-fighting
                Minecraft.m_91087_().m_91289_().m_110912_(EYE, ps, buf, 0xF000F0,
                        OverlayTexture.f_118083_);
                ps.m_85849_();
            }
        }
        ps.m_85849_();
        // Called after the last pop, so the base rendering uses the unscaled pose.
        super.m_7392_(entity, entityYaw, partialTick, ps, buf, light);
    }
}
