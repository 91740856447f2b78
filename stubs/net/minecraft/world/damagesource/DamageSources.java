// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

/**
 * The damage source factory. Mob and player attacks carry the keys the mod tests for melee, magic ones the magic keys;
 * every other factory gets a key of its own named after it.
 */
public class DamageSources {
    private static DamageSource of(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) { return new DamageSource(key, direct, causing); }
    private static DamageSource of(String name, @Nullable Entity direct, @Nullable Entity causing) { return of(DamageTypes.key(name), direct, causing); }

    public DamageSource m_269333_(Entity mob) { return of(DamageTypes.f_268464_, mob, mob); }
    public DamageSource m_269075_(Entity player) { return of(DamageTypes.f_268566_, player, player); }
    public DamageSource m_269425_() { return of(DamageTypes.f_268530_, null, null); }
    public DamageSource m_269104_(@Nullable Entity direct, @Nullable Entity causing) { return of(DamageTypes.f_268515_, direct, causing); }
    public DamageSource m_269036_(@Nullable Entity direct, @Nullable Entity causing) { return of("m_269036_", direct, causing); }
    public DamageSource m_269299_(@Nullable Entity direct, @Nullable Entity causing) { return of("m_269299_", direct, causing); }
    public DamageSource m_269390_(@Nullable Entity direct, @Nullable Entity causing) { return of("m_269390_", direct, causing); }
    public DamageSource m_269453_(@Nullable Entity direct, @Nullable Entity causing) { return of("m_269453_", direct, causing); }
    public DamageSource m_269285_(Entity entity) { return of("m_269285_", entity, entity); }
    public DamageSource m_269374_(Entity entity) { return of("m_269374_", entity, entity); }
    public DamageSource m_269564_(Entity entity) { return of("m_269564_", entity, entity); }
    public DamageSource m_269063_() { return of("m_269063_", null, null); }
    public DamageSource m_269264_() { return of("m_269264_", null, null); }
    public DamageSource m_269341_() { return of("m_269341_", null, null); }
    public DamageSource m_269548_() { return of("m_269548_", null, null); }
    public DamageSource m_269549_() { return of("m_269549_", null, null); }
    public DamageSource m_287172_() { return of("m_287172_", null, null); }
    public DamageSource m_268989_() { return of("m_268989_", null, null); }
    public DamageSource m_269109_() { return of("m_269109_", null, null); }
}
