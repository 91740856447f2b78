// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public class BiomeTags {
    public static final TagKey<Biome> f_207602_ = tag("f_207602_");
    public static final TagKey<Biome> f_207603_ = tag("f_207603_");
    public static final TagKey<Biome> f_207604_ = tag("f_207604_");
    public static final TagKey<Biome> f_207605_ = tag("f_207605_");
    public static final TagKey<Biome> f_207606_ = tag("f_207606_");
    public static final TagKey<Biome> f_207610_ = tag("f_207610_");
    public static final TagKey<Biome> f_207611_ = tag("f_207611_");

    private static TagKey<Biome> tag(String name) { return TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft", name)); }
}
