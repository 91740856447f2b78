package com.ralsania.client;

import com.ralsania.item.IceBlockItem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side Ice Block slide: while the Ice Block is held, the player's ground movement on
 * ordinary-friction blocks is re-scaled to ice-like sliding, and the player can walk on the
 * surface of fluids.
 */
public final class IceWalkClient {
    /** The dampener applied to pure walking movement, used to invert it out of the real move. */
    private static final double NORMAL = 0.546;
    private static final double ICE = 0.8918;
    private static final double ACCEL_RATIO = 0.22949621331248035;

    private static Vec3 startMotion = Vec3.f_82478_;
    private static boolean slide;

    private IceWalkClient() {}

    /**
     * Call before the player's move and call end after it; startMotion holds the pre-move motion.
     * slide is cleared first so a failed check makes end skip re-scaling.
     */
    public static void start(Player player) {
        slide = false;
        if (!IceBlockItem.isHolding(player) || !player.m_20096_() || player.m_20069_() || player.m_20077_()
                || player.m_150110_().f_35935_ || player.m_21255_() || player.m_20159_()) return;
        // Only slide on blocks with ordinary friction (0.6).
        BlockPos below = BlockPos.m_274561_(player.m_20185_(), player.m_20186_() - 0.5000001, player.m_20189_());
        float friction = player.m_9236_().m_8055_(below).getFriction(player.m_9236_(), below, player);
        if (Math.abs(friction - 0.6F) > 0.001F) return;
        startMotion = player.m_20184_();
        slide = true;
    }

    public static void end(Player player) {
        if (!IceBlockItem.isHolding(player)) return;
        if (slide) {
            Vec3 v1 = player.m_20184_();
            double jx = 0.0, jz = 0.0;
            // Sprint-jump: take the jump's horizontal boost out before re-scaling.
            if (!player.m_20096_() && v1.f_82480_ > 0.0 && player.m_20142_()) {
                float yaw = player.m_146908_() * (float) (Math.PI / 180.0);
                jx = -Math.sin(yaw) * 0.2;
                jz = Math.cos(yaw) * 0.2;
            }
            // Removes the start motion from the move's result after dividing out NORMAL, leaving
            // only what this tick's input added.
            double ax = v1.f_82479_ / NORMAL - startMotion.f_82479_ - jx;
            double az = v1.f_82481_ / NORMAL - startMotion.f_82481_ - jz;
            double vx = (startMotion.f_82479_ + jx + ax * ACCEL_RATIO) * ICE;
            double vz = (startMotion.f_82481_ + jz + az * ACCEL_RATIO) * ICE;
            // When f_19862_ is set, the unscaled motion is kept.
            if (player.f_19862_) { vx = v1.f_82479_; vz = v1.f_82481_; }
            player.m_20334_(vx, v1.f_82480_, vz);
        }
        // Runs whenever the block is held, sliding or not.
        walkOnFluid(player);
    }

    /** Keeps the player on the surface of water or lava while holding the Ice block. */
    private static void walkOnFluid(Player player) {
        // Rising faster than 0.1 skips it, so jumping off the surface still works.
        if (player.m_6144_() || player.m_150110_().f_35935_ || player.m_20184_().f_82480_ > 0.1) return;
        BlockPos pos = BlockPos.m_274561_(player.m_20185_(), player.m_20186_() - 0.1, player.m_20189_());
        FluidState fluid = player.m_9236_().m_6425_(pos);
        // Needs fluid here and none above, so only the top fluid layer can be walked on.
        if (fluid.m_76178_() || !player.m_9236_().m_6425_(pos.m_7494_()).m_76178_()) return;
        // Example: block y 62 with fluid height 0.9 gives 62.91.
        double surface = pos.m_123342_() + fluid.m_76155_(player.m_9236_(), pos) + 0.01;
        if (player.m_20186_() < surface && player.m_20186_() > surface - 0.7) {
            player.m_6034_(player.m_20185_(), surface, player.m_20189_());
            Vec3 v = player.m_20184_();
            player.m_20334_(v.f_82479_, 0.0, v.f_82481_);
            player.m_6853_(true);
            player.m_183634_();
        }
    }
}
