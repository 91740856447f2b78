/*
 * At the end phase of each client tick, gives every player riding a MiniColossusEntity a walk
 * animation driven by the mount's horizontal speed. While the local player rides one and its
 * m_7132_ check passes, it also adds a line effect from the mount along the player's flattened
 * look direction.
 */
package com.ralsania.client;

import com.ralsania.entity.MiniColossusEntity;
import com.ralsania.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class MiniColossusClient {

    private MiniColossusClient() {}

    private static final int GREEN = 0x3CF07A;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (event.phase != TickEvent.Phase.END || p == null) return;

        for (Player rider : p.m_9236_().m_6907_()) {
            if (rider.m_20202_() instanceof MiniColossusEntity m) {
                // Horizontal distance moved since the last tick, times 4 and capped at 1; moving
                // 0.1 blocks gives 0.4.
                double speed = Math.sqrt((m.m_20185_() - m.f_19854_) * (m.m_20185_() - m.f_19854_)
                        + (m.m_20189_() - m.f_19856_) * (m.m_20189_() - m.f_19856_));
                rider.f_267362_.m_267566_((float) Math.min(1.0, speed * 4.0), 0.4F);
            }
        }

        if (p.m_20202_() instanceof MiniColossusEntity mini) {
            float scale = p.m_108634_();
            // Nothing is added while m_108634_ returns zero or less.
            if (scale <= 0) return;
            if (mini.m_7132_()) {
                Vec3 look = p.m_20154_();
                Vec3 dir = new Vec3(look.f_82479_, 0, look.f_82481_);
                // A near-vertical look has no usable flat direction, so it returns before
                // normalizing.
                if (dir.m_82556_() < 1.0E-4) return;
                dir = dir.m_82541_();
                // Effect length is the dash distance for the current scale plus the mount's size;
                // its angle is atan2(z, x) in radians.
                float len = MiniColossusEntity.dashLength(scale) + mini.size();
                FxClient.add(new ModNetwork.Fx(6,
                        mini.m_20185_(), mini.m_20186_(), mini.m_20189_(),
                        (float) Math.atan2(dir.f_82481_, dir.f_82479_), mini.size() + 0.6F, len,
                        GREEN, 4, -1));
            }
        }
    }
}
