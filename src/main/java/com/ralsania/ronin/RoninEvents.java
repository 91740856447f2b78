package com.ralsania.ronin;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Boss hooks for the {@link RoninEntity} fight: its damage rules (see
 *  {@link RoninEntity#finalDamage}) and projectile reflection. */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class RoninEvents {

    private RoninEvents() {}

    /**
     * Runs last, so it works on the amount after every other listener has changed it, and its
     * result stands.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRoninDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof RoninEntity ronin) || ronin.m_9236_().f_46443_) {
            return;
        }
        float a = ronin.finalDamage(event.getSource(), event.getAmount());
        if (a < 0) {
            // a negative result cancels the damage entirely
            event.setCanceled(true);
        } else {
            event.setAmount(a);
        }
    }

    /** Projectiles hitting the Ronin are reflected, unless the Ronin fired
     *  them itself. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRoninProjectile(ProjectileImpactEvent event) {
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)) {
            return;
        }
        if (!(hit.m_82443_() instanceof RoninEntity ronin) || ronin.m_9236_().f_46443_) {
            return;
        }
        Projectile proj = event.getProjectile();
        if (proj.m_19749_() == ronin) {
            return; // the Ronin's own projectile
        }
        // Cancelling first keeps the projectile from landing on the Ronin as well as being
        // reflected.
        event.setCanceled(true);
        ronin.reflect(proj);
    }

}
