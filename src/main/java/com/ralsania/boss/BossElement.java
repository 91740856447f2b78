/*
 * Holds the fixed data for each boss element: a serialized name, a key item fetched on demand, a
 * boss bar color, a packed RGB color and four arena blocks. byName maps a stored name back to a
 * constant. The key checks test a held stack, and the getters turn the stored blocks and color
 * into block states and dust particle options.
 */
package com.ralsania.boss;

import com.ralsania.item.CorruptedBlocks;
import com.ralsania.item.FloatingBlock;
import com.ralsania.registry.ModItems;

import java.util.function.Supplier;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.BossEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

/**
 * The seven elements. Pure data: boss bar color, particle color, arena
 * palette and the key item of each.
 */
public enum BossElement implements StringRepresentable {

    /**
     * Arguments run name, key item supplier, bar color, 0xRRGGBB color, then the floor, accent,
     * wall and pillar blocks. A block may repeat, as ICE uses the same block for floor and pillar.
     */
    FIRE     ("fire",     () -> ModItems.FIRE_BLOCK.get(),     BossEvent.BossBarColor.RED,     0xFF5A1E,
            Blocks.f_50197_,  Blocks.f_50450_,   Blocks.f_50452_, Blocks.f_50735_),
    WATER    ("water",    () -> ModItems.WATER_BLOCK.get(),    BossEvent.BossBarColor.BLUE,    0x2E9BFF,
            Blocks.f_50378_,  Blocks.f_50386_,   Blocks.f_50379_, Blocks.f_50377_),
    THUNDER  ("thunder",  () -> ModItems.THUNDER_BLOCK.get(),  BossEvent.BossBarColor.PURPLE,  0xB47CFF,
            Blocks.f_152510_, Blocks.f_152575_,  Blocks.f_152574_, Blocks.f_152577_),
    GOLD     ("gold",     () -> ModItems.GILDED_BLOCK.get(),   BossEvent.BossBarColor.YELLOW,  0xFFD23A,
            Blocks.f_50735_,  Blocks.f_50074_,   Blocks.f_50706_, Blocks.f_50737_),
    ICE      ("ice",      () -> ModItems.ICE_BLOCK.get(),      BossEvent.BossBarColor.WHITE,   0x9FE8FF,
            Blocks.f_50354_,  Blocks.f_50568_,   Blocks.f_50127_, Blocks.f_50354_),
    REDSTONE ("redstone", () -> ModItems.REDSTONE_BLOCK.get(), BossEvent.BossBarColor.PINK,    0xFF2020,
            Blocks.f_50387_,  Blocks.f_50261_,   Blocks.f_50222_, Blocks.f_50330_),
    TNT      ("tnt",      () -> ModItems.TNT_BLOCK.get(),      BossEvent.BossBarColor.RED,     0xE03A2A,
            Blocks.f_50470_,  Blocks.f_50504_,   Blocks.f_50076_, Blocks.f_50301_);

    private final String name;
    /**
     * Looked up through get() on each call, not when the enum constants are built.
     */
    private final Supplier<Item> key;
    public final BossEvent.BossBarColor bar;
    public final int color;
    private final Block floor, accent, wall, pillar;

    BossElement(String name, Supplier<Item> key, BossEvent.BossBarColor bar,
                int color, Block floor, Block accent, Block wall, Block pillar) {
        this.name = name; this.key = key; this.bar = bar; this.color = color;
        this.floor = floor; this.accent = accent; this.wall = wall; this.pillar = pillar;
    }

    @Override public String m_7912_() { return name; }

    /**
     * Linear search over the seven constants. Any name that matches none, including null, falls
     * back to FIRE, so callers never get null.
     */
    public static BossElement byName(String name) {
        for (BossElement e : values()) if (e.name.equals(name)) return e;
        return FIRE;
    }

    /** Is the held stack this element's key, and not a corrupted copy? */
    public boolean isKey(ItemStack held)  { return held.m_150930_(key.get()) && !CorruptedBlocks.is(held); }
    /** Is this element's key held inside a floating block rather than directly? */
    public boolean isKeyInSword(ItemStack held) {
        // True only when the stack is not the key itself but FloatingBlock.inner yields the key.
        // isKey needs the stack itself to match, so the two checks never both hold for one stack.
        return !held.m_150930_(key.get()) && FloatingBlock.inner(held).m_150930_(key.get());
    }

    public Item keyItem() { return key.get(); }

    public BlockState floor() { return floor.m_49966_(); }
    /**
     * The accent is compared by identity against one block, and only REDSTONE's accent matches it.
     * That makes REDSTONE the only element whose accent state is not the block's default state.
     */
    public BlockState accent()  { return accent == Blocks.f_50261_
            ? Blocks.f_50261_.m_49966_()
              .m_61124_(RedstoneLampBlock.f_55654_, Boolean.TRUE)
            : accent.m_49966_(); } // redstone lamps are placed lit
    public BlockState wall()  { return wall.m_49966_(); }
    public BlockState pillar(){ return pillar.m_49966_(); }

    /**
     * Example: FIRE's 0xFF5A1E unpacks to red 255/255 = 1.0, green 90/255 ≈ 0.35 and blue 30/255 ≈
     * 0.12, while size passes through unchanged.
     */
    public DustParticleOptions dust(float size) {
        return new DustParticleOptions(new Vector3f(
                ((color >> 16) & 255) / 255f, ((color >> 8) & 255) / 255f, (color & 255) / 255f), size);
    }
}
