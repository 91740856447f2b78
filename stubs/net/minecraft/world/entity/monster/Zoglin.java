// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.hoglin.HoglinBase;
import net.minecraft.world.level.Level;

public class Zoglin extends Monster implements HoglinBase {
    private int attackAnimationRemainingTicks;

    public Zoglin(EntityType<? extends Zoglin> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder m_34257_() {
        return Monster.m_33035_().m_22268_(Attributes.f_22276_, 40.0).m_22268_(Attributes.f_22279_, 0.3F)
                .m_22268_(Attributes.f_22278_, 0.6F).m_22268_(Attributes.f_22282_, 1.0).m_22268_(Attributes.f_22281_, 6.0);
    }

    @Override public int m_7575_() { return attackAnimationRemainingTicks; }
}
