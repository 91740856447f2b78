// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.animal.Animal;
public class BreedGoal extends Goal {

    public BreedGoal(Animal animal, double speed) { }
}
