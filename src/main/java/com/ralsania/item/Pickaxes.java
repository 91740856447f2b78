/*
 * Decides whether a stack counts as a pickaxe by trying several tests in turn and stopping at the
 * first match: the vanilla class, the vanilla, forge and common tags, the PICKAXE_DIG action, and
 * finally drop correctness and speed on a default stone state.
 */
package com.ralsania.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolActions;

/** Проверка «кирка». */
public final class Pickaxes {
    /**
     * The "forge" and "c" namespaces cover both common tag conventions for pickaxes.
     */
    private static final TagKey<Item> FORGE =
            TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("forge", "tools/pickaxes"));
    private static final TagKey<Item> COMMON =
            TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("c", "pickaxes"));

    private Pickaxes() {}

    /** Ванильный класс, теги кирок, действие PICKAXE_DIG или быстрое копание камня. */
    public static boolean is(ItemStack s) {
        // An empty stack never counts, whatever its item.
        if (s.m_41619_()) return false;
        if (s.m_41720_() instanceof PickaxeItem) return true;
        if (s.m_204117_(ItemTags.f_271360_) || s.m_204117_(FORGE) || s.m_204117_(COMMON)) return true;
        if (s.canPerformAction(ToolActions.PICKAXE_DIG)) return true;
        // Last resort: the stack must be correct for drops on this state and mine it faster than
        // 1.5F, so a tool at the default speed of 1.0 fails.
        BlockState stone = Blocks.f_50069_.m_49966_();
        return s.m_41735_(stone) && s.m_41691_(stone) > 1.5F;
    }
}
