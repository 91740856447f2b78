package com.ralsania.shadow;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;

import org.junit.jupiter.api.Test;

/** The shadow mimic takes the form of a puppet, and hits on the puppet come out of its own health. */
class ShadowMimicTest {

    @Test
    void aMimicWithATargetTakesAFormWhoseWoundsItBears() {
        subscribe(Puppets.class);
        TestLevel level = level();
        ServerPlayer p = player(level);
        p.m_6034_(4, 64, 0);
        level.m_7967_(p);
        ShadowMimicEntity mimic = ModShadow.SHADOW_MIMIC.get().m_20615_(level);
        mimic.m_6034_(0, 64, 0);
        level.m_7967_(mimic);
        mimic.m_6710_(p);
        for (int i = 0; i < 130 && mimic.puppetId() == null; i++) mimic.m_8024_();
        assertNotNull(mimic.puppetId());

        Entity puppet = level.m_8791_(mimic.puppetId());
        assertTrue(Puppets.isPuppet(puppet));
        float before = mimic.m_21223_();
        LivingDamageEvent hit = new LivingDamageEvent((LivingEntity) puppet, level.m_269111_().m_269075_(p), 30f);
        MinecraftForge.EVENT_BUS.post(hit);
        assertEquals(0f, hit.getAmount());
        // the form's own defences may soften the hit first; what is left comes off the mimic
        float lost = before - mimic.m_21223_();
        assertTrue(lost > 0f && lost <= 30f, "lost " + lost);
    }
}
