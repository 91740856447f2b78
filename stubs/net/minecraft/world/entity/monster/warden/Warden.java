// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.monster.warden;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Warden extends Monster {
    public Warden(EntityType<? extends Monster> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder m_219463_() {
        return Monster.m_33035_();
    }

    public float m_219467_(float partial) { return 0F; }
    public float m_219469_(float partial) { return 0F; }
    public boolean m_219385_(@Nullable Entity target) { return target instanceof LivingEntity && target != this; }
    public void m_219387_(@Nullable Entity target, int amount, boolean listening) { }
    public void m_219459_(LivingEntity target) { } // anger is not modelled
}
