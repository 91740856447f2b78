/*
 * Reads charge from the block-entity data kept on the item stack and clamps it to 0..250000. Both
 * the tooltip and the bar derive from that single value, and fill turns it into a 0..1 fraction.
 */
package com.ralsania.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/** Природная батарейка: блок-предмет, хранящий заряд в {@code BlockEntityTag.Energy}. */
public class NatureBatteryItem extends BlockItem {
    public NatureBatteryItem(Block block, Item.Properties props) { super(block, props); }

    /** Остаток заряда: {@code BlockEntityTag.Energy}, ограничен 0..250000. */
    public static int energy(ItemStack st) {
        // A stack with no block-entity data counts as zero charge.
        CompoundTag t = BlockItem.m_186336_(st);
        // Out-of-range values are clamped, so a stored 300000 reads as 250000 and -5 as 0.
        return t == null ? 0 : Mth.m_14045_(t.m_128451_("Energy"), 0, 250000);
    }

    /** Доля заполнения для полоски прочности. */
    public static float fill(ItemStack st) { return energy(st) / 250000.0F; }

    @Override
    public void m_7373_(ItemStack st, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        // The parent tooltip lines come first; the charge line is added after them.
        super.m_7373_(st, level, tip, flag);
        int e = energy(st);
        // Under a locale that groups with commas, 125000 prints as "125.000"; the maximum is
        // formatted the same way. The line is green when charged and grey at zero.
        tip.add(Component.m_237110_("gui.ralsania.energy", String.format("%,d", e).replace(',', '.'),
                String.format("%,d", 250000).replace(',', '.'))
                .m_130940_(e > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY));
    }

    /**
     * The bar is shown only while some charge remains.
     */
    @Override public boolean m_142522_(ItemStack s) { return energy(s) > 0; }
    /**
     * Example: 125000 gives a fill of 0.5, so 13 × 0.5 = 6.5, which Math.round makes 7.
     */
    @Override public int m_142158_(ItemStack s) { return Math.round(13f * fill(s)); }
    @Override public int m_142159_(ItemStack s) { return 0x5AFF8C; }
}
