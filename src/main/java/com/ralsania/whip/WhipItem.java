/*
 * A whip item that carries a fixed damage value and a Skin. The Skin enum holds a texture name, a
 * glow flag, a colour and a power flag for each look. The item switches on its skin to choose
 * which repair item it accepts and which extra tooltip lines it adds. The boolean constructor maps
 * true to KRAKEN and false to LEATHER, then delegates to the Skin constructor.
 */
package com.ralsania.whip;

import com.ralsania.kraken.ModKraken;
import com.ralsania.registry.ModExtras;
import com.ralsania.registry.ModItems;
import com.ralsania.voiddim.ModVoid;
import com.ralsania.voiddim.solar.ModSolarGear;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Whips: the attack damage is fixed per item, and the {@link Skin} sets the look,
 * the repair material and the extra tooltip lines.
 */
public class WhipItem extends Item
{
    /** Look of a whip: texture, glow, colour and whether it is a power variant. */
    public enum Skin
    {
        /**
         * Arguments follow the constructor order of texture, glow, color and power. Only UNSTABLE,
         * VOID and SOLAR set power, while MANA glows without it.
         */
        LEATHER("whip_leather", false, 0xD8C49A, false),
        IRON("whip_iron", false, 0xC8CCD2, false),
        KRAKEN("kraken", false, 0xB070FF, false),
        UNSTABLE("whip_unstable", true, 0xB45CFF, true),
        VOID("whip_void", true, 0x8A2EE0, true),
        MANA("whip_mana", true, 0x60E8FF, false),
        SOLAR("whip_solar", true, 0xFFC040, true);

        public final String texture;
        public final boolean glow;
        public final int color;
        /** Marks the power variants. */
        public final boolean power;

        Skin(String texture, boolean glow, int color, boolean power)
        {
            this.texture = texture;
            this.glow = glow;
            this.color = color;
            this.power = power;
        }
    }

    private final float damage;
    private final Skin skin;

    /**
     * A boolean caller can only ever get KRAKEN or LEATHER, never one of the other skins.
     */
    public WhipItem(Properties props, float damage, boolean kraken)
    {
        this(props, damage, kraken ? Skin.KRAKEN : Skin.LEATHER);
    }

    public WhipItem(Properties props, float damage, Skin skin)
    {
        super(props);
        this.damage = damage;
        this.skin = skin;
    }

    public float damage() { return damage; }
    /**
     * True only for KRAKEN; the tooltip uses it to add the grab and swing lines.
     */
    public boolean kraken() { return skin == Skin.KRAKEN; }
    public Skin skin() { return skin; }

    /** Repair with the skin's own material (leather by default). */
    @Override
    public boolean m_6832_(ItemStack stack, ItemStack repair)
    {
        // Each listed skin tests the repair stack against one item through m_150930_. LEATHER
        // falls to the default branch and is checked against Items.f_42454_.
        return switch (skin)
        {
            // The registry suppliers are read on every check, so their items must be registered by
            // then.
            case KRAKEN -> repair.m_150930_(ModKraken.TENTACLE.get());
            case IRON -> repair.m_150930_(Items.f_42416_);
            case UNSTABLE -> repair.m_150930_(ModItems.ELEMENTAL_DIAMOND.get());
            case VOID -> repair.m_150930_(ModVoid.VOID_BAR.get());
            case MANA -> repair.m_150930_(ModExtras.MANA_THREAD.get());
            case SOLAR -> repair.m_150930_(ModSolarGear.SUNSTEEL_INGOT.get());
            default -> repair.m_150930_(Items.f_42454_);
        };
    }

    /** Enchantability. */
    @Override
    public int m_6473_() { return 14; }

    // --- Tooltip ---
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag)
    {
        // The cast truncates, so a damage of 7.5F would show as 7; the registered whips all use
        // whole values, such as 25.0F shown as 25.
        tooltip.add(Component.m_237110_("tooltip.ralsania.whip.attack", (int) damage)
            .m_130940_(ChatFormatting.GRAY));
        if (kraken())
        {
            tooltip.add(Component.m_237115_("tooltip.ralsania.kraken_whip.grab")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
            tooltip.add(Component.m_237115_("tooltip.ralsania.kraken_whip.swing")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
        if (skin == Skin.UNSTABLE)
        {
            // The stack's current charge and the fixed 5 become the two format arguments of the
            // translation key.
            tooltip.add(Component.m_237110_("tooltip.ralsania.unstable_whip",
                Whips.unstableCharge(stack), 5)
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
            tooltip.add(Component.m_237115_("tooltip.ralsania.unstable_whip.hold")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
        // The key is built from the enum name lower-cased with Locale.ROOT, so SOLAR gives
        // tooltip.ralsania.solar_whip regardless of the system locale. The line is GOLD for SOLAR,
        // AQUA for MANA and LIGHT_PURPLE for VOID, while LEATHER and IRON get only the attack
        // line.
        if (skin == Skin.VOID || skin == Skin.MANA || skin == Skin.SOLAR)
            tooltip.add(Component.m_237115_("tooltip.ralsania." + skin.name().toLowerCase(Locale.ROOT) + "_whip")
                .m_130940_(skin == Skin.SOLAR ? ChatFormatting.GOLD
                    : skin == Skin.MANA ? ChatFormatting.AQUA : ChatFormatting.LIGHT_PURPLE));
    }

}
