package com.ralsania.entity.mob;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ralsania.entity.ModEntities;
import com.ralsania.event.MagicEvents;
import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.VanillaGameEvent;

import org.junit.jupiter.api.Test;

/** The contaminated zombie hunts by ear: players it hears become its target until the trail goes cold. */
class ContaminatedZombieTest {

    /** A game event (a step, a block broken...) as the game hands it to the bus. */
    private static void noise(TestLevel level, Vec3 at, Entity cause) {
        subscribe(MagicEvents.class);
        MinecraftForge.EVENT_BUS.post(new VanillaGameEvent(level, at, cause));
    }

    @Test
    void aHeardPlayerIsChasedUntilNothingIsHeardForTooLong() {
        TestLevel level = level();
        ContaminatedZombieEntity z = ModEntities.CONTAMINATED_ZOMBIE.get().m_20615_(level);
        z.m_6034_(0, 30, 0);
        level.m_7967_(z);
        noise(level, new Vec3(5, 30, 0), ModEntities.FIRE_ZOMBIE.get().m_20615_(level));
        assertNull(z.m_5448_(), "a mob's noise is only a place to go and look");

        ServerPlayer p = player(level);
        p.m_6034_(20, 30, 0);
        noise(level, new Vec3(10, 30, 0), p);
        assertSame(p, z.m_5448_());
        z.f_19797_ += 100; // the forget window
        z.m_8024_();
        assertSame(p, z.m_5448_(), "still within the window");
        z.f_19797_ += 1;
        z.m_8024_();
        assertNull(z.m_5448_());
    }
}
