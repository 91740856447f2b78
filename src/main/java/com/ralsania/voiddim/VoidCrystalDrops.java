/*
 * Adds a shade crystal to the drops of a non-player mob that dies in ModVoid.DIMENSION, but only
 * when the damage source points to a player. The roll runs on the server, uses the mob's own
 * random source, and looting raises the chance.
 */
package com.ralsania.voiddim;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Non-player mobs killed by a player in the void dimension sometimes drop a
 * shade crystal; looting raises the chance.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class VoidCrystalDrops {
    public static final float CHANCE = 0.10F;

    private VoidCrystalDrops() {}

    @SubscribeEvent
    public static void onVoidMobDrops(LivingDropsEvent event) {
        var mob = event.getEntity();
        // Returns on the client, so the drop is rolled only on the server side.
        if (mob instanceof Player || mob.m_9236_().f_46443_) return;
        if (mob.m_9236_().m_46472_() != ModVoid.DIMENSION) return;
        if (!(event.getSource().m_7639_() instanceof Player)) return;
        // The chance grows by 0.02 per looting level. With looting 3 it is 0.10 + 0.06 = 0.16, so
        // a roll below 0.16 adds one crystal half a block above the mob.
        if (mob.m_217043_().m_188501_() < CHANCE + 0.02F * event.getLootingLevel()) {
            event.getDrops().add(new ItemEntity(mob.m_9236_(),
                    mob.m_20185_(), mob.m_20186_() + 0.5, mob.m_20189_(),
                    new ItemStack(ModVoidMobs.SHADE_CRYSTAL.get())));
        }
    }
}
