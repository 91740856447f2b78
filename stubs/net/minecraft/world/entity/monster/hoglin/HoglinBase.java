// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.monster.hoglin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

public interface HoglinBase {
    int m_7575_();

    static boolean m_34642_(LivingEntity attacker, LivingEntity target) {
        boolean hurt = target.m_6469_(attacker.m_269291_().m_269333_(attacker), (float) attacker.m_21133_(Attributes.f_22281_));
        if (hurt) m_34645_(attacker, target);
        return hurt;
    }
    static void m_34645_(LivingEntity attacker, LivingEntity target) {
        double dx = attacker.m_20185_() - target.m_20185_(), dz = attacker.m_20189_() - target.m_20189_();
        target.m_147240_(attacker.m_21133_(Attributes.f_22282_), dx, dz);
    }
}
