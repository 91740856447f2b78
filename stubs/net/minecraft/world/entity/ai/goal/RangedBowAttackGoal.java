// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
public class RangedBowAttackGoal<T extends Monster & RangedAttackMob> extends Goal {

    public RangedBowAttackGoal(T mob, double speed, int interval, float radius) { }
}
