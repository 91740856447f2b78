// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.hoglin.HoglinBase;
import net.minecraft.world.level.Level;

public class Zoglin extends Monster implements HoglinBase {
    private int attackAnimationRemainingTicks;

    public Zoglin(EntityType<? extends Zoglin> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder m_34257_() {
        return Monster.m_33035_();
    }

    @Override public int m_7575_() { return attackAnimationRemainingTicks; }
}
