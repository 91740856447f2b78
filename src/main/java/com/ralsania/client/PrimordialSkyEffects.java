/*
 * Replaces the sky of the dimension registered under ID with a flat backdrop in the current sky
 * colour and an animated, pulsing sun, and tints lighting and fog toward warm tones.
 * registerPrimordialSky installs an instance on the mod bus. renderSky draws and flushes the
 * backdrop, then tilts and lifts the pose and calls collapsingSun. collapsingSun builds halo,
 * shock rings, spiral arms and core from disc and ribbon quads, then overlays dark rotating
 * cracks. The nested PrimordialFog class listens on the game bus and reshapes fog only while the
 * client level is ModPrimordial.DIMENSION.
 */
package com.ralsania.client;

import com.ralsania.primordial.ModPrimordial;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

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
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "ralsania", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class PrimordialSkyEffects extends DimensionSpecialEffects {
    public static final ResourceLocation ID = new ResourceLocation("ralsania", "primordial_forge");

    /**
     * Cloud height 192 and sky type NONE; the vanilla sky is bypassed anyway because renderSky
     * returns true.
     */
    public PrimordialSkyEffects() { super(192.0F, true, SkyType.NONE, false, false); }

    @SubscribeEvent
    public static void registerPrimordialSky(RegisterDimensionSpecialEffectsEvent event) {
        event.register(ID, new PrimordialSkyEffects());
    }

    @Override public void adjustLightmapColors(ClientLevel level, float partialTicks, float skyDarken, float blockLightRedFlicker, float skyLight, int pixelX, int pixelY, Vector3f colors) {
        // Red moves 6% of the way toward 1 and green 4% toward 0.8, while blue is untouched: a red
        // of 0.5 becomes 0.53, giving every lightmap entry a faint warm cast.
        colors.set(Mth.m_14179_(0.06F, colors.x(), 1.0F), Mth.m_14179_(0.04F, colors.y(), 0.80F), colors.z());
    }

    /**
     * Each channel is scaled by brightness*0.94+0.06, and blue by brightness*0.91+0.09. At
     * brightness 0 the fog keeps 6% of its colour and 9% of its blue instead of going black; at
     * brightness 1 it is unchanged.
     */
    @Override public Vec3 m_5927_(Vec3 color, float brightness) { return color.m_82542_(brightness * 0.94F + 0.06F, brightness * 0.94F + 0.06F, brightness * 0.91F + 0.09F); }
    @Override public boolean m_5781_(int x, int z) { return false; }
    /**
     * Forge treats false from renderClouds as a request for vanilla clouds, and true from
     * renderSnowAndRain as already handled, so clouds still draw while vanilla rain and snow are
     * skipped.
     */
    @Override public boolean renderClouds(ClientLevel level, int ticks, float partialTick, PoseStack poseStack, double camX, double camY, double camZ, Matrix4f projectionMatrix) { return false; }
    @Override public boolean renderSnowAndRain(ClientLevel level, int ticks, float partialTick, LightTexture lightTexture, double camX, double camY, double camZ) { return true; }

    @Override
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, PoseStack poseStack, Camera camera, Matrix4f projectionMatrix, boolean isFoggy, Runnable setupFog) {
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        float time = ticks + partialTick;
        // Depth writes stay off for the whole sky pass so none of it occludes terrain; they are
        // restored before returning true, which stops the game drawing its own sky.
        RenderSystem.depthMask(false);

        Vec3 sky = level.m_171660_(camera.m_90583_(), partialTick);
        // Each component is clamped to [0,1] and scaled to 0-255, so 0.5 gives 127 and anything
        // above 1 gives 255.
        int sr = (int)(Mth.m_14008_(sky.f_82479_, 0.0, 1.0) * 255.0), sg = (int)(Mth.m_14008_(sky.f_82480_, 0.0, 1.0) * 255.0), sb = (int)(Mth.m_14008_(sky.f_82481_, 0.0, 1.0) * 255.0);
        
        // Opaque backdrop in the current sky colour
        disc(buffers.m_6299_(RenderType.m_269166_()), poseStack.m_85850_().m_252922_(), 0.0F, 512.0F, 16.0F, sr, sg, sb, 255, sr, sg, sb, 255);
        // The backdrop batch is flushed at once so it is drawn before, and therefore beneath, the
        // sun layers queued next.
        buffers.m_109912_(RenderType.m_269166_());

        poseStack.m_85836_();
        // The tilt of -18 degrees and the 100-unit lift are applied inside their own push and pop,
        // so the pose is back to its untilted state afterwards.
        poseStack.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(-18.0F));
        poseStack.m_252880_(0.0F, 100.0F, 0.0F);
        collapsingSun(poseStack, buffers, time);
        poseStack.m_85849_();

        buffers.m_109911_();
        RenderSystem.depthMask(true);
        return true;
    }

    private static void collapsingSun(PoseStack pose, MultiBufferSource.BufferSource buffers, float time) {
        // The product of two slow sines gives an irregular jolt in [-1,1], and only its positive
        // part shrinks the sun. r therefore stays between 34*0.88 = 29.92 and 34*1.04 = 35.36, and
        // every later radius scales with it.
        float jolt = Mth.m_14031_(time * 0.013F) * Mth.m_14031_(time * 0.071F);
        float r = 34.0F * (1.0F + 0.04F * Mth.m_14031_(time * 0.05F) - 0.08F * Math.max(0.0F, jolt));
        VertexConsumer glow = buffers.m_6299_(RenderType.m_110502_());
        Matrix4f m = pose.m_85850_().m_252922_();

        // The outer halo fades from alpha 150 at 0.9r to fully transparent at 3.6r; the corona
        // drawn next wobbles its outer edge by 5%.
        disc(glow, m, r * 0.90F, r * 3.60F, 0.0F, 255, 90, 20, 150, 120, 10, 0, 0);
        disc(glow, m, r * 0.95F, r * 1.90F * (1.0F + 0.05F * Mth.m_14031_(time * 0.3F)), 0.05F, 255, 170, 60, 220, 255, 60, 10, 0);

        for (int k = 0; k < 3; k++) {
            // Three shock rings share a 120-tick cycle, offset by 40 ticks. At time 60, ring 0 has
            // w 0.5, radius 2.3r and alpha 100. As w nears 1 a ring reaches 3.6r with alpha near
            // zero, then restarts at r.
            float w = ((time + k * 40.0F) % 120.0F) / 120.0F;
            float rr = r * (1.0F + w * 2.6F);
            int a = (int)(200.0F * (1.0F - w));
            disc(glow, m, rr, rr + r * 0.12F, 0.08F + k * 0.01F, 255, 220, 160, a, 255, 120, 40, 0);
        }

        for (int arm = 0; arm < 6; arm++) {
            // Six arms spaced 60 degrees apart turn at -0.02 radians per tick, and reach swings
            // each arm's outer end between 1.0r and 2.2r.
            float base = -time * 0.02F + arm * ((float)Math.PI * 2.0F) / 6.0F;
            float reach = 1.6F + 0.6F * Mth.m_14031_(time * 0.04F + arm * 1.7F);
            for (int i = 0; i < 20; i++) {
                float t0 = i / 20.0F, t1 = (i + 1) / 20.0F;
                // Over 20 segments the radius falls from reach*r to r while the angle sweeps 2.2
                // radians, so each arm spirals inward. Along the way it narrows from 0.09r to
                // about 0.047r and brightens from alpha 68 to 230.
                float r0 = r * (reach - (reach - 1.0F) * t0);
                float r1 = r * (reach - (reach - 1.0F) * t1);
                float a0 = base + t0 * 2.2F, a1 = base + t1 * 2.2F;
                float wd = r * 0.09F * (1.0F - t0 * 0.5F);
                int al = (int)(60.0F + 170.0F * t1);
                
                ribbon(glow, m, a0, a1, r0, r1, wd, 0.12F, 255, 190, 80, al);
            }
        }

        // The core is a solid disc out to 0.75r, ringed by a band shading to orange at r; the glow
        // batch is then flushed so the cracks draw over it.
        disc(glow, m, 0.0F, r * 0.75F, 0.20F, 255, 255, 235, 255, 255, 240, 170, 255);
        disc(glow, m, r * 0.75F, r * 1.00F, 0.20F, 255, 240, 170, 255, 255, 150, 40, 255);
        buffers.m_109912_(RenderType.m_110502_());

        // Unlike the colour-only vertices from vtx, each crack vertex here also supplies texture
        // coordinates, overlay, packed light and a normal.
        VertexConsumer dark = buffers.m_6299_(RenderType.m_110473_(new net.minecraft.resources.ResourceLocation("minecraft", "textures/misc/white.png")));
        pose.m_85836_();
        // The cracks rotate at 0.15 degrees per tick inside their own push and pop, leaving the
        // caller's pose as it was.
        pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(time * 0.15F));
        Matrix4f md = pose.m_85850_().m_252922_();
        org.joml.Matrix3f n = pose.m_85850_().m_252943_();
        for (int c = 0; c < 7; c++) {
            float a = c * 0.9F + Mth.m_14031_(c * 3.1F);
            // Lengths come from (c*37)%10: crack 1 gives 7, so its length is r*(0.45+0.28) =
            // 0.73r. Each crack starts 0.1r from the centre.
            float len = r * (0.45F + 0.4F * ((c * 37) % 10) / 10.0F), w = r * 0.025F;
            float x0 = Mth.m_14089_(a) * r * 0.1F, z0 = Mth.m_14031_(a) * r * 0.1F;
            float x1 = Mth.m_14089_(a + 0.35F) * len, z1 = Mth.m_14031_(a + 0.35F) * len;
            // (px, pz) is the crack direction turned 90 degrees and scaled to half-width 0.025r;
            // the far end uses 30% of it, so each crack tapers.
            float px = -(z1 - z0), pz = (x1 - x0);
            float pl = Mth.m_14116_(px * px + pz * pz); 
            px = px / pl * w; 
            pz = pz / pl * w;
            // Alpha pulses between 110 and 230, with each crack's phase offset by its index.
            int alpha = (int)(170.0F + 60.0F * Mth.m_14031_(time * 0.1F + c));
            for (float[] v : new float[][] {
                        { x0 - px, z0 - pz }, { x0 + px, z0 + pz },
                        { x1 + px * 0.3F, z1 + pz * 0.3F }, { x1 - px * 0.3F, z1 - pz * 0.3F } }) {
                dark.m_252986_(md, v[0], 0.3F, v[1]).m_6122_(70, 10, 0, alpha).m_7421_(0.5F, 0.5F).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(n, 0.0F, -1.0F, 0.0F).m_5752_();
            }
        }
        pose.m_85849_();
    }

    private static void vtx(VertexConsumer vc, Matrix4f m, float x, float y, float z, int r, int g, int b, int a) {
        vc.m_252986_(m, x, y, z).m_6122_(r, g, b, a).m_5752_();
    }

    private static void ribbon(VertexConsumer vc, Matrix4f m, float a0, float a1, float r0, float r1, float w, float y, int r, int g, int b, int a) {
        // The first four vertices form a quad from angle a0 to a1, and the next four repeat its
        // corners in reverse order, so the strip shows from both sides whatever the face culling.
        float c0 = Mth.m_14089_(a0), s0 = Mth.m_14031_(a0), c1 = Mth.m_14089_(a1), s1 = Mth.m_14031_(a1);
        vtx(vc, m, c0 * (r0 - w), y, s0 * (r0 - w), r, g, b, a); vtx(vc, m, c0 * (r0 + w), y, s0 * (r0 + w), r, g, b, a);
        vtx(vc, m, c1 * (r1 + w), y, s1 * (r1 + w), r, g, b, a); vtx(vc, m, c1 * (r1 - w), y, s1 * (r1 - w), r, g, b, a);
        vtx(vc, m, c1 * (r1 - w), y, s1 * (r1 - w), r, g, b, a); vtx(vc, m, c1 * (r1 + w), y, s1 * (r1 + w), r, g, b, a);
        vtx(vc, m, c0 * (r0 + w), y, s0 * (r0 + w), r, g, b, a); vtx(vc, m, c0 * (r0 - w), y, s0 * (r0 - w), r, g, b, a);
    }

    private static void disc(VertexConsumer vc, Matrix4f m, float r0, float r1, float y, int ri, int gi, int bi, int ai, int ro, int go, int bo, int ao) {
        // Builds an annulus of 64 segments between radii r0 and r1 at height y, shading from the
        // inner colour to the outer one. With r0 at 0 the inner corners coincide and it becomes a
        // filled disc. Each segment is written as two quads of opposite winding, as in ribbon.
        int seg = 64;
        for (int i = 0; i < seg; i++) {
            float a0 = i * ((float)Math.PI * 2.0F) / seg;
            float a1 = (i + 1) * ((float)Math.PI * 2.0F) / seg;
            float c0 = Mth.m_14089_(a0), s0 = Mth.m_14031_(a0), c1 = Mth.m_14089_(a1), s1 = Mth.m_14031_(a1);
            vtx(vc, m, c0 * r0, y, s0 * r0, ri, gi, bi, ai); vtx(vc, m, c0 * r1, y, s0 * r1, ro, go, bo, ao);
            vtx(vc, m, c1 * r1, y, s1 * r1, ro, go, bo, ao); vtx(vc, m, c1 * r0, y, s1 * r0, ri, gi, bi, ai);
            vtx(vc, m, c1 * r0, y, s1 * r0, ri, gi, bi, ai); vtx(vc, m, c1 * r1, y, s1 * r1, ro, go, bo, ao);
            vtx(vc, m, c0 * r1, y, s0 * r1, ro, go, bo, ao); vtx(vc, m, c0 * r0, y, s0 * r0, ri, gi, bi, ai);
        }
    }

    @Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
    public static final class PrimordialFog {
        private PrimordialFog() { }
        @SubscribeEvent public static void onPrimordialFog(ViewportEvent.RenderFog event) {
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            // Only open-air fog is changed; under water, in lava or in powder snow the camera fog
            // type differs and the vanilla fog stays.
            if (level == null || level.m_46472_() != ModPrimordial.DIMENSION || event.getType() != FogType.NONE) return;
            float far = event.getFarPlaneDistance();
            // Fog starts at 60% of the far distance and ends at 105%, so a far plane of 192 gives
            // near 115.2 and far 201.6. Forge applies the new distances only because the event is
            // canceled.
            event.setNearPlaneDistance(far * 0.60F);
            event.setFarPlaneDistance(far * 1.05F);
            event.setCanceled(true);
        }
        @SubscribeEvent public static void onPrimordialFogColor(ViewportEvent.ComputeFogColor event) {
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            if (level == null || level.m_46472_() != ModPrimordial.DIMENSION || event.getCamera().m_167685_() != FogType.NONE) return;
            // The computed fog colour is replaced outright by a fixed pale blue.
            event.setRed(0.75F); 
            event.setGreen(0.85F); 
            event.setBlue(1.0F);
        }
    }
}
