/*
 * Dyeable sunsteel armor: it reads its colour from the stack's "display" tag, falling back to
 * STEEL, and offers static counts of how many pieces an entity wears. initializeClient supplies
 * the look from SolarArmorModel.
 */
package com.ralsania.voiddim.solar;

import com.ralsania.client.SolarArmorModel;

import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class SolarArmorItem extends ArmorItem implements DyeableLeatherItem, SolarGear {
    // Undyed fallback color.
    public static final int STEEL = 0x6B7080;

    public SolarArmorItem(ArmorItem.Type type, Item.Properties properties) {
        super(ModSolarGear.MATERIAL, type, properties);
    }

    @Override
    public int m_41121_(ItemStack stack) {
        // A stack with no "display" tag or no numeric "color" gets 0x6B7080; a dyed one returns
        // the stored int unchanged.
        CompoundTag tag = stack.m_41737_("display");
        // 99: any numeric tag type
        return tag != null && tag.m_128425_("color", 99)
                ? tag.m_128451_("color") : STEEL;
    }

    // Number of solar armor pieces this entity is wearing.
    public static int pieces(LivingEntity entity) {
        // Counts stacks from m_6168_() whose item is any SolarArmorItem, so each piece adds one
        // whatever its slot or colour.
        int n = 0;
        for (ItemStack stack : entity.m_6168_()) {
            if (stack.m_41720_() instanceof SolarArmorItem) n++;
        }
        return n;
    }

    public static boolean fullSet(Player player) {
        // True from four pieces upward.
        return pieces(player) >= 4;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(SolarArmorModel.extensions());
    }
}
