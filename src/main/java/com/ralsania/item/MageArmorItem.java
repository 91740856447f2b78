/*
 * Defines the mage armor material and the armor items built from it, and turns how many of these
 * pieces a player wears into a shorter mana regeneration interval. pieces counts worn
 * MageArmorItem stacks, and regenTicks uses that count to move a caller-supplied base interval a
 * quarter of the way toward REGEN_FULL for each piece. The material supplies durability, defense,
 * enchantability, repair item, texture name and toughness, and the client hook hands rendering to
 * MageArmorModel.
 */
package com.ralsania.item;

import com.ralsania.client.MageArmorModel;
import com.ralsania.registry.ModItems;

import java.util.List;
import java.util.function.Consumer;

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

import org.jetbrains.annotations.Nullable;

/**
 * Mage Armor: made from magic cloth. Each equipped piece shortens the mana
 * regeneration interval, reaching {@link #REGEN_FULL} with a full set.
 */
public class MageArmorItem extends ArmorItem {

    /** Full-set regen interval. */
    public static final int REGEN_FULL = 500;

    public static final ArmorMaterial MATERIAL = new ArmorMaterial() {
        // One base value per armor slot index, multiplied by 15 below, so an entry of 13 gives 195
        // durability.
        private final int[] durability = {13, 15, 16, 11};

        @Override
        public int m_266425_(ArmorItem.Type type) {
            return durability[type.m_266308_().m_20749_()] * 15;
        }

        @Override
        public int m_7366_(ArmorItem.Type type) {
            // The switch covers all four armor types, so it needs no default branch; a chestplate
            // gives 7 defense and a helmet 3.
            return switch (type) {
                case HELMET, BOOTS -> 3;
                case CHESTPLATE -> 7;
                case LEGGINGS -> 5;
            };
        }

        @Override
        public int m_6646_() {
            return 25;
        }

        @Override
        public SoundEvent m_7344_() {
            return SoundEvents.f_11678_;
        }

        @Override
        public Ingredient m_6230_() {
            return Ingredient.m_43929_(ModItems.MAGE_CLOTH.get());
        }

        @Override
        public String m_6082_() {
            return "ralsania:mage";
        }

        @Override
        public float m_6651_() {
            return 1.0F;
        }

        @Override
        public float m_6649_() {
            return 0.0F;
        }
    };

    public MageArmorItem(ArmorItem.Type type, Properties properties) {
        super(MATERIAL, type, properties);
    }

    /**
     * Lets subclasses supply their own material; their items are still MageArmorItem instances, so
     * pieces counts them too.
     */
    protected MageArmorItem(ArmorMaterial material, ArmorItem.Type type, Properties properties) {
        super(material, type, properties);
    }

    /** Mage-armor pieces the player is wearing. */
    public static int pieces(Player player) {
        int count = 0;
        // Checks the item of each stack in the player's armor slots, so empty slots and other
        // armor add nothing.
        for (ItemStack piece : player.m_6168_()) {
            if (piece.m_41720_() instanceof MageArmorItem) {
                count++;
            }
        }
        return count;
    }

    /** Mana regen interval with the armor buff applied (lower = faster). */
    public static int regenTicks(Player player, int base) {
        int count = pieces(player);
        // Each piece removes a quarter of the gap between base and REGEN_FULL, using integer
        // division after the multiplication; with base 1000 and 2 pieces this is 1000 - 2*500/4 =
        // 750, and 4 pieces give exactly 500. If base is below REGEN_FULL, the result rises toward
        // it instead.
        return count == 0 ? base : base - count * (base - REGEN_FULL) / 4;
    }

    // Leggings use layer 2, every other piece layer 1.
    @Nullable
    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        // Leggings get layer 2 and every other slot gets layer 1, giving a path such as
        // mage_layer_2.png.
        return "ralsania:textures/models/armor/mage_layer_"
                + (slot == EquipmentSlot.LEGS ? 2 : 1) + ".png";
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(MageArmorModel.extensions());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                                List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237115_("tooltip.ralsania.mage_armor")
                .m_130940_(ChatFormatting.AQUA));
    }
}
