package com.ralsania.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.entity.MiniColossusEntity;
import com.ralsania.entity.ModEntities;

import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Riding the mini colossus on the client: the rider's legs follow the colossus's pace. */
class MiniColossusClientTest {

    @AfterEach
    void leave() {
        ClientStart.stop();
    }

    @Test
    void theRiderWalksAtThePaceTheColossusMoves() {
        LocalPlayer p = ClientStart.player();
        MiniColossusEntity mini = ModEntities.MINI_COLOSSUS.get().m_20615_(p.m_9236_());
        p.m_9236_().m_7967_(mini);
        assertTrue(p.m_20329_(mini));

        // a quarter block in one tick is the full walking pace; the legs ease towards it by 0.4
        mini.m_6034_(0.25, 64, 0);
        mini.f_19854_ = 0;
        mini.f_19856_ = 0;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        assertEquals(0.4F, p.f_267362_.m_267731_(), 1e-6F);

        mini.f_19854_ = 0.25;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        assertEquals(0.24F, p.f_267362_.m_267731_(), 1e-6F, "standing still, the legs slow down");
    }
}
