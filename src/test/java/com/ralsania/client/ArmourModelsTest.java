package com.ralsania.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.goblin.ModGoblins;
import com.ralsania.registry.ModStart;

import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Armour drawn with the mod's own models, here the goblin crown. */
class ArmourModelsTest {

    @AfterEach
    void leave() {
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
        HumanoidModel<?> vanillaPass = IClientItemExtensions.of(crown).getHumanoidArmorModel(player, crown, EquipmentSlot.HEAD, null);
        assertFalse(vanillaPass.f_102808_.m_233562_("crown"));
    }

    @Test
    void reloadingTheRenderersRebuildsTheCrownFromItsLayer() {
        LocalPlayer player = ClientStart.player();
        ItemStack crown = new ItemStack(ModGoblins.GOBLIN_CROWN.get());
        HumanoidModel<?> first = CustomArmorLayer.realModel(player, crown, EquipmentSlot.HEAD);
        assertSame(first, CustomArmorLayer.realModel(player, crown, EquipmentSlot.HEAD));

        ModStart.modBus().post(new EntityRenderersEvent.AddLayers(Map.of(), Map.of()));
        assertNotSame(first, CustomArmorLayer.realModel(player, crown, EquipmentSlot.HEAD));
    }
}
