/*
 * Adds one extra pool to the vanilla Ancient City chest loot tables as they load, giving a 5%
 * chance of a single Sculk Essence, and leaves every other table unchanged.
 */
package com.ralsania.item;

import com.ralsania.registry.ModItems;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Merges a small chance of Sculk Essence into Ancient City chest loot tables.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class SculkLoot {
    private SculkLoot() {}

    @SubscribeEvent
    public static void onLootLoad(LootTableLoadEvent event) {
        String path = event.getName().m_135815_();
        // The namespace must be minecraft, so other mods' tables are skipped even when their paths
        // match, and the prefix test also covers variants such as chests/ancient_city_ice_box.
        if (!"minecraft".equals(event.getName().m_135827_()) || !path.startsWith("chests/ancient_city")) return;
        // One roll gated by a 0.05 chance means about 5 of every 100 generated chests gain exactly
        // one essence.
        event.getTable().addPool(LootPool.m_79043_().name("ralsania_sculk_essence")
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(0.05F))
                .m_79076_(LootItem.m_79579_((ItemLike) ModItems.SCULK_ESSENCE.get()))
                .m_79082_());
    }
}
