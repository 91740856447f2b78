// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.ai.goal;

import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob f_25015_;
    protected final Class<T> f_25021_;
    private final float maxDist;
    private final double walkSpeedModifier, sprintSpeedModifier;
    private final Predicate<LivingEntity> avoidPredicate;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeed, double sprintSpeed, Predicate<LivingEntity> predicate) {
        this.f_25015_ = mob; this.f_25021_ = avoidClass; this.maxDist = maxDist;
        this.walkSpeedModifier = walkSpeed; this.sprintSpeedModifier = sprintSpeed; this.avoidPredicate = predicate;
    }
}
