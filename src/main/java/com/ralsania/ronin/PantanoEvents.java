package com.ralsania.ronin;

import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Boss hooks for the {@link PantanoEntity} fight: its damage rules (see
 * {@link PantanoEntity#finalDamage}), projectile reflection, no drops or
 * experience from marked golems, and no hostile spawns near the boss.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class PantanoEvents {

    private PantanoEvents() {}

    /**
     * Runs last, so it works on the amount after every other listener has changed it, and its
     * result stands. A negative result from finalDamage cancels the damage entirely.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPantanoDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof PantanoEntity boss) || boss.m_9236_().f_46443_) {
            return;
        }
        float a = boss.finalDamage(event.getSource(), event.getAmount());
        if (a < 0) {
            event.setCanceled(true);
        } else {
            event.setAmount(a);
        }
    }

    /** Projectiles hitting the boss are reflected, unless the boss fired
     *  them itself. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPantanoProjectile(ProjectileImpactEvent event) {
        // Misses and block hits are ignored.
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)) {
            return;
        }
        if (!(hit.m_82443_() instanceof PantanoEntity boss) || boss.m_9236_().f_46443_) {
            return;
        }
        Projectile proj = event.getProjectile();
        if (proj.m_19749_() == boss) {
            return; // the boss's own projectile
        }
        event.setCanceled(true);
        boss.reflect(proj);
    }

    /** Golems marked with the trial tag drop nothing. */
    @SubscribeEvent
    public static void onTrialGolemDrops(LivingDropsEvent event) {
        // This key must match the one written on the trial golems. Untagged entities keep their
        // normal drops.
        if (!event.getEntity().getPersistentData().m_128471_("MagicPantanoGolem")) {
            return;
        }
        event.setCanceled(true);
    }

    /** Golems marked with the trial tag drop no experience. */
    @SubscribeEvent
    public static void onTrialGolemXp(LivingExperienceDropEvent event) {
        if (!event.getEntity().getPersistentData().m_128471_("MagicPantanoGolem")) {
            return;
        }
        event.setCanceled(true);
    }

    /** No natural, chunk-generation or event spawns of hostile mobs within
     *  40 blocks of a Pantano. */
    @SubscribeEvent
    public static void onSpawnNearArena(MobSpawnEvent.FinalizeSpawn event) {
        // Only mobs that implement Enemy are affected.
        if (!(event.getEntity() instanceof Enemy)) {
            return;
        }
        MobSpawnType t = event.getSpawnType();
        // Spawners, spawn eggs, commands and structure spawns still go through.
        if (t != MobSpawnType.NATURAL && t != MobSpawnType.CHUNK_GENERATION && t != MobSpawnType.EVENT) {
            return;
        }
        // The search area is the mob's box widened by 40 on every side. Being a cube, its corners
        // reach further than 40 blocks.
        if (event.getLevel().m_45976_(PantanoEntity.class,
                event.getEntity().m_20191_().m_82400_(40)).isEmpty()) {
            return;
        }
        event.setSpawnCancelled(true);
    }
}
