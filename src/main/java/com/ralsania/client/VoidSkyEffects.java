/*
 * Defines the custom sky, fog and lightmap look for the mod's void dimension on the client. A
 * seeded static block lays out 26 distant singularities once; renderSky draws them each frame
 * around the camera, then draws a large layered abyss below built from flat ring quads. A shared
 * static value, lightBiome, is advanced from the lightmap callback and then read both by the
 * lightmap tint and by the fog-colour handler in the nested VoidSkyFog class. Clouds, rain and
 * snow are suppressed by returning true from their hooks.
 */
package com.ralsania.client;

import com.ralsania.voiddim.ModVoid;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Ciel du VOID RIFT.
 * L'atmosphere de la dimension : fond noir, trous noirs lointains et
 * disques d'accretion lumineux.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class VoidSkyEffects extends DimensionSpecialEffects {

    /** Nombre de trous noirs dessines dans le ciel. */
    private static final int HOLES = 26;
    /**
     * Parallel arrays indexed by hole number: direction on the unit sphere, drawn size, and a
     * speed factor used both for spin and for animation time.
     */
    private static final Vec3[] DIRS = new Vec3[HOLES];
    private static final float[] SIZES = new float[HOLES];
    private static final float[] SPEEDS = new float[HOLES];

    static {
        // The fixed seed 4242 makes the sky layout identical on every launch and every client.
        RandomSource r = RandomSource.m_216335_(4242L);
        for (int i = 0; i < HOLES; i++) {
            double yaw = r.m_188500_() * Math.PI * 2;
            // The pitch lies between 8 and 83 degrees above the horizon.
            double pitch = Math.toRadians(8 + r.m_188500_() * 75); // horizon +
            // Indices 0, 5, 10, 15, 20 and 25 (six of the 26) are instead put between 5 and 45
            // degrees below the horizon.
            if (i % 5 == 0) pitch = -Math.toRadians(5 + r.m_188500_() * 40); // abyme
            // Spherical to Cartesian with a length of one, since cos²p·(cos²y+sin²y)+sin²p = 1, so
            // scaling by a distance places the hole exactly that far away.
            DIRS[i] = new Vec3(Math.cos(pitch) * Math.cos(yaw), Math.sin(pitch),
                    Math.cos(pitch) * Math.sin(yaw));
            // Holes 0, 1 and 2 are the large ones, sized 9 to 15; every other hole gets 1.5 plus
            // up to 4.5.
            SIZES[i] = i < 3 ? 9f + r.m_188501_() * 6f : 1.5f + r.m_188501_() * 4.5f;
            // Speeds start at 0.4, so no hole is ever static.
            SPEEDS[i] = 0.4f + r.m_188501_();
        }
    }

    public VoidSkyEffects() {
        // A NaN cloud level, no ground flag, no vanilla sky type, and no forced-bright or
        // constant-ambient lighting; the sky itself comes from renderSky.
        super(Float.NaN, false, SkyType.NONE, false, false);
    }

    /**
     * This method is found through the MOD bus annotation on the class, so it runs during effects
     * registration and binds one shared instance to ModVoid.EFFECTS.
     */
    @SubscribeEvent
    public static void register(RegisterDimensionSpecialEffectsEvent event) {
        event.register(ModVoid.EFFECTS, new VoidSkyEffects());
    }

    /** Transition douce (0..1) vers le biome lumineux void_light. */
    static float lightBiome = 0f;

    /**
     * Called about once per lightmap refresh; the pace of the transition therefore depends on how
     * often the lightmap updates.
     */
    static void updateLightBiome(ClientLevel level) {
        Minecraft mc = Minecraft.m_91087_();
        // The value counts as "inside" only when that client field is non-null and the biome at
        // its block position is ralsania:void_light.
        boolean in = mc.f_91075_ != null && level.m_204166_(mc.f_91075_.m_20183_())
                .m_203373_(new ResourceLocation("ralsania", "void_light"));
        // Exponential approach at 2% of the remaining gap per call: starting from 0 while inside,
        // it goes 0.02, then 0.0396, and so on, and it eases back toward 0 the same way after
        // leaving.
        lightBiome += ((in ? 1f : 0f) - lightBiome) * 0.02f;
    }

    /** Le pixel (0,0) ouvre une mise a jour de la lightmap : on avance la transition. */
    @Override
    public void adjustLightmapColors(ClientLevel level, float partialTicks, float skyDarken,
                                     float blockLightRedFlicker, float skyLight, int pixelX, int pixelY, Vector3f colors) {
        // Only the (0,0) pixel triggers the update, so the smoothing advances once per lightmap
        // pass rather than once per pixel.
        if (pixelX == 0 && pixelY == 0) updateLightBiome(level);
        // Below this threshold the vanilla colours pass through untouched.
        if (lightBiome > 0.001f) {
            // The blend is capped at 0.85, so even fully inside the biome 15% of the original
            // colour remains; for example, red 0.4 becomes 0.15·0.4 + 0.85 = 0.91.
            float k = lightBiome * 0.85f;
            colors.set(
                    Mth.m_14179_(k, colors.x(), 1.00f),    // blanc chaud
                    Mth.m_14179_(k, colors.y(), 0.96f),
                    Mth.m_14179_(k, colors.z(), 0.82f));
        }
    }

    /**
     * The incoming colour and brightness are ignored, so the fog colour returned here does not
     * follow the time of day.
     */
    @Override
    public Vec3 m_5927_(Vec3 color, float brightness) {
        // Couleur de brouillard fixe, violet tres sombre
        return new Vec3(0.06, 0.03, 0.10);
    }

    /** Aucune zone de brouillard epais. */
    @Override
    public boolean m_5781_(int x, int z) {
        // Returning false everywhere means no column is ever treated as foggy.
        return false;
    }

    /** Pas de nuages : le rendu vanilla est annule. */
    @Override
    public boolean renderClouds(ClientLevel level, int ticks, float partialTick, PoseStack poseStack,
                                double camX, double camY, double camZ, Matrix4f projectionMatrix) {
        // Returning true tells the caller the clouds are handled, and since nothing is drawn, none
        // appear.
        return true;
    }

    /** Rendu du CIEL entier (annule le skybox vanilla). */
    @Override
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, PoseStack poseStack,
                             Camera camera, Matrix4f projectionMatrix, boolean isFoggy, Runnable setupFog) {
        // All sky geometry goes through the shared buffer source so it can be flushed explicitly
        // below.
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        // Partial ticks are added so the animation stays smooth between ticks.
        float time = ticks + partialTick;
        // Depth writes are turned off so sky quads never occlude world geometry; they are turned
        // back on before returning.
        RenderSystem.depthMask(false);

        // Singularites lointaines
        for (int i = 0; i < HOLES; i++) {
            Vec3 d = DIRS[i];
            // Every hole sits 120 units from the camera along its direction.
            float dist = 120f;
            poseStack.m_85836_();
            poseStack.m_85837_(d.f_82479_ * dist, d.f_82480_ * dist, d.f_82481_ * dist);
            // The spin rate is 0.05 × speed per tick around the vertical axis, and the sign
            // alternates between nothing, so all holes turn the same way.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(time * 0.05f * SPEEDS[i]));
            // The last argument is 0.6 + 0.4·sin(i), which ranges from 0.2 to 1.0 and gives each
            // hole a different, fixed intensity.
            BlackHoleFx.render(poseStack, buffers, SIZES[i], time * SPEEDS[i], 0.6f + 0.4f * Mth.m_14031_(i));
            poseStack.m_85849_();
        }
        // L'abyss, loin sous le joueur
        buffers.m_109911_();
        poseStack.m_85836_();
        // The abyss is centred 100 units below the camera.
        poseStack.m_252880_(0f, -100f, 0f);
        abyss(poseStack, buffers, time);
        poseStack.m_85849_();
        buffers.m_109911_();
        RenderSystem.depthMask(true);
        return true;
    }

    /**
     * L'abyss : disque noir opaque pose sur des disques d'accretion lumineux,
     * entoure d'anneaux tournants et de bras spiraux.
     * L'axe est vertical (vu de haut), les anneaux tournent autour.
     */
    private static void abyss(PoseStack pose, MultiBufferSource.BufferSource buffers, float time) {
        // The base radius of 18 scales every layer; pulse oscillates between 0.93 and 1.07.
        float r = 18f;
        float pulse = 1.0f + 0.07f * Mth.m_14031_(time * 0.05f);

        VertexConsumer glow = buffers.m_6299_(RenderType.m_110502_());
        // The matrix is captured once for the unrotated layers; the rotating rings fetch their own
        // matrix.
        Matrix4f m = pose.m_85850_().m_252922_();

        // --- Halo diffus autour du trou (pulse doucement) ---
        disc(glow, m, r * 1.1f, r * 3.9f * pulse, 0f, 255, 30, 10, 140, 120, 0, 0, 0);      // deep red ember gradient
        // A brighter inner halo sits slightly higher (y 0.05) so it is drawn over the outer one.
        disc(glow, m, r * 1.0f, r * 2f * pulse, 0.05f, 255, 70, 30, 170, 255, 20, 10, 0);
        // --- Anneaux tournants, sens alterne ---
        float[][] rings = { // rayon interieur, rayon exterieur, vitesse
                {1.12f, 1.55f, 0.9f}, {1.5f, 2.3f, 0.55f}, {2.2f, 3.3f, 0.32f}};
        // Even-numbered rings turn one way and odd-numbered rings the other; the saved pose keeps
        // each rotation from leaking into the next ring.
        for (int k = 0; k < rings.length; k++) {
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(time * rings[k][2] * (k % 2 == 0 ? 1 : -1)));
            Matrix4f mk = pose.m_85850_().m_252922_();
            int seg = 48;
            for (int i = 0; i < seg; i++) {
                float a0 = i * (float) Math.PI * 2 / seg;
                float a1 = (i + 1) * (float) Math.PI * 2 / seg;
                // sin(a0·(5+2k)+k) gives 5, 7 and 9 bright bands around rings 0, 1 and 2, with
                // stripe between 0.3 and 1.0, so the inner alpha ranges from 69 to 230.
                float stripe = 0.65f + 0.35f * Mth.m_14031_(a0 * (5 + k * 2) + k); // bandes
                int ai = (int) (230 * stripe);
                int[] in = k == 0 ? new int[]{255, 245, 210} : k == 1 ? new int[]{255, 140, 60} : new int[]{230, 50, 25},
                        out = k == 0 ? new int[]{255, 140, 60} : k == 1 ? new int[]{230, 50, 25} : new int[]{120, 0, 0};
                // The heights 0.1, 0.15 and 0.2 stack the rings above the halos and above each
                // other, so overlapping layers keep a stable order.
                float ri = r * rings[k][0], ro = r * rings[k][1], y = 0.1f + k * 0.05f; // quad à plat (en Y)
                // The outermost ring fades to alpha 0 at its edge; the inner two keep 60% of the
                // inner alpha outside.
                quadFlat(glow, mk, a0, a1, ri, ro, y, in, ai, out, k == 2 ? 0 : (int) (ai * 0.6f));
            }
            pose.m_85849_();
        }

        // --- Bras spiraux qui s'enroulent vers le centre ---
        for (int arm = 0; arm < 4; arm++) {
            // The four arms start 90 degrees apart and rotate slowly together.
            float base = time * 0.012f + arm * (float) Math.PI / 2;
            for (int i = 0; i < 24; i++) {
                float t0 = i / 24f, t1 = (i + 1) / 24f;
                // The radius shrinks from 4.2r (75.6) toward 1.2r (21.6) at t1 = 1, which makes
                // each arm wind inward.
                float r0 = r * (4.2f - 3.0f * t0), r1 = r * (4.2f - 3.0f * t1);
                // Each arm sweeps 3.4 radians in total from its outer end to its inner end.
                float a0 = base + t0 * 3.4f, a1 = base + t1 * 3.4f;
                // The half-width narrows from 2.88 at the start to about 1.22 on the last segment;
                // both ends of a segment use the t0 width.
                float w = r * 0.16f * (1f - t0 * 0.6f);
                // Alpha rises from 46 to 190 toward the centre, so the arms brighten as they close
                // in.
                int a = (int) (40 + 150 * t1);
                // Each segment is emitted twice with opposite winding so it stays visible from
                // above and below.
                vtx(glow, m, Mth.m_14089_(a0) * (r0 - w), 0.2f, Mth.m_14031_(a0) * (r0 - w), 255, 110, 60, a);
                vtx(glow, m, Mth.m_14089_(a0) * (r0 + w), 0.2f, Mth.m_14031_(a0) * (r0 + w), 255, 110, 60, a);
                vtx(glow, m, Mth.m_14089_(a1) * (r1 + w), 0.2f, Mth.m_14031_(a1) * (r1 + w), 255, 110, 60, a);
                vtx(glow, m, Mth.m_14089_(a1) * (r1 - w), 0.2f, Mth.m_14031_(a1) * (r1 - w), 255, 110, 60, a);
                vtx(glow, m, Mth.m_14089_(a1) * (r1 - w), 0.2f, Mth.m_14031_(a1) * (r1 - w), 255, 110, 60, a);
                vtx(glow, m, Mth.m_14089_(a1) * (r1 + w), 0.2f, Mth.m_14031_(a1) * (r1 + w), 255, 110, 60, a);
                vtx(glow, m, Mth.m_14089_(a0) * (r0 + w), 0.2f, Mth.m_14031_(a0) * (r0 + w), 255, 110, 60, a);
                vtx(glow, m, Mth.m_14089_(a0) * (r0 - w), 0.2f, Mth.m_14031_(a0) * (r0 - w), 255, 110, 60, a);
            }
        }

        // A thin hot rim from 0.98r to 1.12r at y 0.30 sits just outside the black disc's edge.
        disc(glow, m, r * 0.98f, r * 1.12f, 0.30f, 255, 230, 190, 255, 255, 120, 60, 200); // hot ring

        // Ends the glow batch so all translucent layers are drawn before the opaque black disc is
        // queued.
        buffers.m_109912_(RenderType.m_110502_());

        // Disque noir opaque par-dessus : masque les couches lumineuses en dessous.
        VertexConsumer black = buffers.m_6299_(RenderType.m_110446_(
                new ResourceLocation("minecraft", "textures/misc/white.png")));
        // The pose is no longer rotated here, so the disc uses the same frame as the halos.
        Matrix4f mb = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();
        for (int i = 0; i < 48; i++) {
            float a0 = i * (float) Math.PI * 2 / 48, a1 = (i + 1) * (float) Math.PI * 2 / 48;
            // Each quad repeats the centre point twice, which turns it into a pie-slice triangle;
            // 48 slices fill the disc.
            for (float[] p : new float[][]{{0, 0}, {0, 0}, {Mth.m_14089_(a1) * r, Mth.m_14031_(a1) * r},
                    {Mth.m_14089_(a0) * r, Mth.m_14031_(a0) * r}}) { // disc
                // Every vertex is black, sampled at the texture centre, with a fixed light value
                // and an upward normal.
                black.m_252986_(mb, p[0], 0.35f, p[1]).m_6122_(0, 0, 0, 255)
                        .m_7421_(0.5f, 0.5f).m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(15728880).m_252939_(n, 0f, 1f, 0f).m_5752_();
            }
        }
    }

    /**
     * Writes only position and colour, which is all the glow render type needs.
     */
    private static void vtx(VertexConsumer vc, Matrix4f m, float x, float y, float z, int r, int g, int b, int a) {
        vc.m_252986_(m, x, y, z).m_6122_(r, g, b, a).m_5752_();
    }

    /**
     * Splits a full annulus into 64 slices, each with inner colour/alpha at r0 and outer
     * colour/alpha at r1 for a radial gradient.
     */
    private static void disc(VertexConsumer vc, Matrix4f m, float r0, float r1, float y,
                             int ri, int gi, int bi, int ai, int ro, int go, int bo, int ao) {
        int seg = 64;
        for (int i = 0; i < seg; i++) {
            float a0 = i * (float) Math.PI * 2 / seg;
            float a1 = (i + 1) * (float) Math.PI * 2 / seg;
            quadFlat(vc, m, a0, a1, r0, r1, y, new int[]{ri, gi, bi}, ai, new int[]{ro, go, bo}, ao);
        }
    }

    /** Quad a plat dans le plan XZ, dessine des deux cotes pour eviter le culling. */
    private static void quadFlat(VertexConsumer vc, Matrix4f m, float a0, float a1,
                                 float r0, float r1, float y, int[] in, int ai, int[] out, int ao) {
        // face avant
        vtx(vc, m, Mth.m_14089_(a0) * r0, y, Mth.m_14031_(a0) * r0, in[0], in[1], in[2], ai);
        // Vertex order runs inner a0, outer a0, outer a1, inner a1; the back face below repeats it
        // reversed.
        vtx(vc, m, Mth.m_14089_(a0) * r1, y, Mth.m_14031_(a0) * r1, out[0], out[1], out[2], ao);
        vtx(vc, m, Mth.m_14089_(a1) * r1, y, Mth.m_14031_(a1) * r1, out[0], out[1], out[2], ao);
        vtx(vc, m, Mth.m_14089_(a1) * r0, y, Mth.m_14031_(a1) * r0, in[0], in[1], in[2], ai);
        // face arriere
        vtx(vc, m, Mth.m_14089_(a1) * r0, y, Mth.m_14031_(a1) * r0, in[0], in[1], in[2], ai);
        vtx(vc, m, Mth.m_14089_(a1) * r1, y, Mth.m_14031_(a1) * r1, out[0], out[1], out[2], ao);
        vtx(vc, m, Mth.m_14089_(a0) * r1, y, Mth.m_14031_(a0) * r1, out[0], out[1], out[2], ao);
        vtx(vc, m, Mth.m_14089_(a0) * r0, y, Mth.m_14031_(a0) * r0, in[0], in[1], in[2], ai);
    }

    /**
     * Unlike the outer class, this class has no bus argument, so these handlers listen on the
     * default event bus, where the per-frame fog events are posted.
     */
    @Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
    public static final class VoidSkyFog {
        private VoidSkyFog() {}

        /** Remplace le brouillard vanilla : debut et fin repousses vers l'horizon. */
        @SubscribeEvent
        public static void onRenderFog(ViewportEvent.RenderFog event) {
            // Only the dimension's open-air fog is changed; fog inside water, lava and similar
            // media keeps its vanilla behaviour.
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            if (level != null && level.m_46472_() == ModVoid.DIMENSION
                    && event.getType() == FogType.NONE) {
                float far = event.getFarPlaneDistance();
                // With a far distance of 192, the fog starts at 176.64 and ends at 220.8, leaving
                // nearly all of the view clear.
                event.setNearPlaneDistance(far * 0.92f);
                event.setFarPlaneDistance(far * 1.15f);
                // The event is cancelled so that the new distances are applied in place of the
                // defaults.
                event.setCanceled(true);
            }
        }

        /** Couleur du brouillard : tres sombre, glisse vers un jaune chaud dans void_light. */
        @SubscribeEvent
        public static void onFogColor(ViewportEvent.ComputeFogColor event) {
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            if (level != null && level.m_46472_() == ModVoid.DIMENSION
                    && event.getCamera().m_167685_() == FogType.NONE) {
                // Reads the value smoothed by the lightmap hook; at 0.5, red is about 0.51.
                float k = lightBiome;
                event.setRed(Mth.m_14179_(k, 0.035f, 0.98f));
                event.setGreen(Mth.m_14179_(k, 0.015f, 0.82f));
                event.setBlue(Mth.m_14179_(k, 0.06f, 0.45f));
            }
        }
    }

    /** Pas de pluie/neige. */
    @Override
    public boolean renderSnowAndRain(ClientLevel level, int ticks, float partialTick,
                                     LightTexture lightTexture,
                                     double camX, double camY, double camZ) {
        // Returning true reports the weather as handled, so no rain or snow is drawn.
        return true;
    }
}
