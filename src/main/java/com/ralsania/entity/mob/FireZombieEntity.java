package com.ralsania.entity.mob;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;

/** A zombie that sets whatever it bites on fire. */
public class FireZombieEntity extends Zombie {

    public FireZombieEntity(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean m_7327_(Entity target) {
        boolean hit = super.m_7327_(target);
        // Fire applies only when the attack lands. A missed bite sets nothing alight.
        if (hit) target.m_20254_(5);
        return hit;
    }

    /** Doesn't burn in sunlight. */
    @Override
    protected boolean m_5884_() {
        return false;
    }

    /** Doesn't convert when submerged in water. */
    @Override
    protected boolean m_7593_() {
        return false;
    }
}
