/*
 * Maps an item stack to a fuel value: the empty-stack check comes first, then four item tags are
 * tested in a fixed order, then a per-item table, with 0 for anything unmatched. The workbench's
 * slot check accepts a stack in its fuel slot when this value is positive or the stack is a
 * catalyst.
 */
package com.ralsania.block;

import java.util.Map;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Fuel values of items accepted in the {@link NatureWorkbenchBlockEntity} fuel slot,
 * by item tag or by a fixed per-item table. Everything else gives 0.
 */
public final class NatureFuel {

    /**
     * Built once at class load by Map.ofEntries, which makes an immutable map and throws on
     * duplicate keys, so adding an item already listed here fails class initialisation.
     */
    private static final Map<Item, Integer> EXTRA = Map.<Item, Integer>ofEntries(
            Map.entry(Items.f_42405_, 300),
            Map.entry(Items.f_42404_, 100),
            Map.entry(Items.f_42733_, 100),
            Map.entry(Items.f_42577_, 100),
            Map.entry(Items.f_42578_, 100),
            Map.entry(Items.f_271133_, 150),
            Map.entry(Items.f_276594_, 200),
            Map.entry(Items.f_42619_, 300),
            Map.entry(Items.f_42620_, 300),
            Map.entry(Items.f_42732_, 300),
            Map.entry(Items.f_42575_, 200),
            Map.entry(Items.f_42046_, 500),
            Map.entry(Items.f_42028_, 500),
            Map.entry(Items.f_42780_, 150),
            Map.entry(Items.f_151079_, 150),
            Map.entry(Items.f_42410_, 200),
            Map.entry(Items.f_42533_, 150),
            Map.entry(Items.f_41909_, 200),
            Map.entry(Items.f_41911_, 100),
            Map.entry(Items.f_41982_, 200),
            Map.entry(Items.f_41910_, 100),
            Map.entry(Items.f_42576_, 150),
            Map.entry(Items.f_42515_, 1350),
            Map.entry(Items.f_42029_, 200),
            Map.entry(Items.f_41864_, 100),
            Map.entry(Items.f_42210_, 200),
            Map.entry(Items.f_41865_, 100),
            Map.entry(Items.f_42211_, 200),
            Map.entry(Items.f_42094_, 200),
            Map.entry(Items.f_151016_, 600),
            Map.entry(Items.f_151015_, 100),
            Map.entry(Items.f_151012_, 500),
            Map.entry(Items.f_151013_, 500),
            Map.entry(Items.f_41952_, 150),
            Map.entry(Items.f_41953_, 150),
            Map.entry(Items.f_42129_, 1000),
            Map.entry(Items.f_151025_, 100),
            Map.entry(Items.f_151017_, 100),
            Map.entry(Items.f_41867_, 100),
            Map.entry(Items.f_151018_, 300),
            Map.entry(Items.f_151019_, 200),
            Map.entry(Items.f_151014_, 300),
            Map.entry(Items.f_220175_, 300),
            Map.entry(Items.f_220180_, 300));

    /**
     * No instances; all access is through the static ticks method.
     */
    private NatureFuel() {}

    /** Fuel value of this item; 0 if it isn't nature fuel. */
    public static int ticks(ItemStack stack) {
        // The m_41619_ check returns 0 before any tag or table lookup is made.
        if (stack.m_41619_()) return 0;
        // Tags are tested in order and the first match returns, so an item carrying both this tag
        // and the next one yields 300, not 500.
        if (stack.m_204117_(ItemTags.f_13143_)) return 300;
        if (stack.m_204117_(ItemTags.f_13180_)) return 500;
        if (stack.m_204117_(ItemTags.f_13149_)) return 400;
        if (stack.m_204117_(ItemTags.f_13182_)) return 900;
        // getOrDefault gives 0 for items missing from the table, and a table entry for an item in
        // any of the four tags is never reached.
        return EXTRA.getOrDefault(stack.m_41720_(), 0);
    }
}
