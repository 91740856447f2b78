// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LargeFireball extends AbstractHurtingProjectile {
    private ItemStack item = ItemStack.f_41583_;

    public LargeFireball(EntityType<? extends LargeFireball> type, Level level) { super(type, level); }
    public LargeFireball(Level level, LivingEntity shooter, double dx, double dy, double dz, int power) {
        super(null, shooter, dx, dy, dz, level);
    }

    public void m_37010_(ItemStack stack) { this.item = stack.m_41777_(); }
}
