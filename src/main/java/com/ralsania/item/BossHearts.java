package com.ralsania.item;

import com.ralsania.boss.BossTrophies;
import com.ralsania.boss.ModBosses;
import com.ralsania.herfestus.ModHerfestus;
import com.ralsania.kraken.ModKraken;
import com.ralsania.leviathan.ModLeviathan;
import com.ralsania.mastery.GauntletTree;
import com.ralsania.registry.ModExtras;
import com.ralsania.registry.ModItems;
import com.ralsania.voiddim.eclipse.ModEclipse;
import com.ralsania.voiddim.eclipse.ModWyvernKing;
import com.ralsania.voiddim.solar.ModSolar;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Boss trophies ("hearts") fed into items. Each heart fed to a Manilium weapon or a gauntlet adds
 * {@value #PER_HEART} attack damage (gauntlets capped at {@value #GAUNTLET_MAX} total). Each distinct heart
 * on an armor piece adds 1 armor. Power and hearts live in NBT; the bonuses are added whenever the item's
 * attribute modifiers are queried.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class BossHearts {
    private BossHearts() {}

    public static final String POWER = "MagicHeartPower";
    public static final String HEARTS = "MagicHearts";
    public static final float PER_HEART = 0.2F;
    /** Attack-damage ceiling for the gauntlet weapons, including the heart power. */
    public static final float GAUNTLET_MAX = 30.0F;
    /**
     * These fixed UUIDs identify the heart modifiers. gauntletBase relies on WEAPON_UUID to leave
     * the heart bonus out.
     */
    private static final UUID WEAPON_UUID = UUID.fromString("4d0c7f6e-35a1-4b3e-9a2f-6b1d8e2c7a51");
    /**
     * There must be an entry for every index the armor slot's m_20749_() can return.
     */
    private static final UUID[] ARMOR_UUIDS = {
        UUID.fromString("4d0c7f6e-35a1-4b3e-9a2f-6b1d8e2c7a52"),
        UUID.fromString("4d0c7f6e-35a1-4b3e-9a2f-6b1d8e2c7a53"),
        UUID.fromString("4d0c7f6e-35a1-4b3e-9a2f-6b1d8e2c7a54"),
        UUID.fromString("4d0c7f6e-35a1-4b3e-9a2f-6b1d8e2c7a55") };

    /** Every trophy that counts as a boss heart. */
    public static boolean isHeart(ItemStack s) {
        return s.m_150930_(ModItems.EMERALD_HEART.get())
            || s.m_150930_(ModLeviathan.LEVIATHAN_HEART_ITEM.get())
            || s.m_150930_(ModSolar.LIGHT_HEART_ITEM.get())
            || s.m_150930_(ModHerfestus.FORGE_HEART_ITEM.get())
            || s.m_150930_(ModEclipse.HEART.get())
            || s.m_150930_(ModBosses.PRINCE_HEART_ITEM.get())
            || s.m_150930_(ModWyvernKing.TROPHY_ITEM.get())
            || s.m_150930_(BossTrophies.TROPHY_ITEM.get());
    }

    /** Weapons that take hearts without a damage ceiling. */
    public static boolean unlimitedWeapon(ItemStack s) {
        return s.m_41720_() instanceof ManiliumSwordItem
            || s.m_150930_(ModItems.MANILIUM_BATTLEAXE.get());
    }

    /** The crafted gauntlet weapons: hearts allowed up to the {@link #GAUNTLET_MAX} attack-damage ceiling. */
    public static boolean gauntlet(ItemStack s) {
        return GauntletTree.isGauntletItem(s);
    }

    public static float power(ItemStack stack) {
        return stack.m_41783_() == null ? 0.0F : stack.m_41783_().m_128457_(POWER);
    }

    public static List<String> hearts(ItemStack stack) {
        // 8 = string tag type
        ListTag list = stack.m_41783_() == null
            ? new ListTag() : stack.m_41783_().m_128437_(HEARTS, 8);
        return list.stream().map(Tag::m_7916_).toList();
    }

    /**
     * A gauntlet's attack damage without the heart power: 1 plus every additive mainhand attack-damage
     * modifier except the heart modifier.
     */
    static float gauntletBase(ItemStack stack) {
        double damage = 1.0;
        for (AttributeModifier mod : stack.m_41720_()
                .getAttributeModifiers(EquipmentSlot.MAINHAND, stack)
                .get(Attributes.f_22281_)) {
            if (mod.m_22217_() == AttributeModifier.Operation.ADDITION
                    && !mod.m_22209_().equals(WEAPON_UUID)) {
                damage += mod.m_22218_();
            }
        }
        // For example, an additive modifier of 8 plus a heart modifier of 2.0 gives a base of 9.
        return (float) damage;
    }

    /**
     * Feed a heart to a target, returning a single updated copy of the target, or an empty stack if the heart
     * is not accepted. Weapons gain {@value #PER_HEART} power; armor records each distinct heart once.
     */
    public static ItemStack apply(ItemStack target, ItemStack heart) {
        if (target.m_41619_() || !isHeart(heart)) return ItemStack.f_41583_;
        if (unlimitedWeapon(target) || gauntlet(target)) {
            float have = power(target);
            // Gauntlet: refuse hearts that would push attack damage past the ceiling.
            if (gauntlet(target) && gauntletBase(target) + have + PER_HEART > GAUNTLET_MAX + 0.001F) return ItemStack.f_41583_;
            // The result is a single item, so feeding a stacked target yields one upgraded copy.
            ItemStack out = target.m_255036_(1);
            // Rounding to one decimal stops repeated 0.2 steps from drifting, so 0.6 + 0.2 is
            // stored as 0.8.
            out.m_41784_().m_128350_(POWER, Math.round((have + PER_HEART) * 10.0F) / 10.0F);
            return out;
        }
        if (!(target.m_41720_() instanceof ArmorItem)) return ItemStack.f_41583_;
        var key = ForgeRegistries.ITEMS.getKey(heart.m_41720_());
        // A heart with no registry key is rejected, and a heart already recorded on this piece is
        // refused.
        if (key == null || hearts(target).contains(key.toString())) return ItemStack.f_41583_;
        ItemStack out = target.m_255036_(1);
        ListTag list = out.m_41784_().m_128437_(HEARTS, 8);
        list.add(StringTag.m_129297_(key.toString()));
        // The list is written back because it may be a new list when the key was absent.
        out.m_41783_().m_128365_(HEARTS, list);
        return out;
    }

    /** Adds the heart bonuses from the item's NBT whenever its attribute modifiers are queried. */
    @SubscribeEvent
    public static void onHeartAttributes(ItemAttributeModifierEvent event) {
        ItemStack stack = event.getItemStack();
        // An item without a tag has neither power nor hearts, so there is nothing to add.
        if (stack.m_41783_() == null) return;
        if (event.getSlotType() == EquipmentSlot.MAINHAND
                && (unlimitedWeapon(stack) || gauntlet(stack))) {
            // Gauntlets: the stored power is capped against the current base damage.
            float power = power(stack);
            if (gauntlet(stack)) {
                // Power is capped again on every query. Base 29 with stored 2.0 adds only 1.0, and
                // a base of 30 or more adds nothing.
                power = Math.min(power, Math.max(0.0F, GAUNTLET_MAX - gauntletBase(stack)));
            }
            if (power > 0.0F) event.addModifier(Attributes.f_22281_, new AttributeModifier(
                WEAPON_UUID, "Boss hearts", power, AttributeModifier.Operation.ADDITION));
        }
        // The armor bonus applies only in the piece's own slot, so carrying it in a hand gives no
        // armor.
        if (stack.m_41720_() instanceof ArmorItem armor && armor.m_40402_() == event.getSlotType()) {
            int count = hearts(stack).size();
            if (count > 0) event.addModifier(Attributes.f_22284_, new AttributeModifier(
                ARMOR_UUIDS[armor.m_40402_().m_20749_()], "Boss hearts", count,
                AttributeModifier.Operation.ADDITION));
        }
    }

    @SubscribeEvent
    public static void onHeartTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (isHeart(stack)) {
            event.getToolTip().add(Component.m_237115_("tooltip.ralsania.boss_heart_use")
                .m_130940_(ChatFormatting.DARK_PURPLE));
        }
        if (stack.m_150930_(ModKraken.BEAK.get())
                || stack.m_150930_(ModExtras.ALPHA_FANG.get())) {
            event.getToolTip().add(Component.m_237115_("tooltip.ralsania.apocalypse_part")
                .m_130940_(ChatFormatting.GOLD));
        }
        float power = power(stack);
        // The power line is shown on any item whose tag holds power, to one decimal.
        if (power > 0) {
            event.getToolTip().add(Component.m_237110_("tooltip.ralsania.boss_heart_power", String.format("%.1f", power))
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
        List<String> have = hearts(stack);
        if (!have.isEmpty()) {
            event.getToolTip().add(Component.m_237110_("tooltip.ralsania.boss_heart_armor", have.size())
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
            for (String id : have) {
                ResourceLocation rl = new ResourceLocation(id);
                Item it = ForgeRegistries.ITEMS.containsKey(rl) ? ForgeRegistries.ITEMS.getValue(rl) : null;
                // Ids that no longer resolve to an item are skipped without a line.
                if (it != null) event.getToolTip().add(Component.m_237113_(" - ")
                    .m_7220_(new ItemStack(it).m_41786_()).m_130940_(ChatFormatting.DARK_GRAY));
            }
        }
    }
}
