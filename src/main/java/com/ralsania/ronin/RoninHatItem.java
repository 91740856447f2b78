/*
 * Defines the Ronin Hat as a helmet item, plus a static LivingHurtEvent handler that raises a
 * player's outgoing sword damage while the hat is worn. The item is built on its own helmet-only
 * material, draws one fixed armor texture and takes its client model from RoninHatModel. The
 * handler asks wearing, which checks the head slot before asking CuriosCompat for the registered
 * ModRonin.RONIN_HAT, so either place counts. The class annotation subscribes the handler to
 * Forge's event bus, so no separate registration call is made.
 */
package com.ralsania.ronin;

import com.ralsania.client.RoninHatModel;
import com.ralsania.compat.CuriosCompat;
import com.ralsania.mastery.SwordTree;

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
 * The Ronin Hat: a helmet whose wearer deals 5% more damage with sword hits,
 * whether it is worn in the head slot or in a Curios slot.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public class RoninHatItem extends ArmorItem {
    // Helmet-only material: 4 defense on the head, no durability, toughness or knockback resistance.
    public static final ArmorMaterial MATERIAL = new ArmorMaterial() {
        public int m_266425_(ArmorItem.Type type) { return 0; }
        // Only HELMET gets a nonzero value (4); any other type, including ones reached by the
        // default arm, yields 0.
        public int m_7366_(ArmorItem.Type type) { return switch (type) {
            case BOOTS -> 0; case LEGGINGS -> 0; case CHESTPLATE -> 0; case HELMET -> 4; default -> 0; }; }
        public int m_6646_() { return 15; }
        public SoundEvent m_7344_() { return SoundEvents.f_11678_; }
        public Ingredient m_6230_() { return Ingredient.f_43901_; }
        public String m_6082_() { return "ralsania:ronin_hat"; }
        public float m_6651_() { return 0f; }
        public float m_6649_() { return 0f; }
    };

    public RoninHatItem(Item.Properties props) {
        // Fixed to the helmet type, the one type for which the material above returns a nonzero
        // value.
        super(MATERIAL, ArmorItem.Type.HELMET, props);
    }

    // True if the hat is in the head slot or equipped through Curios.
    public static boolean wearing(Player player) {
        if (player.m_6844_(EquipmentSlot.HEAD).m_41720_() instanceof RoninHatItem) return true;
        // Reached only when the head slot holds something else, so a hat in a Curios slot still
        // counts while another helmet occupies the head.
        return !CuriosCompat.findEquipped(player, ModRonin.RONIN_HAT.get()).m_41619_();
    }

    @SubscribeEvent
    public static void onHatSwordDamage(LivingHurtEvent event) {
        // Only damage whose source entity is a player is scaled; damage with a non-player source
        // or no source entity returns untouched.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        // Hurting oneself is excluded, and the weapon is read from the main hand at hurt time, so
        // a sword held only in the other hand gives nothing.
        if (player == event.getEntity() || !SwordTree.isSword(player.m_21205_())) return;
        if (!wearing(player)) return;
        // Scales whatever amount the event carries at this point; for example 10 becomes 10.5 and
        // 7 becomes 7.35.
        event.setAmount(event.getAmount() * 1.05f);
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        // The same texture is returned for every slot, entity and layer type.
        return "ralsania:textures/entity/ronin.png";
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(RoninHatModel.extensions());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Two translated lines, gold then gray; the stack, level and flag do not change them.
        tooltip.add(Component.m_237115_("tooltip.ralsania.ronin_hat").m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("tooltip.ralsania.ronin_hat2").m_130940_(ChatFormatting.GRAY));
    }
}
