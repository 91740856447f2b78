/*
 * Defines a helmet-only armor item on a custom material, with a fixed texture, a client model
 * supplied through GoblinCrownModel and a two-line tooltip. The static wearing check lets other
 * code ask whether a player has the crown on, either in the head slot or through CuriosCompat.
 */
package com.ralsania.goblin;

import com.ralsania.client.GoblinCrownModel;
import com.ralsania.compat.CuriosCompat;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** The goblin crown helmet.
    Can also be worn as a Curios charm, see {@link CuriosCompat#findEquipped(Player, net.minecraft.world.item.Item)}. */
public class GoblinCrownItem extends ArmorItem {

    public static final ArmorMaterial MATERIAL = new ArmorMaterial() {
        @Override public int m_266425_(ArmorItem.Type type) { return 0; } // no durability
        // Returns 3 only for the helmet type, the one type the constructor passes; every other
        // type gets 0.
        @Override public int m_7366_(ArmorItem.Type type) { return type == ArmorItem.Type.HELMET ? 3 : 0; }
        @Override public int m_6646_() { return 25; }
        @Override public SoundEvent m_7344_() { return SoundEvents.f_11676_; }
        @Override public Ingredient m_6230_() { return Ingredient.f_43901_; } // no repair item
        @Override public String m_6082_() { return "ralsania:goblin_crown"; }
        @Override public float m_6651_() { return 1f; }
        @Override public float m_6649_() { return 0f; }
    };

    public GoblinCrownItem(Properties properties) {
        super(MATERIAL, ArmorItem.Type.HELMET, properties);
    }

    /** True when the crown is worn on the head or equipped as a Curios charm. */
    public static boolean wearing(Player player) {
        // The head slot is checked by item class, so any GoblinCrownItem counts there; the Curios
        // check looks only for the registered crown and counts any non-empty stack it returns.
        return player.m_6844_(EquipmentSlot.HEAD).m_41720_() instanceof GoblinCrownItem
                || !CuriosCompat.findEquipped(player, ModGoblins.GOBLIN_CROWN.get()).m_41619_();
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        // The same texture is returned for every stack, wearer, slot and layer type.
        return "ralsania:textures/entity/goblin_crown.png";
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Client rendering of the worn crown comes from the extensions GoblinCrownModel provides.
        consumer.accept(GoblinCrownModel.extensions());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                                TooltipFlag flag) {
        // Both tooltip lines are added regardless of the level or the advanced-tooltip flag.
        tooltip.add(Component.m_237115_("tooltip.ralsania.goblin_crown")
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("tooltip.ralsania.goblin_crown2")
                .m_130940_(ChatFormatting.GRAY));
    }
}
