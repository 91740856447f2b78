/*
 * Defines a wyvern armour item whose pieces all share one material, plus static helpers that count
 * worn pieces and test for wings on any player or entity. Only the chestplate can glide.
 * canElytraFly lets it fly only while the chestplate has durability left to spend.
 * elytraFlightTick then wears that durability down on the server during flight. Rendering is
 * handed to WyvernArmorModel, and the tooltip adds a second line only on the chestplate.
 */
package com.ralsania.voiddim.eclipse;

import com.ralsania.client.WyvernArmorModel;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Wyvern-plate armour. Worn on the chest, it grants elytra gliding; its look comes from
 * {@link WyvernArmorModel}.
 */
public class WyvernArmorItem extends ArmorItem {

    public static final int ROLL_TICKS_PER_PIECE = 4;

    /**
     * One instance serves every piece. Each switch below is a switch expression over
     * ArmorItem.Type with no default, so a new enum constant would stop these from compiling until
     * a case is added.
     */
    public static final ArmorMaterial MATERIAL = new ArmorMaterial() {
        @Override
        public int m_7366_(ArmorItem.Type type) {
            return switch (type) {
                case BOOTS -> 3;
                case LEGGINGS -> 6;
                case CHESTPLATE -> 8;
                case HELMET -> 3;
            };
        }

        @Override
        public int m_266425_(ArmorItem.Type type) {
            return switch (type) {
                // Each value is a per-slot base times the shared factor 33. For example, the
                // chestplate gets 16 * 33 = 528 and the boots get 13 * 33 = 429.
                case BOOTS -> 13 * 33;
                case LEGGINGS -> 15 * 33;
                case CHESTPLATE -> 16 * 33;
                case HELMET -> 11 * 33;
            };
        }

        @Override
        public int m_6646_() {
            return 14;
        }

        @Override
        public SoundEvent m_7344_() {
            return SoundEvents.f_11673_;
        }

        @Override
        public Ingredient m_6230_() {
            // The scale item from ModEclipse is looked up through get() on every call, not
            // captured when the class loads.
            return Ingredient.m_43929_(new ItemLike[]{ModEclipse.SCALE.get()});
        }

        @Override
        public String m_6082_() {
            return "ralsania:wyvern";
        }

        @Override
        public float m_6651_() {
            return 2f;
        }

        @Override
        public float m_6649_() {
            return 0f;
        }
    };

    public WyvernArmorItem(ArmorItem.Type type, Properties properties) {
        super(MATERIAL, type, properties);
    }

    /** How many pieces of wyvern-plate the player wears. */
    public static int pieces(Player player) {
        // Counts every stack from m_6168_() whose item is any WyvernArmorItem, whatever its type,
        // so two chestplates and one pair of boots would count as 3.
        int n = 0;
        for (ItemStack stack : player.m_6168_()) {
            if (stack.m_41720_() instanceof WyvernArmorItem) n++;
        }
        return n;
    }

    /** Whether this entity wears a wyvern chestplate, and so has wings. */
    public static boolean wings(LivingEntity entity) {
        // Only the CHEST slot is read. The item there must also be the chestplate type, so a
        // non-chest wyvern piece placed in that slot still returns false.
        ItemStack chest = entity.m_6844_(EquipmentSlot.CHEST);
        return chest.m_41720_() instanceof WyvernArmorItem wyvern
                && wyvern.m_266204_() == ArmorItem.Type.CHESTPLATE;
    }

    // ── Gliding ──────────────────────────────────────────────────────────────

    @Override
    public boolean canElytraFly(ItemStack stack, LivingEntity entity) {
        // Flight needs damage below max minus one, so gliding stops with one point left. With max
        // 528, damage may reach 526 at most.
        return m_266204_() == ArmorItem.Type.CHESTPLATE && stack.m_41773_() < stack.m_41776_() - 1;
    }

    @Override
    public boolean elytraFlightTick(ItemStack stack, LivingEntity entity, int flightTicks) {
        // Emit the glide game event, and spend one durability every 20 ticks while it flies.
        if (!entity.m_9236_().f_46443_) {
            // Runs only when the level is not client side. next is flightTicks + 1. At flightTicks
            // 9, next is 10 and only the game event fires. At flightTicks 19, next is 20, so one
            // durability is also spent. The break callback reports the CHEST slot. Returning true
            // keeps the flight going.
            int next = flightTicks + 1;
            if (next % 10 == 0) {
                if (next % 20 == 0) stack.m_41622_(1, entity, user -> user.m_21166_(EquipmentSlot.CHEST));
                entity.m_146850_(GameEvent.f_223705_);
            }
        }
        return true;
    }

    // ── Rendering ────────────────────────────────────────────────────────────

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(WyvernArmorModel.extensions());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Every piece gets the purple line, and the chestplate alone also gets the gold one.
        tooltip.add(Component.m_237115_("tooltip.ralsania.wyvern_armor").m_130940_(ChatFormatting.LIGHT_PURPLE));
        if (m_266204_() == ArmorItem.Type.CHESTPLATE) {
            tooltip.add(Component.m_237115_("tooltip.ralsania.wyvern_chestplate").m_130940_(ChatFormatting.GOLD));
        }
    }
}
