package com.ralsania.item;

import com.ralsania.registry.ModDataComponents;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

/** Redstone paint colors and cached dust particle options. */
public final class RedstonePaint {
    private RedstonePaint() {}

    /** Vivid RGB for a dye index, wrapped into 0..15. */
    public static int vivid(int dye) {
        // floorMod keeps negatives in range: -1 maps to 15, and 17 maps to 1.
        return VIVID[Math.floorMod(dye, 16)];
    }


    /** Dye color 0-15 in the item, or -1 for plain redstone. */
    public static int dye(ItemStack stack) {
        Integer id = ModDataComponents.REDSTONE_COLOR.get(stack);
        // A missing or out-of-range value reads as unpainted.
        return id != null && id >= 0 && id <= 15 ? id : -1;
    }

    /** Vivid per-dye RGB, in vanilla dye order. */
    private static final int[] VIVID = {
            0xF4F4F4, 0xFF8A1A, 0xE040E0, 0x50C8FF, // white, orange, magenta, light blue
            0xFFE030, 0x70F030, 0xFF80B0, 0x8A9098, // yellow, lime, pink, gray
            0xC4C8CC, 0x20D8D0, 0x9040FF, 0x3050FF, // lightgray, cyan, purple, blue
            0xA0602E, 0x30B030, 0xFF1A10, 0x4A2E66};// brown, green, red, black
    /**
     * Same value as the red entry, so unpainted and red-dyed orbs look alike.
     */
    public static final int DEFAULT = 0xFF1A10; // unpainted redstone

    /** Color of an orb stack — dye index -> vivid, -1 (unpainted) -> default red. */
    public static int rgb(ItemStack stack) {
        int d = dye(stack);
        // dye() already limits d to -1..15, so the index is in bounds.
        return d < 0 ? DEFAULT : VIVID[d];
    }

    /** Painted RGB of whichever redstone orb this caster is working with — held outright,
     *  or inside their ancestral staff's handle. Falls back to the default red. */
    public static int rgb(LivingEntity e) {
        return rgb(held(e));
    }

    /** The redstone orb a caster is actually working with — or EMPTY. The staff in the
     *  main hand is checked first, then both hands. */
    public static ItemStack held(LivingEntity e) {
        if (e == null) return ItemStack.f_41583_;
        ItemStack main = e.m_21205_();
        // The staff's orb is checked first, so it wins over a loose orb in the off hand.
        if (main.m_41720_() instanceof AncestralStaffItem) {
            ItemStack in = AncestralStaffItem.getBlock(main);
            if (in.m_41720_() instanceof RedstoneBlockItem) return in;
        }
        for (ItemStack s : new ItemStack[] {
                main, e.m_21206_()}) {
            ItemStack in = FloatingBlock.inner(s);
            if (in.m_41720_() instanceof RedstoneBlockItem) return in;
        }
        return ItemStack.f_41583_;
    }

    /** Blend a color {@code k}∈[0..1] toward white. */
    public static int light(int rgb, float k) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        // Each channel is truncated. Example: 0xFF1A10 at k = 0.5 gives 0xFF8C87. A k outside 0..1
        // can spill into the neighbouring channel's bits.
        return ((int) (r + (255 - r) * k) << 16) | ((int) (g + (255 - g) * k) << 8)
                | (int) (b + (255 - b) * k);
    }

    public static float r(int rgb) { return ((rgb >> 16) & 0xFF) / 255f; }

    public static float g(int rgb) { return ((rgb >> 8) & 0xFF) / 255f; }

    public static float b(int rgb) { return (rgb & 0xFF) / 255f; }

    /**
     * One entry per distinct color and size. Nothing here ever removes one.
     */
    private static final Map<Long, DustParticleOptions>
            DUST = new HashMap<>();

    /** One {@link DustParticleOptions} per (color, size), built lazily and memoized. */
    public static DustParticleOptions dust(int rgb, float size) {
        // Size bits fill the high 32 bits and the color the low 24. The top byte of rgb is
        // dropped, so colors differing only there share an entry.
        long key = ((long) Float.floatToIntBits(size) << 32) | (rgb & 0xFFFFFFL);
        return DUST.computeIfAbsent(key, k -> new DustParticleOptions(
                new Vector3f(r(rgb), g(rgb), b(rgb)), size));
    }
}
