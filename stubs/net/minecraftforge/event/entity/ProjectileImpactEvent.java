// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;

public class ProjectileImpactEvent extends EntityEvent {
    private final HitResult rayTraceResult;

    public ProjectileImpactEvent(Projectile projectile, HitResult rayTraceResult) {
        super(projectile);
        this.rayTraceResult = rayTraceResult;
    }

    public HitResult getRayTraceResult() { return rayTraceResult; }

    public Projectile getProjectile() { return (Projectile) getEntity(); }
}
