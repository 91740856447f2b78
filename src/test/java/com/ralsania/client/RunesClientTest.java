package com.ralsania.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.rune.Rune;
import com.ralsania.rune.Runes;

import net.minecraft.client.Camera;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Runes that act on the client: clearer fog under water and in lava, faster steps while using an item. */
class RunesClientTest {

    @AfterEach
    void leave() {
        ClientStart.stop();
    }

    private static ItemStack with(Rune rune) {
        ItemStack stack = new ItemStack(Items.f_42411_);
        Runes.set(stack, 0, rune, Runes.DEFAULT_COLOR);
        return stack;
    }

    private static ViewportEvent.RenderFog fog(FogType type) {
        ViewportEvent.RenderFog fog = new ViewportEvent.RenderFog(new Camera(), 0.0, type, 20F, 2F);
        MinecraftForge.EVENT_BUS.post(fog);
        return fog;
    }

    @Test
    void fishEyesOnTheHelmetClearsWaterAndLavaFogOnly() {
        LocalPlayer p = ClientStart.player();
        assertFalse(fog(FogType.WATER).isCanceled());

        p.m_8061_(EquipmentSlot.HEAD, with(Rune.FISH_EYES));
        ViewportEvent.RenderFog water = fog(FogType.WATER), lava = fog(FogType.LAVA);
        assertTrue(water.isCanceled());
        assertEquals(-8F, water.getNearPlaneDistance());
        assertEquals(96F, water.getFarPlaneDistance());
        assertEquals(48F, lava.getFarPlaneDistance());
        assertFalse(fog(FogType.NONE).isCanceled());
    }

    private static float step(LocalPlayer p) {
        Input input = new Input();
        input.f_108566_ = 0.98F;
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(p, input));
        return input.f_108566_;
    }

    @Test
    void agilityQuickensStepsOnlyWhileItsItemIsInUse() {
        LocalPlayer p = ClientStart.player();
        p.m_21008_(InteractionHand.MAIN_HAND, with(Rune.AGILITY));
        assertEquals(0.98F, step(p));
        p.m_6672_(InteractionHand.MAIN_HAND);
        assertEquals(4.9F, step(p), 1e-5F);
    }
}
