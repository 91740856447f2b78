// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.crafting.Ingredient;
public class TemptGoal extends Goal {

    public TemptGoal(PathfinderMob mob, double speed, Ingredient items, boolean canScare) { }
}
