/*
 * Defines an item that carries one fixed Tier, chosen at construction and exposed through tier()
 * for other code to read armour, toughness and colour. The tooltip always shows a grey description
 * and a blue line with the tier's armour and toughness. The last tiers in declaration order get a
 * third, tier-specific purple line keyed by the tier id.
 */
package com.ralsania.voiddim.eclipse;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Barding — wyvern armour, in tiers of armour and toughness.
 */
public class WyvernBardingItem extends Item {

    /**
     * Constants are listed in non-decreasing armour order, from COPPER 4 to SUNSTEEL 20, with
     * NETHERITE and UNSTABLE tied at 14. The tooltip compares ordinals, so reordering or inserting
     * constants changes which tiers get the extra line.
     */
    public enum Tier {
        COPPER("copper", 4, 0f, 0xC8743E),
        IRON("iron", 6, 0f, 0xD8DCE0),
        GOLD("gold", 8, 0f, 0xF4CC3C),
        DIAMOND("diamond", 11, 2f, 0x5CE6E0),
        NETHERITE("netherite", 14, 3f, 0x4A4046),
        UNSTABLE("unstable", 14, 3f, 0x6FE0F0),
        MANILIUM("manilium", 16, 3.5f, 0x3B2A70),
        VOID("void", 17, 4f, 0x24163A),
        SUNSTEEL("sunsteel", 20, 5f, 0xF2B830);

        /**
         * Also used as the suffix of the per-tier translation key.
         */
        public final String id;
        public final int armor;
        public final float toughness;
        /** RGB colour of this tier. */
        public final int color;

        Tier(String id, int armor, float toughness, int color) {
            this.id = id;
            this.armor = armor;
            this.toughness = toughness;
            this.color = color;
        }
    }

    /**
     * Set once in the constructor and never reassigned.
     */
    private final Tier tier;

    public WyvernBardingItem(Tier tier, Properties properties) {
        super(properties.m_41487_(1));
        this.tier = tier;
    }

    public Tier tier() {
        return tier;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.ralsania.wyvern_barding").m_130940_(ChatFormatting.GRAY));
        // Armour and toughness are format arguments. DIAMOND, for example, passes 11 and 2.0.
        tooltip.add(Component.m_237110_("tooltip.ralsania.wyvern_barding_armor", tier.armor, tier.toughness)
                .m_130940_(ChatFormatting.BLUE));
        // This matches the four last constants: UNSTABLE, MANILIUM, VOID and SUNSTEEL.
        if (tier.ordinal() >= Tier.UNSTABLE.ordinal()) {
            // This needs a translation key per tier from UNSTABLE on, e.g.
            // "tooltip.ralsania.wyvern_barding.void".
            tooltip.add(Component.m_237115_("tooltip.ralsania.wyvern_barding." + tier.id)
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
    }
}
