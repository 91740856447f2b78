/*
 * Checks what loading the mod as a client registers, reading the Start.Loaded result from
 * ClientStart and Forge's registries: a renderer for every entity type in the ralsania namespace
 * and at least ten block entity renderers, a screen for each of its thirteen menus, ten distinctly
 * named key mappings, the mana and lock-on HUD overlays with their positions, and the mod's layers
 * on both player skins.
 */
package com.ralsania.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.start.Start;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** What the client start registers: renderers, screens, key mappings, HUD overlays and player layers. */
class ClientRegistrationTest {

    private static boolean ours(ResourceLocation id) {
        // The mod's entries are told apart only by the namespace of their registry key.
        return "ralsania".equals(id.m_135827_());
    }

    @Test
    void everyEntityTypeOfTheModGetsARenderer() {
        Start.Loaded client = ClientStart.loaded();
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES.getValues())
            if (ours(ForgeRegistries.ENTITY_TYPES.getKey(type)))
                assertTrue(client.entityRenderers.containsKey(type), "no renderer for " + ForgeRegistries.ENTITY_TYPES.getKey(type));
        // Block entity renderers are checked only by count.
        assertTrue(client.blockEntityRenderers.size() >= 10);
    }

    @Test
    void theThirteenMenusOfTheModOpenTheirScreens() {
        // The result is unused; the call makes sure the client start has run and MenuScreens holds
        // its entries before the loop reads them.
        ClientStart.loaded();
        int menus = 0;
        for (MenuType<?> type : ForgeRegistries.MENU_TYPES.getValues()) {
            if (!ours(ForgeRegistries.MENU_TYPES.getKey(type))) continue;
            menus++;
            assertTrue(MenuScreens.registered().containsKey(type), "no screen for " + ForgeRegistries.MENU_TYPES.getKey(type));
        }
        // The count keeps the loop from passing vacuously and catches a menu added or removed
        // without this test being updated.
        assertEquals(13, menus);
    }

    @Test
    void tenKeyMappingsAreRegisteredUnderDistinctNames() {
        List<String> names = ClientStart.loaded().keyMappings.stream().map(k -> k.getName()).toList();
        assertEquals(10, names.size());
        assertEquals(10, names.stream().distinct().count());
        assertTrue(names.contains("key.ralsania.lock_on"));
    }

    @Test
    void theManaBarAndTheLockOnReticleAreDrawnInTheHud() {
        List<RegisterGuiOverlaysEvent.Registration> hud = ClientStart.overlays().getRegistrations();
        // Each overlay is matched by id together with the vanilla overlay it sits above: mana
        // above FOOD_LEVEL, lock_on above CROSSHAIR.
        assertTrue(hud.stream().anyMatch(r -> r.id().equals("mana") && VanillaGuiOverlay.FOOD_LEVEL.id().equals(r.above())));
        assertTrue(hud.stream().anyMatch(r -> r.id().equals("lock_on") && VanillaGuiOverlay.CROSSHAIR.id().equals(r.above())));
    }

    @Test
    void everyPlayerSkinGetsTheModsLayers() throws ReflectiveOperationException {
        EntityRendererProvider.Context ctx = ClientStart.entityContext();
        // The false and true arguments give the two models, posted under the "default" and "slim"
        // keys so both skins receive the layers.
        PlayerRenderer wide = new PlayerRenderer(ctx, false), slim = new PlayerRenderer(ctx, true);
        Map<String, EntityRenderer<?>> skins = Map.of("default", wide, "slim", slim);
        ClientStart.loaded().modBus.post(new EntityRenderersEvent.AddLayers(skins, Map.of()));

        // f_115291_ on LivingEntityRenderer is read by reflection after setAccessible; its list is
        // searched for the three layer types.
        Field layers = LivingEntityRenderer.class.getDeclaredField("f_115291_");
        layers.setAccessible(true);
        for (PlayerRenderer r : List.of(wide, slim)) {
            List<?> added = (List<?>) layers.get(r);
            assertTrue(added.stream().anyMatch(l -> l instanceof AmuletLayer));
            assertTrue(added.stream().anyMatch(l -> l instanceof GauntletRenderer.Layer));
            assertTrue(added.stream().anyMatch(l -> l instanceof ImbueRender.PlayerLayer));
        }
    }
}
