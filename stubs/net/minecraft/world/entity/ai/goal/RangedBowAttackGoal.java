// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
public class RangedBowAttackGoal<T extends Monster & RangedAttackMob> extends Goal {
    private final T mob;
    private final double speedModifier;
    private final int attackIntervalMin;
    private final float attackRadiusSqr;

    public RangedBowAttackGoal(T mob, double speed, int interval, float radius) {
        this.mob = mob; this.speedModifier = speed; this.attackIntervalMin = interval; this.attackRadiusSqr = radius * radius;
    }
}
