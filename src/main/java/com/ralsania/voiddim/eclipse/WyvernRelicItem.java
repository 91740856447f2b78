/*
 * Defines a relic item that comes in two kinds, crown or bags, fixed for each instance by its
 * constructor. A crown can carry an RGB colour, stored as an int under the COLOR key in the
 * stack's tag. scaleColor reads that colour back and withColor writes it onto a one-item copy. The
 * tooltip then uses the colour to tint its last line.
 */
package com.ralsania.voiddim.eclipse;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Ejder reliği: {@link Kind#CROWN} ya da {@link Kind#BAGS}. Taç, NBT'de bir renk taşıyabilir.
 */
public class WyvernRelicItem extends Item {
    public enum Kind { CROWN, BAGS }

    /** Taç renginin tutulduğu NBT anahtarı. */
    public static final String COLOR = "MagicCrownColor";

    /**
     * Set once in the constructor. Every kind-dependent branch in this class tests only for CROWN,
     * so any other kind behaves like BAGS.
     */
    public final Kind kind;

    public WyvernRelicItem(Kind kind, Item.Properties props) {
        super(props.m_41487_(1));
        this.kind = kind;
    }

    /** Kayıtlı renk; renk yoksa -1. */
    public static int scaleColor(ItemStack s) {
        // Returns -1 when the stack has no tag or the tag lacks COLOR, so callers test c < 0 to
        // mean there is no colour. Otherwise the stored int is returned as written.
        return s.m_41783_() != null && s.m_41783_().m_128441_(COLOR) ? s.m_41783_().m_128451_(COLOR) : -1;
    }

    /** Yığının tek adetlik kopyasını verilen renkle döndürür. */
    public static ItemStack withColor(ItemStack s, int rgb) {
        ItemStack out = s.m_255036_(1);
        out.m_41784_().m_128405_(COLOR, rgb);
        return out;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Only crowns report true here, whatever their tag holds.
        return kind == Kind.CROWN;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        // k is the kind-specific suffix of the second translation key, so a crown reads
        // tooltip.ralsania.wyvern_relic_crown.
        String k = kind == Kind.CROWN ? "crown" : "bags";
        tip.add(Component.m_237115_("tooltip.ralsania.wyvern_relic_slot").m_130940_(ChatFormatting.DARK_PURPLE));
        tip.add(Component.m_237115_("tooltip.ralsania.wyvern_relic_" + k).m_130940_(ChatFormatting.GRAY));
        if (kind == Kind.CROWN) {
            int c = scaleColor(stack);
            // A missing colour (-1) gives a dark grey hint line. Otherwise the colour line uses
            // the stored int as its text colour.
            tip.add(c < 0 ? Component.m_237115_("tooltip.ralsania.crown_color_hint")
                            .m_130940_(ChatFormatting.DARK_GRAY)
                    : Component.m_237115_("tooltip.ralsania.crown_color")
                            .m_130948_(Style.f_131099_.m_178520_(c)));
        }
    }
}
