/*
 * Defines the Sunglasses as a helmet item together with a static LivingHurtEvent handler that
 * boosts a player's dagger hits while the glasses are worn. Its structure mirrors the Ronin Hat: a
 * private helmet-only material, a fixed texture, a client model from SunglassesModel and two
 * tooltip lines. Wearing is resolved by checking the head slot and then CuriosCompat for the
 * registered ModRonin.SUNGLASSES, and the handler only scales damage after that check passes. The
 * class annotation puts the handler on Forge's event bus.
 */
package com.ralsania.ronin;

import com.ralsania.client.SunglassesModel;
import com.ralsania.compat.CuriosCompat;
import com.ralsania.mastery.DaggerTree;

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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Sunglasses: a helmet whose wearer deals 15% more damage with dagger
 * hits, the dagger-side counterpart of the Ronin Hat's sword bonus.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public class SunglassesItem extends ArmorItem {
    public static final ArmorMaterial MATERIAL = new ArmorMaterial() {
        public int m_266425_(ArmorItem.Type type) { return 0; }
        // HELMET yields 4 and every other type yields 0, so only the head piece carries a value.
        public int m_7366_(ArmorItem.Type type) { return switch (type) {
            case BOOTS -> 0; case LEGGINGS -> 0; case CHESTPLATE -> 0; case HELMET -> 4; default -> 0; }; }
        public int m_6646_() { return 15; }
        public SoundEvent m_7344_() { return SoundEvents.f_11677_; }
        public Ingredient m_6230_() { return Ingredient.f_43901_; }
        public String m_6082_() { return "ralsania:sunglasses"; }
        public float m_6651_() { return 0f; }
        public float m_6649_() { return 0f; }
    };

    public SunglassesItem(Item.Properties props) {
        // Helmet type is required here; it is the only type the material above gives a nonzero
        // value.
        super(MATERIAL, ArmorItem.Type.HELMET, props);
    }

    // True if the sunglasses are in the head slot or equipped through Curios.
    public static boolean wearing(Player player) {
        if (player.m_6844_(EquipmentSlot.HEAD).m_41720_() instanceof SunglassesItem) return true;
        // Only consulted when the head slot has a different item; the lookup targets the
        // registered SUNGLASSES instance.
        return !CuriosCompat.findEquipped(player, ModRonin.SUNGLASSES.get()).m_41619_();
    }

    @SubscribeEvent
    public static void onShadesDaggerDamage(LivingHurtEvent event) {
        // Returns early unless the damage source entity is a player.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        // Self-damage is skipped, and only a dagger in the main hand, as judged by
        // DaggerTree.isDagger, qualifies.
        if (player == event.getEntity() || !DaggerTree.isDagger(player.m_21205_())) return;
        if (!wearing(player)) return;
        // Scales the amount as it stands when this handler runs; for example 10 becomes 11.5 and 4
        // becomes 4.6.
        event.setAmount(event.getAmount() * 1.15f);
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        // One texture for every slot, entity and layer type.
        return "ralsania:textures/entity/sunglasses.png";
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(SunglassesModel.extensions());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Two translated lines, light purple then gray, independent of the stack and flag.
        tooltip.add(Component.m_237115_("tooltip.ralsania.sunglasses").m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237115_("tooltip.ralsania.sunglasses2").m_130940_(ChatFormatting.GRAY));
    }
}
