// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.Level;

public class ResultContainer implements Container {
    private ItemStack item = ItemStack.f_41583_;
    @Nullable private Recipe<?> recipeUsed;

    @Override public int m_6643_() { return 1; }
    @Override public boolean m_7983_() { return item.m_41619_(); }
    @Override public ItemStack m_8020_(int slot) { return slot == 0 ? item : ItemStack.f_41583_; }
    @Override public ItemStack m_7407_(int slot, int amount) { return m_8016_(slot); }
    @Override public ItemStack m_8016_(int slot) { ItemStack s = m_8020_(slot); if (slot == 0) item = ItemStack.f_41583_; return s; }
    @Override public void m_6836_(int slot, ItemStack stack) { if (slot == 0) item = stack; }
    @Override public boolean m_6542_(Player player) { return true; }
    @Override public void m_6211_() { item = ItemStack.f_41583_; }

    /** Every recipe counts as unlocked in the stand-in. */
    public boolean m_40135_(Level level, ServerPlayer player, Recipe<?> recipe) { this.recipeUsed = recipe; return true; }
}
