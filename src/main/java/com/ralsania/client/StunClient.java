/*
 * Keeps stun expiry ticks per entity id and, each client tick, draws star dust circling above
 * every stunned entity that can be found. onStun fills the shared STUNS map, and onStunTick
 * removes entries whose time has passed and draws the rest.
 */
package com.ralsania.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class StunClient {

    /**
     * Maps an entity id to the ClientClock tick at which its stun ends.
     */
    private static final Map<Integer, Long> STUNS = new HashMap<>();
    private static final DustParticleOptions STAR = new DustParticleOptions(new Vector3f(1.0f, 0.88f, 0.25f), 0.9f);
    private static final DustParticleOptions STAR_CORE = new DustParticleOptions(new Vector3f(1.0f, 1.0f, 0.85f), 0.5f);

    private StunClient() {}

    public static void onStun(int entityId, int ticks) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // A repeat call replaces the expiry rather than extending it: 40 ticks at now 100 gives
        // 140, then 10 ticks at 120 gives 130.
        STUNS.put(entityId, ClientClock.now() + ticks);
    }

    @SubscribeEvent
    public static void onStunTick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (event.phase != TickEvent.Phase.END || mc.f_91073_ == null || mc.m_91104_()) return;
        long now = ClientClock.now();
        // The strict comparison keeps an entry through its expiry tick, so an entry ending at 140
        // still draws at now 140 and is dropped at 141.
        STUNS.entrySet().removeIf(e -> e.getValue() < now);
        for (Map.Entry<Integer, Long> e : STUNS.entrySet()) {
            Entity entity = mc.f_91073_.m_6815_(e.getKey());
            if (entity == null) continue;
            if (entity == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_()) continue;
            double cy = entity.m_20186_() + entity.m_20206_() + 0.35;
            // The radius is 0.6 times m_20205_(), with a floor of 0.35.
            double r = Math.max(0.35, entity.m_20205_() * 0.6);
            for (int i = 0; i < 3; i++) {
                // The three stars sit 120 degrees apart and turn 0.35 radians per tick.
                double a = now * 0.35 + i * Math.PI * 2.0 / 3.0;
                double x = entity.m_20185_() + Math.cos(a) * r;
                double z = entity.m_20189_() + Math.sin(a) * r;
                double bob = Mth.m_14031_((float) (now * 0.5 + i)) * 0.05;
                mc.f_91073_.m_7106_(STAR, x, cy + bob, z, 0, 0, 0);
                mc.f_91073_.m_7106_(STAR_CORE, x, cy + bob, z, 0, 0, 0);
            }
        }
    }
}
