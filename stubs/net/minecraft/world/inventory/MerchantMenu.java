// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;

/** The trading screen's menu; trades are not carried out in the stand-in. */
public class MerchantMenu extends AbstractContainerMenu {
    private final Merchant trader;

    public MerchantMenu(int id, Merchant trader) { super(null, id); this.trader = trader; }

    @Override public boolean m_6875_(Player player) { return trader.m_7962_() == player; }
    @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
}
