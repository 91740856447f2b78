/*
 * Checks that a dash ramps its speed up in equal steps. The velocity WyvernSkills computes on the
 * first tick of a dash has length DASH_SPEED / DASH_RAMP, and at tick DASH_RAMP it has reached
 * DASH_SPEED.
 */
package com.ralsania.voiddim.eclipse;

import static com.ralsania.registry.ModStart.level;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralsania.registry.ModStart;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The movement rules of the wyrm's skills. */
class WyvernSkillsTest {

    @Test
    void aDashRampsUpToFullSpeedOverDashRampTicks() {
        ModStart.start();
        EclipseWyrmEntity wyrm = ModEclipse.WYRM.get().m_20615_(level());
        wyrm.setSkill(WyvernSkill.DASH, new Vec3(1, 0, 0));
        double first = WyvernSkills.velocity(wyrm, WyvernSkill.DASH, 1, Vec3.f_82478_).m_82553_();
        double last = WyvernSkills.velocity(wyrm, WyvernSkill.DASH, WyvernSkills.DASH_RAMP, Vec3.f_82478_).m_82553_();
        // Only the lengths of the vectors are compared, within 1e-6. If DASH_RAMP were 5, tick 1
        // would give one fifth of DASH_SPEED.
        assertEquals(WyvernSkills.DASH_SPEED / WyvernSkills.DASH_RAMP, first, 1e-6);
        assertEquals(WyvernSkills.DASH_SPEED, last, 1e-6);
    }
}
