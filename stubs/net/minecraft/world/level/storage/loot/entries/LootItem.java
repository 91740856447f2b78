// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.level.storage.loot.entries;

import net.minecraft.world.level.ItemLike;

public class LootItem {
    private final ItemLike item;

    private LootItem(ItemLike item) { this.item = item; }

    public static LootItem m_79579_(ItemLike item) { return new LootItem(item); }
}
