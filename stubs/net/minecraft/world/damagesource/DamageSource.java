// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    @Nullable private final Entity causingEntity;
    @Nullable private final Entity directEntity;
    @Nullable private final Vec3 damageSourcePosition;

    public DamageSource(ResourceKey<DamageType> type, @Nullable Entity direct, @Nullable Entity causing, @Nullable Vec3 position) {
        this.type = type; this.directEntity = direct; this.causingEntity = causing; this.damageSourcePosition = position;
    }
    public DamageSource(ResourceKey<DamageType> type, @Nullable Entity direct, @Nullable Entity causing) { this(type, direct, causing, null); }
    public DamageSource(ResourceKey<DamageType> type) { this(type, null, null, null); }

    @Nullable public Entity m_7639_() { return causingEntity; }
    @Nullable public Entity m_7640_() { return directEntity; }
    @Nullable public Vec3 m_7270_() {
        if (damageSourcePosition != null) return damageSourcePosition;
        return directEntity != null ? directEntity.m_20182_() : null;
    }
    public boolean m_276093_(ResourceKey<DamageType> key) { return type.equals(key); }
    public boolean m_269533_(TagKey<DamageType> tag) { return false; } // no tag data in the stand-in
    /**
     * Prints the key's location, where vanilla prints the damage type's message id.
     */
    @Override public String toString() { return "DamageSource (" + type.m_135782_() + ")"; }
}
