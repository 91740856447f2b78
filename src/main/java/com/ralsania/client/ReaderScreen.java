/*
 * A container screen for ReaderMenu that draws a 176x166 panel with the shared StorageScreen
 * helpers and a dark inner area, then a background for each slot. The first four slots are drawn
 * as framed orb wells, each with a bar beneath showing how full the orb is. All other slots use
 * the standard slot background.
 */
package com.ralsania.client;

import com.ralsania.storage.CondensationOrbItem;
import com.ralsania.storage.ReaderMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class ReaderScreen extends AbstractContainerScreen<ReaderMenu> {
    public ReaderScreen(ReaderMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        f_97726_ = 176;
        f_97727_ = 166;
        // This puts the inventory label 94 pixels above the bottom edge: 166 - 94 = 72.
        f_97731_ = f_97727_ - 94;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // The backdrop is drawn first and the tooltip last, so the tooltip sits over everything
        // the superclass renders.
        m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partial);
        m_280072_(g, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mouseX, int mouseY) {
        int x = f_97735_, y = f_97736_;
        StorageScreen.panel(g, x, y, f_97726_, f_97727_);
        g.m_280509_(x + 30, y + 22, x + 146, y + 66, 0xFF24361A);
        for (int i = 0; i < f_97732_.f_38839_.size(); i++) {
            Slot s = f_97732_.f_38839_.get(i);
            int sx = x + s.f_40220_, sy = y + s.f_40221_;
            // The first four slots hold orbs and get a framed look plus a fill bar
            if (i < 4) {
                // Three nested fills make a two-pixel frame: dark outer, green inner, and a dark
                // well behind the item.
                g.m_280509_(sx - 2, sy - 2, sx + 18, sy + 18, 0xFF3C2816);
                g.m_280509_(sx - 1, sy - 1, sx + 17, sy + 17, 0xFF5E9A3A);
                g.m_280509_(sx, sy, sx + 16, sy + 16, 0xFF2A1C10);
                ItemStack orb = s.m_7993_();
                // The bar's dark track is drawn for every orb slot, even an empty one, and sits 4
                // pixels below the slot.
                g.m_280509_(sx, sy + 20, sx + 16, sy + 23, 0xFF1E140A);
                if (orb.m_41720_() instanceof CondensationOrbItem o) {
                    // The bar width is used divided by capacity, scaled to 16 and capped at 16.
                    // Used 300 of 1000 gives (int) 4.8 = 4 pixels. At 15 pixels or more, roughly
                    // 15/16 full, the bar turns orange.
                    int w = (int) (16 * Math.min(1, CondensationOrbItem.used(orb) / (double) o.capacity()));
                    g.m_280509_(sx, sy + 20, sx + w, sy + 23, w >= 15 ? 0xFFFF7A50 : 0xFF6CE8A8);
                }
            } else {
                StorageScreen.slot(g, sx, sy);
            }
        }
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280614_(f_96547_, f_96539_, 8, 6, 0xFFF0E2B8, false);
        g.m_280614_(f_96547_, f_169604_, 8, f_97731_, 0xFFE8D8B0, false);
    }
}
