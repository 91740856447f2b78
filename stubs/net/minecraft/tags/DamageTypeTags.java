// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * Each tag id pairs the minecraft namespace with the field's own name rather than the game's
 * readable damage type tag name.
 */
public class DamageTypeTags {
    private static final ResourceKey<Registry<DamageType>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("minecraft", "damage_type"));
    public static final TagKey<DamageType> f_268415_ = tag("f_268415_");
    public static final TagKey<DamageType> f_268419_ = tag("f_268419_");
    public static final TagKey<DamageType> f_268490_ = tag("f_268490_");
    public static final TagKey<DamageType> f_268524_ = tag("f_268524_");
    public static final TagKey<DamageType> f_268549_ = tag("f_268549_");
    public static final TagKey<DamageType> f_268581_ = tag("f_268581_");
    public static final TagKey<DamageType> f_268725_ = tag("f_268725_");
    public static final TagKey<DamageType> f_268731_ = tag("f_268731_");
    public static final TagKey<DamageType> f_268738_ = tag("f_268738_");
    public static final TagKey<DamageType> f_268745_ = tag("f_268745_");
    public static final TagKey<DamageType> f_276146_ = tag("f_276146_");

    private static TagKey<DamageType> tag(String name) { return TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", name)); }
}
