/*
 * Drives the client rune handlers through the Forge event bus. Fog events are read for a
 * rune-marked helmet, movement input events for a rune-marked held item, and a RuneLayer render
 * pass is compared with SoulConverterLayer's placement. Each test takes its player from
 * ClientStart.player(), and leave() stops the client after each one.
 */
package com.ralsania.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralsania.rune.Rune;
import com.ralsania.rune.Runes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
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

/** Runes that act on the client: clearer fog under water and in lava, faster steps while using an item, glyphs on the worn armour. */
class RunesClientTest {

    @AfterEach
    void leave() {
        ClientStart.stop();
    }

    private static ItemStack with(Rune rune) {
        // Every stack in this file is this same vanilla item; only the runes written to it differ.
        ItemStack stack = new ItemStack(Items.f_42411_);
        // Writes the rune into slot 0 with the default colour.
        Runes.set(stack, 0, rune, Runes.DEFAULT_COLOR);
        return stack;
    }

    private static ViewportEvent.RenderFog fog(FogType type) {
        // The event object itself is returned after posting, so callers can read its cancel flag
        // and whatever distances the handlers left in it.
        ViewportEvent.RenderFog fog = new ViewportEvent.RenderFog(new Camera(), 0.0, type, 20F, 2F);
        MinecraftForge.EVENT_BUS.post(fog);
        return fog;
    }

    @Test
    void fishEyesOnTheHelmetClearsWaterAndLavaFogOnly() {
        LocalPlayer p = ClientStart.player();
        // With no rune worn the water fog event stays uncancelled. In Forge the distances set on
        // this event only take effect when it is cancelled.
        assertFalse(fog(FogType.WATER).isCanceled());

        p.m_8061_(EquipmentSlot.HEAD, with(Rune.FISH_EYES));
        ViewportEvent.RenderFog water = fog(FogType.WATER), lava = fog(FogType.LAVA);
        assertTrue(water.isCanceled());
        // Water gets a near distance of −8 and a far one of 96, lava a shorter far distance of 48,
        // and the NONE fog type is left alone.
        assertEquals(-8F, water.getNearPlaneDistance());
        assertEquals(96F, water.getFarPlaneDistance());
        assertEquals(48F, lava.getFarPlaneDistance());
        assertFalse(fog(FogType.NONE).isCanceled());
    }

    private static float step(LocalPlayer p) {
        Input input = new Input();
        // The handler rewrites the forward impulse in place on this Input, so the same object is
        // read back after posting.
        input.f_108566_ = 0.98F;
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(p, input));
        return input.f_108566_;
    }

    @Test
    void agilityQuickensStepsOnlyWhileItsItemIsInUse() {
        LocalPlayer p = ClientStart.player();
        p.m_21008_(InteractionHand.MAIN_HAND, with(Rune.AGILITY));
        // Holding the rune item alone changes nothing: 0.98 comes back as it went in.
        assertEquals(0.98F, step(p));
        p.m_6672_(InteractionHand.MAIN_HAND);
        // While the item is in use the impulse is five times larger, 0.98 × 5 = 4.9, compared with
        // a small tolerance for float rounding.
        assertEquals(4.9F, step(p), 1e-5F);
    }

    /** Records every translation, so where a glyph or item is placed can be read back. */
    private static final class Moves extends PoseStack {
        final List<float[]> at = new ArrayList<>();

        @Override
        public void m_252880_(float x, float y, float z) {
            // Each translation is recorded before it is passed on, so the list keeps the order in
            // which the renderer placed things.
            at.add(new float[]{x, y, z});
            super.m_252880_(x, y, z);
        }
    }

    @Test
    void theThirdChestRuneIsDrawnOnTheChestFrontWhereTheSoulConverterSits() {
        LocalPlayer p = ClientStart.player();
        ItemStack chest = new ItemStack(Items.f_42411_);
        // Runes go into slots 0, 1 and 2, so the third chest slot is filled.
        for (int i = 0; i < 3; i++) Runes.set(chest, i, Rune.AGILITY, Runes.DEFAULT_COLOR);
        p.m_8061_(EquipmentSlot.CHEST, chest);
        Minecraft mc = Minecraft.m_91087_();
        PlayerRenderer renderer = mc.m_91290_().m_114382_(p);

        Moves rune = new Moves();
        new RuneLayer(renderer).m_6494_(rune, mc.m_91269_().m_110104_(), 0xF000F0, p, 0, 0, 0, 0, 0, 0);
        // The third rune's placement is taken as the first translation whose y is exactly 4.5/16.
        // Because the match is exact, moving that glyph to any other height breaks this lookup.
        float runeZ = rune.at.stream().filter(t -> t[1] == 4.5F / 16F).findFirst().orElseThrow()[2];
        Moves converter = new Moves();
        SoulConverterLayer.renderOnChest(converter, renderer.m_7200_(), mc.m_91269_().m_110104_(), p, 0F);
        // The converter's chest placement is found the same way, by a y of exactly 0.3.
        float chestZ = converter.at.stream().filter(t -> t[1] == 0.3F).findFirst().orElseThrow()[2];

        // Only the sign of z is compared, so both must sit on the same side of the chest but need
        // not be at the same depth.
        assertEquals(Math.signum(chestZ), Math.signum(runeZ));
    }
}
