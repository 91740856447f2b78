package com.ralsania.primordial;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModStart.TestLevel;
import com.ralsania.voiddim.ModVoid;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/**
 * The primordial portal leads into the forge dimension onto a pad with a portal home, and back to
 * beside the portal the player left by. (Opening a portal from a lava pool goes by the lava fluid
 * tag, which the stand-in holds no data for.)
 */
class PrimordialPortalTest {

    @Test
    void thePortalLeadsIntoTheForgeAndItsReturnPortalBackBesideTheStart() {
        TestLevel overworld = level();
        ServerLevel voidLevel = overworld.m_7654_().m_129880_(ModVoid.DIMENSION);
        BlockPos portal = new BlockPos(0, 50, 0);
        voidLevel.m_7731_(portal, ModPrimordial.PORTAL.get().m_49966_(), 3);
        ServerPlayer p = player(voidLevel);
        p.m_6034_(0.5, 50, 0.5);
        ModPrimordial.PORTAL.get().m_7892_(voidLevel.m_8055_(portal), voidLevel, portal, p);
        assertEquals(ModPrimordial.DIMENSION, p.m_9236_().m_46472_());
        ServerLevel forge = (ServerLevel) p.m_9236_();

        ModPrimordial.PORTAL.get().m_7892_(ModPrimordial.PORTAL.get().m_49966_(), forge, p.m_20183_(), p);
        assertEquals(ModPrimordial.DIMENSION, p.m_9236_().m_46472_(), "the cooldown holds the player");
        for (int i = 0; i < 300; i++) p.m_8119_();
        boolean padHasPortal = false;
        for (BlockPos q : BlockPos.m_121940_(p.m_20183_().m_7918_(-3, -3, -3), p.m_20183_().m_7918_(3, 3, 3)))
            padHasPortal |= forge.m_8055_(q).m_60734_() == ModPrimordial.PORTAL.get();
        assertTrue(padHasPortal);

        ModPrimordial.PORTAL.get().m_7892_(ModPrimordial.PORTAL.get().m_49966_(), forge, p.m_20183_(), p);
        assertSame(voidLevel, p.m_9236_());
        assertTrue(p.m_20183_().m_123314_(portal, 10), "back beside the portal");
    }
}
