// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ProjectileUtil {
    public static HitResult m_278158_(Entity projectile, Predicate<Entity> filter) {
        Vec3 from = projectile.m_20182_();
        Vec3 to = from.m_82549_(projectile.m_20184_());
        BlockHitResult block = projectile.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
        if (block.m_6662_() != HitResult.Type.MISS) to = block.m_82450_();
        EntityHitResult e = m_37304_(projectile.m_9236_(), projectile, from, to,
                projectile.m_20191_().m_82369_(projectile.m_20184_()), filter);
        return e != null ? e : block;
    }

    @Nullable public static EntityHitResult m_37287_(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, double maxDistSqr) {
        EntityHitResult best = null;
        double bestDist = maxDistSqr;
        for (Entity e : shooter.m_9236_().m_6249_(shooter, box, filter)) {
            AABB bb = e.m_20191_();
            Optional<Vec3> clip = bb.m_82390_(from) ? Optional.of(from) : bb.m_82371_(from, to);
            if (clip.isEmpty()) continue;
            double d = from.m_82557_(clip.get());
            if (d < bestDist || bestDist == 0.0) { best = new EntityHitResult(e, clip.get()); bestDist = d; }
        }
        return best;
    }

    @Nullable public static EntityHitResult m_37304_(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
        EntityHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (Entity e : level.m_6249_(projectile, box, filter)) {
            // Boxes are clipped as they are, while Minecraft grows each by 0.3 first.
            Optional<Vec3> clip = e.m_20191_().m_82371_(from, to);
            if (clip.isEmpty()) continue;
            double d = from.m_82557_(clip.get());
            if (d < bestDist) { best = new EntityHitResult(e, clip.get()); bestDist = d; }
        }
        return best;
    }

    public static AbstractArrow m_37300_(LivingEntity shooter, ItemStack arrowStack, float power) {
        // Ignores the stack and power and always makes a plain arrow, while Minecraft builds it
        // from the arrow item and applies the shooter's enchantments.
        return new Arrow(shooter.m_9236_(), shooter);
    }
}
