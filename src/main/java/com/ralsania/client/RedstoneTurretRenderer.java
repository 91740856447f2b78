/*
 * Draws the turret entity from scaled block models stacked into a base, an aiming head with a
 * barrel, and a pulsing glow cube. For a few ticks after each shot it also draws a beam to the
 * target. The base, head and glow are shifted down by a rise factor, so the turret climbs out of
 * the ground at spawn and sinks at the end of its life. The head aims at a point 60% up the
 * target's height, or sweeps idly when there is no target. The culling box is widened so the
 * turret keeps drawing when its own box is a short way off-screen.
 */
package com.ralsania.client;

import com.ralsania.entity.RedstoneTurretEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ObserverBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class RedstoneTurretRenderer extends EntityRenderer<RedstoneTurretEntity> {
    public RedstoneTurretRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.45F;
    }

    /**
     * Draws one block model scaled to sx, sy, sz, centred on x and z with its bottom at y. Its own
     * push and pop leave the caller's pose unchanged.
     */
    private static void block(BlockRenderDispatcher br, PoseStack pose, MultiBufferSource buf,
            BlockState state, float x, float y, float z, float sx, float sy, float sz, int light) {
        pose.m_85836_();
        pose.m_252880_(x - sx / 2F, y, z - sz / 2F);
        pose.m_85841_(sx, sy, sz);
        br.m_110912_(state, pose, buf, light, OverlayTexture.f_118083_);
        pose.m_85849_();
    }

    @Override
    public void m_7392_(RedstoneTurretEntity turret, float yaw, float partial, PoseStack pose, MultiBufferSource buf, int light) {
        BlockRenderDispatcher br = Minecraft.m_91087_().m_91289_();
        float age = turret.f_19797_ + partial;
        // Rises out of the ground at spawn and sinks back near the end of its life
        float rise = Mth.m_14036_(Math.min(age / 10F, (RedstoneTurretEntity.LIFE - age) / 10F), 0F, 1F);
        pose.m_85836_();
        pose.m_252880_(0F, -1.2F * (1F - rise), 0F);

        block(br, pose, buf, Blocks.f_50734_.m_49966_(), 0F, 0F,    0F, 0.8F, 0.25F, 0.8F, light);
        block(br, pose, buf, Blocks.f_50735_.m_49966_(), 0F, 0.25F, 0F, 0.55F, 0.12F, 0.55F, light);
        // The core block uses the packed maximum light value, so it renders fully lit whatever the
        // surrounding light is.
        block(br, pose, buf, Blocks.f_50330_.m_49966_(), 0F, 0.37F, 0F, 0.26F, 0.42F, 0.26F, 0xF000F0);

        Entity target = turret.target();
        // The muzzle is 1.05 above the entity, the same height the head is pivoted at below, so
        // aim and beam start from the head.
        Vec3 muzzle = turret.m_20318_(partial).m_82520_(0, 1.05, 0);
        float headYaw, headPitch;
        if (target != null) {
            // Yaw comes from atan2(x, z) of the muzzle-to-target vector, and pitch is the negated
            // elevation angle. A target 3 up and 4 across gives a pitch of -atan2(3, 4), about
            // -0.64 radians.
            Vec3 d = target.m_20318_(partial).m_82520_(0, target.m_20206_() * 0.6, 0).m_82546_(muzzle);
            headYaw = (float) Math.atan2(d.f_82479_, d.f_82481_);
            headPitch = (float) -Math.atan2(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_));
        } else {
            // With no target, the head turns 0.05 radians per tick and nods gently with a sine.
            headYaw = age * 0.05F;
            headPitch = 0.15F * Mth.m_14031_(age * 0.1F);
        }

        // This nested push keeps the head rotations limited to the observer and the barrel.
        pose.m_85836_();
        pose.m_252880_(0F, 1.05F, 0F);
        pose.m_252781_(Axis.f_252436_.m_252961_(headYaw));
        pose.m_252781_(Axis.f_252529_.m_252961_(headPitch));
        // A fixed facing is used, so only the pose rotations decide where the head points.
        block(br, pose, buf, Blocks.f_50455_.m_49966_().m_61124_(ObserverBlock.f_52588_, Direction.SOUTH),
                0F, -0.25F, 0F, 0.5F, 0.5F, 0.5F, light);
        pose.m_85836_();
        // The barrel sits 0.25 along the head's local z and is tipped 90 degrees about x.
        pose.m_252880_(0F, 0F, 0.25F);
        pose.m_252781_(Axis.f_252529_.m_252977_(90F));
        block(br, pose, buf, Blocks.f_152587_.m_49966_(), 0F, -0.05F, 0F, 0.55F, 0.55F, 0.55F, 0xF000F0);
        // These two pops close the barrel and head poses; the rise offset set before the base is
        // still active.
        pose.m_85849_();
        pose.m_85849_();

        VertexConsumer glow = buf.m_6299_(RenderType.m_110502_());
        // The glow cube's half-size swings between 0.12 and 0.20.
        float pulse = 0.16F + 0.04F * Mth.m_14031_(age * 0.5F);
        cube(pose.m_85850_().m_252922_(), glow, 0F, 0.58F, 0F, pulse, 1F, 0.1F, 0.05F, 0.55F);
        // After this pop the beam is drawn without the rise offset.
        pose.m_85849_();

        // Draw a fading beam for a few ticks after each shot
        float sinceShot = turret.sinceShot(partial);
        // Nothing is drawn if sinceShot is negative or 4 or more.
        if (target != null && sinceShot >= 0 && sinceShot < 4) {
            Vec3 base = turret.m_20318_(partial);
            // Both beam ends are made relative to the entity's position, because the render pose
            // is centred on the entity.
            Vec3 a = muzzle.m_82546_(base);
            Vec3 b = target.m_20318_(partial).m_82520_(0, target.m_20206_() * 0.6, 0).m_82546_(base);
            // The width falls from 0.15 at the moment of the shot to 0.03 at 4 ticks; at 2 ticks
            // it is 0.09.
            float w = 0.12F * (1F - sinceShot / 4F) + 0.03F;
            beam(pose.m_85850_().m_252922_(), glow, a, b, w,    1F, 0.1F, 0.05F, 0.8F);
            // A narrower, near-white core drawn over the red outer beam.
            beam(pose.m_85850_().m_252922_(), glow, a, b, w * 0.4F, 1F, 0.9F, 0.9F, 0.9F);
        }
        super.m_7392_(turret, yaw, partial, pose, buf, light);
    }

    /**
     * Emits six quads from the eight corners of a cube with half-size r around (x, y, z). Each row
     * of f lists the corner indices of one face.
     */
    private static void cube(Matrix4f m, VertexConsumer vc, float x, float y, float z,
            float r, float cr, float cg, float cb, float a) {
        float[][] c = {{-r,-r,-r},{r,-r,-r},{r,r,-r},{-r,r,-r},{-r,-r,r},{r,-r,r},{r,r,r},{-r,r,r}};
        int[][] f = {{0,1,2,3},{5,4,7,6},{4,0,3,7},{1,5,6,2},{3,2,6,7},{4,5,1,0}};
        for (int[] q : f) for (int i : q)
            vc.m_252986_(m, x + c[i][0], y + c[i][1], z + c[i][2]).m_85950_(cr, cg, cb, a).m_5752_();
    }

    private static void beam(Matrix4f m, VertexConsumer vc, Vec3 a, Vec3 b, float w,
            float cr, float cg, float cb, float alpha) {
        Vec3 d = b.m_82546_(a).m_82541_();
        // Crossing a near-vertical direction with up would give a vector close to zero, so the x
        // axis is used instead. u then completes a frame at right angles to both d and s.
        Vec3 s = Math.abs(d.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : d.m_82537_(new Vec3(0, 1, 0)).m_82541_();
        Vec3 u = s.m_82537_(d).m_82541_();
        Vec3[] off = {s.m_82490_(w), u.m_82490_(w), s.m_82490_(-w), u.m_82490_(-w)};
        // Each pair of adjacent offsets forms one of the four long sides. Each quad is emitted
        // twice with opposite winding, so it shows from both sides.
        for (int i = 0; i < 4; i++) {
            Vec3 o0 = off[i], o1 = off[(i + 1) % 4];
            for (Vec3 v : new Vec3[]{a.m_82549_(o0), a.m_82549_(o1), b.m_82549_(o1), b.m_82549_(o0), b.m_82549_(o0), b.m_82549_(o1), a.m_82549_(o1), a.m_82549_(o0)})
                vc.m_252986_(m, (float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_).m_85950_(cr, cg, cb, alpha).m_5752_();
        }
    }

    @Override
    public boolean m_5523_(RedstoneTurretEntity entity, Frustum frustum,
            double x, double y, double z) {
        // A box 16 blocks wider on every side keeps the turret drawn while it is just outside the
        // view.
        return frustum.m_113029_(entity.m_20191_().m_82400_(16));
    }

    @Override
    public ResourceLocation m_5478_(RedstoneTurretEntity entity) {
        // The returned texture is the block atlas, which the block models drawn here use.
        return InventoryMenu.f_39692_;
    }
}
