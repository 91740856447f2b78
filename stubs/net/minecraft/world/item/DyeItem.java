// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.Map;

public class DyeItem extends Item {
    private static final Map<DyeColor, DyeItem> BY_COLOR = new EnumMap<>(DyeColor.class);
    private final DyeColor dyeColor;

    public DyeItem(DyeColor color, Properties properties) { super(properties); this.dyeColor = color; BY_COLOR.put(color, this); }

    public DyeColor m_41089_() { return dyeColor; }
    public static DyeItem m_41082_(DyeColor color) { Items.init(); return BY_COLOR.get(color); }
}
