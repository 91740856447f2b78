package com.ralsania.voiddim.eclipse;

import com.ralsania.goblin.GoblinEntity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Evcil ejderlerin canavarları korkutması: canavarlar ejderden kaçar, iskeletler ve goblinler
 * ejderi ya da sahibini hedef almaz. Ayrıca binicinin eğilerek ejderden inmesini engeller.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class WyvernTaming {
    /** İskeletlerin ve goblinlerin evcil ejderden korktuğu mesafe. */
    public static final float SKELETON_FEAR = 18.0f;

    private WyvernTaming() {}

    /** Dünyaya katılan canavarlara evcil ejderden kaçma hedefi ekler. */
    @SubscribeEvent
    public static void onWyvernFearJoin(EntityJoinLevelEvent event) {
        // Server side only; mobs that are not PathfinderMob get no goal.
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof PathfinderMob mob)) return;
        if (mob instanceof Zombie || mob instanceof Spider || mob instanceof Creeper) {
            // Priority 1, flee within 10 blocks at speed 1.1, or 1.35 when close. Only tamed wyrms
            // trigger it.
            mob.f_21345_.m_25352_(1, new AvoidEntityGoal<>(mob, EclipseWyrmEntity.class, 10.0f, 1.1, 1.35,
                    e -> e instanceof EclipseWyrmEntity w && w.tamed()));
        } else if (mob instanceof AbstractSkeleton || mob instanceof GoblinEntity) {
            // Skeletons and goblins flee from farther away, at SKELETON_FEAR (18 blocks).
            mob.f_21345_.m_25352_(1, new AvoidEntityGoal<>(mob, EclipseWyrmEntity.class, SKELETON_FEAR, 1.1, 1.35,
                    e -> e instanceof EclipseWyrmEntity w && w.tamed()));
        }
    }

    /** İskelet ya da goblin korktuğu bir hedefi seçerse seçimi iptal eder. */
    @SubscribeEvent
    public static void onSkeletonTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof AbstractSkeleton) && !(event.getEntity() instanceof GoblinEntity)) return;
        if (!(event.getEntity() instanceof Mob sk)) return;
        if (sk.m_9236_().m_5776_() || event.getNewTarget() == null) return;
        // Cancelling keeps the previous target in place.
        if (feared(sk, event.getNewTarget())) event.setCanceled(true);
    }

    /**
     * Hedef evcil bir ejderse, evcil bir ejdere binen bir oyuncuysa ya da korku mesafesinde
     * kendisine ait evcil bir ejder bulunan bir oyuncuysa true.
     */
    public static boolean feared(Mob sk, LivingEntity target) {
        if (target instanceof EclipseWyrmEntity w) return w.tamed();
        if (target instanceof Player p) {
            if (p.m_20202_() instanceof EclipseWyrmEntity w && w.tamed()) return true;
            // The box is centered on the mob, not the player, and grows 18 blocks each way. An
            // owned wyrm near the mob counts even when the player is far from it.
            for (EclipseWyrmEntity w : sk.m_9236_().m_45976_(EclipseWyrmEntity.class,
                    sk.m_20191_().m_82400_(SKELETON_FEAR)))
                if (w.tamed() && w.isOwnedBy(p)) return true;
        }
        return false;
    }

    /** Canlı binici eğilerek ejderden inemez; yalnız ejder izin verdiğinde iner. */
    @SubscribeEvent
    public static void onWyvernDismount(EntityMountEvent event) {
        if (!event.isDismounting()) return;
        if (!(event.getEntityBeingMounted() instanceof EclipseWyrmEntity w)) return;
        if (!(event.getEntityMounting() instanceof Player p)) return;
        // A dead rider or mount is skipped, so dismounting on death always goes through.
        if (event.getLevel().m_5776_() || !w.m_6084_() || !p.m_6084_()) return;
        // Only a sneaking rider is held. Other dismount causes pass even when allowDismount is
        // false.
        if (p.m_6144_() && !w.allowDismount) {
            event.setCanceled(true);
        }
    }
}
