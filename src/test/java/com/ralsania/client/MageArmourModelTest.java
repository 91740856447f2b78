/*
 * Checks the mod's armour models as CustomArmorLayer.realModel picks them for an item and a slot.
 * Before any lookup, loaded() fills the game's model set with every layer the client start
 * registered and then posts the add-layers event with both player renderers. One test counts the
 * mod's armour items that get a model of their own. The other checks that the mage chest piece
 * gets the robe model, whose skirts follow the legs, while the mage leggings get a model that is
 * not a robe.
 */
package com.ralsania.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralsania.registry.ModExtras;
import com.ralsania.registry.ModStart;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The mod's armour models: baked from the layers the client start registers, picked per slot. */
class MageArmourModelTest {

    @AfterEach
    void leave() {
        ClientStart.stop();
    }

    /**
     * The game's model set holds every registered layer once resources load; then the renderers'
     * layers are added again, which drops the armour models baked before.
     */
    private static LocalPlayer loaded() {
        LocalPlayer p = ClientStart.player();
        // The game's model set has to hold every layer before the add-layers event runs, because
        // the models are baked from it.
        EntityModelSet game = Minecraft.m_91087_().m_167973_();
        ClientStart.layers().getLayers().forEach((k, v) -> game.put(k, v.get()));
        EntityRendererProvider.Context ctx = ClientStart.entityContext();
        // Both the default and the slim player renderer are passed, matching the two skins the
        // event covers, with no entity renderers.
        ModStart.modBus().post(new EntityRenderersEvent.AddLayers(
                Map.of("default", new PlayerRenderer(ctx, false), "slim", new PlayerRenderer(ctx, true)), Map.of()));
        return p;
    }

    private static HumanoidModel<LivingEntity> model(LocalPlayer p, Item item, EquipmentSlot slot) {
        return CustomArmorLayer.realModel(p, new ItemStack(item), slot);
    }

    @Test
    void everyArmourPieceWithItsOwnModelBakesItFromARegisteredLayer() {
        LocalPlayer p = loaded();
        int own = 0;
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            // Skips items that are not armour and armour whose registry namespace is not the
            // mod's.
            if (!(item instanceof ArmorItem armor) || !"ralsania".equals(ForgeRegistries.ITEMS.getKey(item).m_135827_())) continue;
            // Each piece is looked up in its own equipment slot, and a non-null result counts as a
            // model of its own.
            if (model(p, item, armor.m_40402_()) != null) own++;
        }
        assertTrue(own >= 20, "armour pieces with their own model: " + own);
    }

    @Test
    void theMageRobeGetsSwingingSkirtsAndTheLeggingsThePlainModel() {
        LocalPlayer p = loaded();
        HumanoidModel<LivingEntity> robe = model(p, ModExtras.MAGE_CHESTPLATE.get(), EquipmentSlot.CHEST);
        assertInstanceOf(MageArmorModel.Robe.class, robe);
        assertFalse(model(p, ModExtras.MAGE_LEGGINGS.get(), EquipmentSlot.LEGS) instanceof MageArmorModel.Robe);
        assertNotNull(model(p, ModExtras.MAGE_LEGGINGS.get(), EquipmentSlot.LEGS));

        // Body pitch 0.1, right leg pitch 0.5, left leg pitch −0.3 and right leg roll 0.2 are set
        // before rendering, because the skirts take their angles while the model draws.
        robe.f_102810_.f_104203_ = 0.1F;
        robe.f_102813_.f_104203_ = 0.5F;
        robe.f_102814_.f_104203_ = -0.3F;
        robe.f_102813_.f_104205_ = 0.2F;
        robe.m_7695_(new PoseStack(), new TransformClientTest.Drawn().m_6299_(null), 0xF000F0, 0, 1F, 1F, 1F, 1F);
        // each skirt takes 90 % of its leg's swing against the body and the leg's roll
        assertEquals(0.36F, robe.f_102810_.m_171324_("skirt_r").f_104203_, 1e-5F);
        assertEquals(-0.36F, robe.f_102810_.m_171324_("skirt_l").f_104203_, 1e-5F);
        // Traced: (0.5 − 0.1) × 0.9 = 0.36 for the right skirt, (−0.3 − 0.1) × 0.9 = −0.36 for the
        // left, and the right leg's roll of 0.2 is copied unchanged.
        assertEquals(0.2F, robe.f_102810_.m_171324_("skirt_r").f_104205_, 1e-5F);
    }
}
