// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public class ShieldBlockEvent extends LivingEvent {
    private final DamageSource damageSource;
    private final float blockedDamage;

    public ShieldBlockEvent(LivingEntity entity, DamageSource damageSource, float blockedDamage) {
        super(entity);
        this.damageSource = damageSource;
        this.blockedDamage = blockedDamage;
    }

    public DamageSource getDamageSource() { return damageSource; }
    public float getBlockedDamage() { return blockedDamage; }
}
