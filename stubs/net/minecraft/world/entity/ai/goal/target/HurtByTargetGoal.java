// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnoreDamage;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) { super(mob, true); this.toIgnoreDamage = toIgnoreDamage; }

    public HurtByTargetGoal m_26044_(Class<?>... toIgnoreAlert) { return this; }

    @Override public boolean m_8036_() {
        LivingEntity last = f_26135_.m_21188_();
        if (last == null) return false;
        for (Class<?> c : toIgnoreDamage) if (c.isInstance(last)) return false;
        return true;
    }
    @Override public void m_8056_() { f_26135_.m_6710_(f_26135_.m_21188_()); }
}
