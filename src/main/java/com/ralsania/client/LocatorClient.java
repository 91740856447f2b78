/*
 * Client support for a locator compass. During client setup it registers an item property on
 * Items.f_42522_ whose value comes from LocatorCompass.mode. It also adds a HUD overlay above the
 * hotbar. When one of two held stacks has a mode, the overlay draws a centred line with one of
 * three messages: the target's name and horizontal distance, a notice that the target is in
 * another dimension, or a "no target" message.
 */
package com.ralsania.client;

import com.ralsania.ritual.LocatorCompass;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class LocatorClient {

    private LocatorClient() {
    }

    @SubscribeEvent
    public static void locatorClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the property registration out of the parallel setup phase onto the
        // main thread.
        event.enqueueWork(() -> ItemProperties.register(Items.f_42522_, new ResourceLocation("ralsania", "locator"),
                (stack, level, entity, seed) -> {
                    String mode = LocatorCompass.mode(stack);
                    // No mode maps to 0, "biome" maps to 2, and any other non-null mode maps to 1.
                    return mode == null ? 0f : ("biome".equals(mode) ? 2f : 1f);
                }));
    }

    @SubscribeEvent
    public static void registerLocatorOverlay(RegisterGuiOverlaysEvent event) {
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "locator_distance",
                (gui, gg, partial, width, height) -> render(gg, width, height));
    }

    private static void render(GuiGraphics gg, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        // Draws nothing without a player or level, or while the options flag f_92062_ is set.
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91066_.f_92062_) return;
        ItemStack stack = mc.f_91074_.m_21205_();
        String mode = LocatorCompass.mode(stack);
        if (mode == null) {
            // The second stack is consulted only when the first has no mode, so the first one wins
            // when both qualify.
            stack = mc.f_91074_.m_21206_();
            mode = LocatorCompass.mode(stack);
        }
        if (mode == null) return;

        CompoundTag tag = stack.m_41783_();
        int color = "biome".equals(mode) ? 0x7CFF9A : 0xF28CFF;
        Component line;
        // The "none" message covers a missing tag, a missing LodestonePos, or an empty MBTarget.
        if (tag == null || !tag.m_128441_("LodestonePos") || tag.m_128461_("MBTarget").isEmpty()) {
            line = Component.m_237115_("hud.ralsania.locator_none");
        } else {
            BlockPos target = NbtUtils.m_129239_(tag.m_128469_("LodestonePos"));
            // A dimension entry that fails to parse yields false, so it is reported as another
            // dimension rather than as a distance.
            boolean sameDim = Level.f_46427_.parse(NbtOps.f_128958_, tag.m_128423_("LodestoneDimension"))
                    .result().map(k -> k == mc.f_91073_.m_46472_()).orElse(false);
            Component name = LocatorCompass.displayName(mode, tag.m_128461_("MBTarget"));
            if (!sameDim) {
                line = Component.m_237110_("hud.ralsania.locator_other_dim", name);
            } else {
                // The distance is horizontal only, measured to the block centre. For example, with
                // a target at x 10, z -5 and the player at x 3.5, z 2.5: dx = 7, dz = -8,
                // sqrt(113) ≈ 10.63, rounded to 11.
                double dx = target.m_123341_() + 0.5 - mc.f_91074_.m_20185_();
                double dz = target.m_123343_() + 0.5 - mc.f_91074_.m_20189_();
                int dist = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
                line = Component.m_237110_("hud.ralsania.locator_distance", name, dist);
            }
        }

        Font font = mc.f_91062_;
        int w = font.m_92852_(line);
        // The text is centred horizontally, 72 pixels above the bottom. It sits on a translucent
        // black box padded 4 pixels, topped by a 1-pixel opaque strip in the mode colour.
        int x = width / 2 - w / 2;
        int y = height - 72;
        gg.m_280509_(x - 4, y - 3, x + w + 4, y + 10, 0x90000000);
        gg.m_280509_(x - 4, y - 3, x + w + 4, y - 2, 0xFF000000 | color);
        gg.m_280614_(font, line, x, y, color, true);
    }
}
