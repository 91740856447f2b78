package com.ralsania.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Fire motes drawn as small spinning textured cubes that drift, shrink and fade.
 * {@link #wisp} rises and sways; {@link #ember} is smaller, collides with blocks and
 * flickers. The colour follows a heat ramp from white-hot down to dark: magma
 * (white through gold and orange to dark red), red (pale pink through crimson to
 * near-black red) or mana (pale through bright to deep blue).
 */
public final class FireParticles {
    private FireParticles() {}

    /**
     * The five stops in each palette run from hottest to coolest. color() blends neighbouring
     * stops, so every palette needs at least two RGB triples.
     */
    private static final float[][] MAGMA = {
            {1.0F, 0.97F, 0.86F}, {1.0F, 0.84F, 0.36F}, {0.98F, 0.58F, 0.14F},
            {0.86F, 0.33F, 0.07F}, {0.50F, 0.12F, 0.04F}};
    private static final float[][] RED = {
            {1.0F, 0.90F, 0.92F}, {1.0F, 0.52F, 0.58F}, {0.95F, 0.20F, 0.27F},
            {0.75F, 0.06F, 0.13F}, {0.38F, 0.00F, 0.05F}};
    private static final float[][] MANA = {
            {0.88F, 0.96F, 1.00F}, {0.50F, 0.82F, 1.00F}, {0.22F, 0.55F, 1.00F},
            {0.10F, 0.30F, 0.85F}, {0.04F, 0.10F, 0.45F}};

    /** Wisp/ember flavour. */
    public static final int FIRE = 0;
    public static final int RED_FIRE = 1;
    public static final int MANA_FIRE = 2;

    /**
     * The boolean overloads only choose between FIRE and RED_FIRE. MANA_FIRE is reachable only
     * through the int overloads.
     */
    public static ParticleProvider<SimpleParticleType> wisp(SpriteSet sprites, boolean red) {
        return wisp(sprites, red ? RED_FIRE : FIRE);
    }

    public static ParticleProvider<SimpleParticleType> ember(SpriteSet sprites, boolean red) {
        return ember(sprites, red ? RED_FIRE : FIRE);
    }

    public static ParticleProvider<SimpleParticleType> wisp(SpriteSet sprites, int kind) {
        return (t, level, x, y, z, dx, dy, dz) -> new Wisp(level, x, y, z, dx, dy, dz, sprites, kind);
    }

    public static ParticleProvider<SimpleParticleType> ember(SpriteSet sprites, int kind) {
        return (t, level, x, y, z, dx, dy, dz) -> new Ember(level, x, y, z, dx, dy, dz, sprites, kind);
    }

    /** A full-bright textured cube that spins, cools along its palette and fades.
     *  Subclasses only set velocity, gravity and lifespan. */
    abstract static class FireCube extends TextureSheetParticle {
        private final float[][] pal;
        private final float heat0;
        private final float baseSize;
        private final Quaternionf rot = new Quaternionf();
        private final Quaternionf rotO = new Quaternionf();
        private final Vector3f spin;

        FireCube(ClientLevel level, double x, double y, double z,
                 SpriteSet sprites, int kind, float size, float hotChance) {
            super(level, x, y, z, 0.0, 0.0, 0.0);
            // Any kind other than MANA_FIRE or RED_FIRE falls back to MAGMA.
            pal = kind == MANA_FIRE ? MANA : kind == RED_FIRE ? RED : MAGMA;
            // Some motes start white-hot; the rest start further down the ramp.
            this.heat0 = this.f_107223_.m_188501_() < hotChance
                    ? this.f_107223_.m_188501_() * 0.60F
                    : 0.8F + this.f_107223_.m_188501_() * 1.9F;
            // The size is reduced before baseSize is stored, so the size animation also works from
            // the smaller value.
            if (kind == MANA_FIRE) size *= 0.55F; // the cool shard reads smaller than flame
            this.baseSize = size;
            this.f_107663_ = size; // per-particle scale; m_5902_ animates the size
            this.rot.rotateXYZ(this.f_107223_.m_188501_() * 6.28F, this.f_107223_.m_188501_() * 6.28F,
                    this.f_107223_.m_188501_() * 6.28F);
            // Copying rot makes the first frame's interpolation start without a jump.
            this.rotO.set(this.rot);
            // Each axis turns by -0.25 to 0.25 radians per tick.
            this.spin = new Vector3f(this.f_107223_.m_188501_() - 0.5F,
                    this.f_107223_.m_188501_() - 0.5F, this.f_107223_.m_188501_() - 0.5F).mul(0.5F);
            this.m_108335_(sprites);
            // Sets the colour at age 0, so the mote has a palette colour before its first tick.
            color(0.0F);
        }

        /** Colour from the heat ramp; moves toward the cool end as the age fraction grows. */
        private void color(float ageFrac) {
            // The clamp to length - 1.001 (3.999 for five stops) keeps i + 1 within the array. For
            // example, heat0 0.5 at age fraction 0.5 gives h = 1.6, i = 1, f = 0.6: 60% of the way
            // from stop 1 to stop 2.
            float h = Math.min(this.pal.length - 1.001F, this.heat0 + ageFrac * 2.2F);
            int i = (int) h;
            float f = h - i;
            float[] a = this.pal[i], b = this.pal[i + 1];
            this.m_107253_(Mth.m_14179_(f, a[0], b[0]), Mth.m_14179_(f, a[1], b[1]), Mth.m_14179_(f, a[2], b[2]));
        }

        @Override
        public void m_5989_() {
            super.m_5989_();
            if (this.f_107220_) return;
            // The previous orientation is saved before advancing, so rendering can slerp between
            // the last two ticks.
            this.rotO.set(this.rot);
            this.rot.rotateXYZ(spin.x, spin.y, spin.z);
            float t = (float) this.f_107224_ / this.f_107225_;
            color(t);
            // Hold at full alpha, then fade out over the last 20% of its life.
            this.f_107230_ = t < 0.8F ? 1.0F : Math.max(0.0F, 1.0F - (t - 0.8F) / 0.2F);
        }

        @Override
        public float m_5902_(float partialTick) {
            float t = (this.f_107224_ + partialTick) / this.f_107225_;
            // The size grows from half at t = 0 to full at t = 0.1, then shrinks linearly to a
            // quarter at t = 1. Both branches give 1.0 at t = 0.1, so there is no jump.
            return this.baseSize * (t < 0.1F ? 0.5F + t * 5.0F : 1.0F - 0.75F * (t - 0.1F) / 0.9F);
        }

        @Override
        public void m_5744_(VertexConsumer vc, Camera camera, float pt) {
            Vec3 cam = camera.m_90583_();
            // Position is interpolated by partial tick and made relative to the camera position.
            float x = (float) (Mth.m_14139_(pt, this.f_107209_, this.f_107212_) - cam.m_7096_());
            float y = (float) (Mth.m_14139_(pt, this.f_107210_, this.f_107213_) - cam.m_7098_());
            float z = (float) (Mth.m_14139_(pt, this.f_107211_, this.f_107214_) - cam.m_7094_());

            Quaternionf q = new Quaternionf(this.rotO).slerp(this.rot, pt);
            // Half the animated size, because corners sit at ±s from the centre.
            float s = this.m_5902_(pt) * 0.5F;
            Vector3f[] c = new Vector3f[8];
            // Bit 0 of i picks x, bit 1 picks y and bit 2 picks z: a clear bit gives -s, a set bit
            // +s. For example, i = 5 (binary 101) gives (+s, -s, +s).
            for (int i = 0; i < 8; i++) {
                c[i] = q.transform(new Vector3f(
                        (i & 1) == 0 ? -s : s, (i & 2) == 0 ? -s : s, (i & 4) == 0 ? -s : s))
                        .add(x, y, z);
            }

            float u0 = this.m_5970_(), u1 = this.m_5952_();
            float v0 = this.m_5951_(), v1 = this.m_5950_();
            int light = this.m_6355_(pt);
            // Six faces, 4 corners each, as indices into c (see the corner bit layout).
            int[][] faces = {
                    {0, 2, 3, 1}, {4, 5, 7, 6}, {0, 1, 5, 4},
                    {2, 6, 7, 3}, {0, 4, 6, 2}, {1, 3, 7, 5}};
            // Matches the order of faces: z sides 0.8, bottom (y = -s) 0.6, top (y = +s) 1.0, x
            // sides 0.9.
            float[] shade = {0.8F, 0.8F, 0.6F, 1.0F, 0.9F, 0.9F};
            for (int f = 0; f < 6; f++) {
                float sh = shade[f];
                int[] fc = faces[f];
                // Each face in both windings, so it shows from either side.
                for (int pass = 0; pass < 2; pass++) {
                    for (int k = 0; k < 4; k++) {
                        // The second pass reverses the corner order, but the UVs still follow k,
                        // so the back side shows the texture mirrored.
                        Vector3f p = c[fc[pass == 0 ? k : 3 - k]];
                        float u = (k == 1 || k == 2) ? u1 : u0;
                        float v = k >= 2 ? v1 : v0;
                        vc.m_5483_(p.x(), p.y(), p.z()).m_7421_(u, v)
                                .m_85950_(this.f_107227_ * sh, this.f_107228_ * sh,
                                        this.f_107229_ * sh, this.f_107230_)
                                .m_85969_(light).m_5752_();
                    }
                }
            }
        }

        /**
         * Always full-bright, whatever the world light at the mote.
         */
        @Override public int m_6355_(float pt) { return 15 << 20 | 15 << 4; }
        @Override public ParticleRenderType m_7556_() { return ParticleRenderType.f_107431_; }
    }

    public static final class Wisp extends FireCube {
        private final float sway;

        Wisp(ClientLevel level, double x, double y, double z, double dx, double dy, double dz,
             SpriteSet sprites, int kind) {
            // The size, 0.13 to 0.28, is drawn from the level's random, not the particle's own.
            super(level, x, y, z, sprites, kind, 0.13F + level.f_46441_.m_188501_() * 0.15F, 0.4F);
            // The caller's velocity plus up to ±0.01 of jitter on each horizontal axis.
            this.f_107215_ = dx + (this.f_107223_.m_188500_() - 0.5) * 0.02;
            this.f_107216_ = dy + 0.02 + this.f_107223_.m_188500_() * 0.02;
            this.f_107217_ = dz + (this.f_107223_.m_188500_() - 0.5) * 0.02;
            this.f_172258_ = 0.9F;     // air drag
            this.f_107226_ = -0.015F;  // gentle rise — it toils upward
            this.f_107219_ = false;
            this.f_107225_ = 14 + this.f_107223_.m_188503_(14);
            // A random phase over a full turn keeps wisps from swaying in step.
            this.sway = this.f_107223_.m_188501_() * 6.2831855F;
        }

        @Override
        public void m_5989_() {
            super.m_5989_();
            if (!this.f_107220_) {
                // Added after the parent tick has moved the particle and applied drag, so each
                // push takes effect on the next move.
                this.f_107215_ += Mth.m_14031_(this.f_107224_ * 0.6F + this.sway) * 0.004;
                this.f_107217_ += Mth.m_14089_(this.f_107224_ * 0.6F + this.sway) * 0.004;
            }
        }
    }

    /** A small cube that jitters sideways and flickers in brightness. */
    public static final class Ember extends FireCube {
        private final float flicker;

        Ember(ClientLevel level, double x, double y, double z, double dx, double dy, double dz,
              SpriteSet sprites, int kind) {
            // The size is 0.05 to 0.095, with a higher chance of starting hot than a wisp.
            super(level, x, y, z, sprites, kind, 0.05F + level.f_46441_.m_188501_() * 0.045F, 0.5F);
            this.f_107215_ = dx + (this.f_107223_.m_188500_() - 0.5) * 0.05;
            this.f_107216_ = dy + 0.03 + this.f_107223_.m_188500_() * 0.05; // small upward kick
            this.f_107217_ = dz + (this.f_107223_.m_188500_() - 0.5) * 0.05;
            this.f_172258_ = 0.94F;     // air drag
            this.f_107226_ = -0.004F;   // very slight lift
            this.f_107219_ = true;      // collides with blocks
            this.f_107225_ = 20 + this.f_107223_.m_188503_(30);
            this.flicker = this.f_107223_.m_188501_() * 10.0F;
        }

        @Override
        public void m_5989_() {
            super.m_5989_();
            if (this.f_107220_) return;
            // Random sideways jitter of up to ±0.006 per tick.
            this.f_107215_ += (this.f_107223_.m_188500_() - 0.5) * 0.012;
            this.f_107217_ += (this.f_107223_.m_188500_() - 0.5) * 0.012;
            // Flicker only dims, never brightens above the current alpha.
            this.f_107230_ *= 0.75F + 0.25F * Mth.m_14031_(this.f_107224_ * 1.7F + this.flicker);
        }
    }
}
