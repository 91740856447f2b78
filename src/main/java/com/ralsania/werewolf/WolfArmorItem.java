/*
 * A dyeable ArmorItem whose pieces all share one anonymous ArmorMaterial, MATERIAL, which gives a
 * fixed value for each ArmorItem.Type and returns an Ingredient built from ModItems.WOLF_PELT. The
 * constructor hands MATERIAL to ArmorItem, and m_41121_ reads a colour from the stack's display
 * tag, falling back to DEFAULT_COLOR. The static pieces helper counts matching stacks on a player,
 * and initializeClient delegates rendering to WolfArmorModel.
 */
package com.ralsania.werewolf;

import com.ralsania.client.WolfArmorModel;
import com.ralsania.registry.ModItems;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Wolf armor: a dyeable armor set repaired with wolf pelts.
 */
public class WolfArmorItem extends ArmorItem implements DyeableLeatherItem
{
    /**
     * m_41121_ returns this value whenever a stack has no stored "color" integer, so undyed pieces
     * always report it.
     */
    public static final int DEFAULT_COLOR = 0x8C8C94;
    /** Roll ticks per worn wolf-armor piece. */
    public static final int ROLL_TICKS_PER_PIECE = 3;

    /**
     * Every WolfArmorItem shares this one instance, so all four piece types read their numbers
     * from the same switch tables.
     */
    public static final ArmorMaterial MATERIAL = new ArmorMaterial()
    {
        // The switch expression names all four ArmorItem.Type constants with no default; for
        // example, CHESTPLATE yields 256 here.
        @Override public int m_266425_(ArmorItem.Type type) { return switch (type) { case HELMET -> 176; case CHESTPLATE -> 256; case LEGGINGS -> 240; case BOOTS -> 208; }; }
        @Override public int m_7366_(ArmorItem.Type type) { return switch (type) { case HELMET -> 3; case CHESTPLATE -> 6; case LEGGINGS -> 5; case BOOTS -> 2; }; }
        @Override public int m_6646_() { return 12; }
        @Override public SoundEvent m_7344_() { return SoundEvents.f_11678_; }
        // A new Ingredient is built on each call through the registry supplier, so WOLF_PELT must
        // already be registered when this runs.
        @Override public Ingredient m_6230_() { return Ingredient.m_43929_(ModItems.WOLF_PELT.get()); }
        @Override public String m_6082_() { return "ralsania:wolf"; }
        @Override public float m_6651_() { return 1.0F; }

        @Override public float m_6649_() { return 0.0F; }
    };

    public WolfArmorItem(ArmorItem.Type type, Item.Properties props)
    {
        // Only the type and properties differ between instances; the material is always MATERIAL.
        super(MATERIAL, type, props);
    }

    @Override
    public int m_41121_(ItemStack stack)
    {
        CompoundTag tag = stack.m_41737_("display");
        // The null check runs before the lookup, so a stack without a display tag is never
        // dereferenced. The stored integer is used only when "color" is present with type id 99.
        return tag != null && tag.m_128425_("color", 99) ? tag.m_128451_("color") : DEFAULT_COLOR;
    }

    /** Number of wolf-armor pieces the player currently wears. */
    public static int pieces(Player player)
    {
        // Counts each stack from m_6168_ whose item is a WolfArmorItem, subclasses included; the
        // result is 0 when none match.
        int n = 0;
        for (ItemStack s : player.m_6168_())
            if (s.m_41720_() instanceof WolfArmorItem) n++;
        return n;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag)
    {
        // Adds a single fixed gray line; the stack, level and flag are not consulted.
        tooltip.add(Component.m_237115_("tooltip.ralsania.wolf_armor").m_130940_(ChatFormatting.GRAY));
    }

    // --- Client hook: supplies the client render extensions for this item.
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer)
    {
        consumer.accept(WolfArmorModel.extensions());
    }
}
