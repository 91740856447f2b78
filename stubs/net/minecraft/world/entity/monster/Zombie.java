// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    private boolean baby;

    public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder m_34328_() {
        return Monster.m_33035_().m_22266_(Attributes.f_22287_);
    }

    public void m_6863_(boolean baby) { this.baby = baby; }
    @Override public boolean m_6162_() { return baby; }
    protected void m_6878_() { }
    protected boolean m_5884_() { return true; }
    protected boolean m_7593_() { return true; }

    public static class ZombieGroupData implements SpawnGroupData {
        public ZombieGroupData(boolean isBaby, boolean canSpawnJockey) { }
    }
}
