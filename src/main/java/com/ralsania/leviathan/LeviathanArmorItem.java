package com.ralsania.leviathan;

import com.ralsania.client.LeviathanArmorModel;
import com.ralsania.item.ElementalArmorItem;

import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class LeviathanArmorItem extends ArmorItem implements DyeableLeatherItem {

    public LeviathanArmorItem(ArmorMaterial material, Type type, Properties properties) {
        super(material, type, properties);
    }

    /** Dye color from the display tag; white when none is set. */
    @Override
    public int m_41121_(ItemStack stack) {
        CompoundTag display = stack.m_41737_("display");
        // A stack without the display tag, or whose display tag has no "color" entry of type 99,
        // falls back to white.
        if (display != null && display.m_128425_("color", 99)) return display.m_128451_("color");
        return 0xFFFFFF;
    }

    /** True when every armor slot holds a Leviathan piece. */
    public static boolean fullSet(Player p) {
        // Every stack p.m_6168_() yields must pass isLeviathan; the first one that fails returns
        // false.
        for (ItemStack s : p.m_6168_()) if (!isLeviathan(s)) return false;
        return true;
    }

    /** True for a piece of the celestial beast set. */
    public static boolean celestial(ItemStack s) {
        // Compares the material by reference with CELESTIAL_MATERIAL, so scale pieces built on
        // SCALE_MATERIAL return false.
        return s.m_41720_() instanceof LeviathanArmorItem a && a.m_40401_() == ModLeviathan.CELESTIAL_MATERIAL;
    }

    /** Any Leviathan piece, including elemental armor that counts as Leviathan. */
    public static boolean isLeviathan(ItemStack s) {
        // Unlike celestial, any material counts here; fullSet and LeviathanSwim both rely on this
        // test.
        return s.m_41720_() instanceof LeviathanArmorItem || ElementalArmorItem.leviathan(s);
    }

    /**
     * Every piece of both sets, scale and celestial, takes its client extensions from
     * LeviathanArmorModel.
     */
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(LeviathanArmorModel.extensions());
    }
}
