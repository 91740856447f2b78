/*
 * Tests the sky events through the level clock. SolarEclipse is subscribed and ended or started by
 * a posted END ServerTickEvent. PurpleMoon is driven only by force and stopNow, with no tick.
 */
package com.ralsania.event;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.subscribe;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModStart.TestLevel;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.Test;

/** The purple moon and the solar eclipse, started by hand and ended by the clock. */
class SkyEventsTest {

    /**
     * The tick is posted for the server that owns the level, which is what lets the eclipse react
     * to a clock change.
     */
    private static void tick(TestLevel level) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, level.m_7654_()));
    }

    @Test
    void aForcedEclipseStartsByDayAndEndsAtDusk() {
        subscribe(SolarEclipse.class);
        TestLevel level = level();
        // The clock is set to 6000, forced, and then moved to 12600, where one tick must end the
        // eclipse.
        level.m_8615_(6000);
        SolarEclipse.force(level);
        assertTrue(SolarEclipse.active(level));
        level.m_8615_(12600);
        tick(level);
        assertFalse(SolarEclipse.active(level));
    }

    @Test
    void anEclipseForcedInTheEveningWaitsForTheNextNoon() {
        subscribe(SolarEclipse.class);
        TestLevel level = level();
        level.m_8615_(11500);
        SolarEclipse.force(level);
        assertFalse(SolarEclipse.active(level));
        // 24000 + 6100 is tick 6100 of the next day, where one tick must start the waiting
        // eclipse.
        level.m_8615_(24000 + 6100);
        tick(level);
        assertTrue(SolarEclipse.active(level));
    }

    @Test
    void aPurpleMoonForcedAtNightStartsAtOnceAndStopsOnRequest() {
        TestLevel level = level();
        // A force at 1000 leaves the moon inactive, while a force at 13000 starts it at once.
        level.m_8615_(1000);
        PurpleMoon.force(level);
        assertFalse(PurpleMoon.active(level));
        level.m_8615_(13000);
        PurpleMoon.force(level);
        assertTrue(PurpleMoon.active(level));
        PurpleMoon.stopNow(level);
        assertFalse(PurpleMoon.active(level));
    }
}
