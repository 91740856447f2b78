/*
 * Armor item that supports dye colors and supplies client rendering hooks. m_41121_ returns the
 * dyed color stored in the display tag, or a fixed default when none is present, and
 * initializeClient hands Forge the extensions from ManiliumArmorModel.
 */
package com.ralsania.item;

import com.ralsania.client.ManiliumArmorModel;

import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Dyeable armor piece with its own default tint when undyed and a custom
 * client-side model.
 */
public class ManiliumArmorItem extends ArmorItem implements DyeableLeatherItem {

    public ManiliumArmorItem(ArmorMaterial material, Type type, Properties properties) {
        super(material, type, properties);
    }

    @Override
    public int m_41121_(ItemStack stack) {
        // Only the display sub-tag is read. When that tag is missing, or its color entry fails the
        // m_128425_ check with 99, 0x7FE6FF is used, so an undyed piece still has a tint.
        CompoundTag display = stack.m_41737_("display");
        return display != null && display.m_128425_("color", 99)
                ? display.m_128451_("color")
                : 0x7FE6FF;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(ManiliumArmorModel.extensions());
    }
}
