/*
 * Checks the client rendering of armour: the goblin crown's model comes from
 * CustomArmorLayer.realModel with a crown part under f_102808_, Forge's ordinary armour model for
 * the same stack lacks that part, realModel hands back one cached instance until an AddLayers
 * event on the mod bus rebuilds it, and a hidden helmet is taken out of the wearer's armour list
 * for the span of one player render. Each test builds its client through ClientStart.player() and
 * ends it in leave.
 */
package com.ralsania.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralsania.goblin.ModGoblins;
import com.ralsania.item.HiddenArmor;
import com.ralsania.registry.ModStart;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Armour drawn with the mod's own models, here the goblin crown, and armour the wearer hides. */
class ArmourModelsTest {

    @AfterEach
    void leave() {
        // stop clears the player, level and screen and resets the dist, so the next test starts
        // from a fresh ClientStart.player().
        ClientStart.stop();
    }

    @Test
    void theGoblinCrownIsWornAsASpikedCrownOnTheHead() {
        LocalPlayer player = ClientStart.player();
        HumanoidModel<LivingEntity> model = CustomArmorLayer.realModel(player,
                new ItemStack(ModGoblins.GOBLIN_CROWN.get()), EquipmentSlot.HEAD);

        assertTrue(model.f_102808_.m_171324_("crown").m_233562_("spike_4"));
        assertTrue(model.f_102808_.m_171324_("crown").m_233562_("gem"));
    }

    @Test
    void theVanillaArmourPassDrawsNothingOfItOnAPlayer() {
        LocalPlayer player = ClientStart.player();
        ItemStack crown = new ItemStack(ModGoblins.GOBLIN_CROWN.get());
        // The null last argument is the original model Forge would pass in; the model returned
        // still has no crown child, so the crown is drawn only through the mod's own layer.
        HumanoidModel<?> vanillaPass = IClientItemExtensions.of(crown).getHumanoidArmorModel(player, crown, EquipmentSlot.HEAD, null);
        assertFalse(vanillaPass.f_102808_.m_233562_("crown"));
    }

    @Test
    void reloadingTheRenderersRebuildsTheCrownFromItsLayer() {
        LocalPlayer player = ClientStart.player();
        ItemStack crown = new ItemStack(ModGoblins.GOBLIN_CROWN.get());
        HumanoidModel<?> first = CustomArmorLayer.realModel(player, crown, EquipmentSlot.HEAD);
        // Two calls with the same player, stack and slot give back the same instance, so realModel
        // caches its model between calls.
        assertSame(first, CustomArmorLayer.realModel(player, crown, EquipmentSlot.HEAD));

        // Empty skin and entity maps are enough: the event alone makes the cached crown be
        // dropped, and the next call builds a new one.
        ModStart.modBus().post(new EntityRenderersEvent.AddLayers(Map.of(), Map.of()));
        assertNotSame(first, CustomArmorLayer.realModel(player, crown, EquipmentSlot.HEAD));
    }

    @Test
    void aHiddenPieceIsLeftOutOfItsWearersRenderAndPutBackAfterIt() {
        LocalPlayer player = ClientStart.player();
        // toggle returns the helmet marked hidden; the boots stay unmarked as a control.
        ItemStack helmet = HiddenArmor.toggle(new ItemStack(Items.f_42468_));
        ItemStack boots = new ItemStack(Items.f_42471_);
        player.m_150109_().f_35975_.set(3, helmet);
        player.m_150109_().f_35975_.set(0, boots);
        Minecraft mc = Minecraft.m_91087_();
        PlayerRenderer renderer = mc.m_91290_().m_114382_(player);

        // After Pre, slot 3 must be empty while slot 0 still holds the same boots instance, so
        // only marked pieces are taken out.
        MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, renderer, 0.0F, new PoseStack(), mc.m_91269_().m_110104_(), 0xF000F0));
        assertTrue(player.m_150109_().f_35975_.get(3).m_41619_());
        assertSame(boots, player.m_150109_().f_35975_.get(0));
        // Post puts back the very helmet instance removed at Pre, so the handler keeps it between
        // the two events; a Pre with no Post would leave the helmet off.
        MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, renderer, 0.0F, new PoseStack(), mc.m_91269_().m_110104_(), 0xF000F0));
        assertSame(helmet, player.m_150109_().f_35975_.get(3));
    }
}
