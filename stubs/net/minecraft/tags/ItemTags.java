// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemTags {
    public static final TagKey<Item> f_13143_ = tag("f_13143_");
    public static final TagKey<Item> f_13149_ = tag("f_13149_");
    public static final TagKey<Item> f_13161_ = tag("f_13161_");
    public static final TagKey<Item> f_13168_ = tag("f_13168_");
    public static final TagKey<Item> f_13180_ = tag("f_13180_");
    public static final TagKey<Item> f_13182_ = tag("f_13182_");
    public static final TagKey<Item> f_271138_ = tag("f_271138_");
    public static final TagKey<Item> f_271207_ = tag("f_271207_");
    public static final TagKey<Item> f_271360_ = tag("f_271360_");
    public static final TagKey<Item> f_271388_ = tag("f_271388_");

    private static TagKey<Item> tag(String name) { return TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", name)); }
}
