package com.ralsania.client;

import com.ralsania.voiddim.eclipse.EclipseWyrmEntity;
import com.ralsania.voiddim.eclipse.WyvernMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * The wyvern inventory screen, drawn on the stock horse inventory background:
 * the saddle/armor/relic slots on the left, a wyvern preview beside them and
 * the wyvern's stats to the right.
 */
public class WyvernScreen extends AbstractContainerScreen<WyvernMenu> {

    /**
     * Namespace-less path, so this is the stock horse inventory texture.
     */
    private static final ResourceLocation TEX =
            new ResourceLocation("textures/gui/container/horse.png");

    public WyvernScreen(WyvernMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
        int x = f_97735_, y = f_97736_;
        g.m_280218_(TEX, x, y, 0, 0, f_97726_, f_97727_);
        // Slot frames taken from the horse texture.
        g.m_280218_(TEX, x + 7,  y + 17, 18, f_97727_ + 54, 18, 18); // saddle
        g.m_280218_(TEX, x + 7,  y + 35, 0,  f_97727_ + 54, 18, 18); // armor

        // Relic slot frame, drawn by hand.
        int rx = x + 7, ry = y + 53;
        // Slot index 2 is the relic slot; the tooltip logic below uses the same index.
        boolean canEquip = this.f_97732_.m_38853_(2).m_7993_().m_41619_();
        // Order matters because each fill paints over the last. This leaves a dark top-left edge
        // and a white bottom-right edge around a grey 16x16 well.
        g.m_280509_(rx, ry, rx + 18, ry + 18, 0xFF37_3737);
        g.m_280509_(rx + 1, ry + 1, rx + 18, ry + 18, 0xFFFF_FFFF);
        g.m_280509_(rx + 1, ry + 1, rx + 17, ry + 17, 0xFF8B_8B8B);
        if (canEquip) {
            // Faint hint marks while the relic slot is empty.
            for (int i = 0; i < 5; i++) {
                // Rows 5..9 widen from 1 to 9 pixels around column 9. Line 228 mirrors them from
                // row 13 upward, forming a diamond. The ARGB alpha of 0x40 keeps the marks faint.
                g.m_280509_(rx + 9 - i, ry + 5 + i, rx + 9 + i + 1, ry + 6 + i, 0x40B0_60FF);
                g.m_280509_(rx + 9 - i, ry + 13 - i, rx + 9 + i + 1, ry + 14 - i, 0x40B0_60FF);
            }
        }

        // The preview: the wyvern turns to face the cursor, scissored to its panel.
        EclipseWyrmEntity wyv = this.f_97732_.wyvern;
        if (wyv != null) {
            // The scissor box is 52x52. It must be disabled again below or later drawing stays
            // clipped.
            g.m_280588_(x + 26, y + 18, x + 78, y + 70);
            // Look offsets are measured from (x+52, y+40), so a cursor at that point has the
            // wyvern facing straight out.
            InventoryScreen.m_274545_(g, x + 52, y + 64, 9,
                    (x + 52) - mx, (y + 40) - my, wyv);
            g.m_280618_();
        }
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
        super.m_280003_(g, mx, my); // renders the title
        var w = this.f_97732_.wyvern;
        if (w == null) return;
        // Label coordinates here are relative to the panel's top-left corner. Stat rows are 12 px
        // apart.
        int x = 82, y = 20;
        g.m_280614_(this.f_96547_, Component.m_237110_("gui.ralsania.wyvern.health",
                Math.round(w.m_21223_()), Math.round(w.m_21233_())), x, y, 0xA02030, false);
        g.m_280614_(this.f_96547_, Component.m_237110_("gui.ralsania.wyvern.speed",
                Math.round(w.statSpeed() * 100)), x, y + 12, 0x404040, false);
        g.m_280614_(this.f_96547_, Component.m_237110_("gui.ralsania.wyvern.accel",
                Math.round(w.statAccel() * 100)), x, y + 24, 0x404040, false);
        g.m_280614_(this.f_96547_, Component.m_237110_("gui.ralsania.wyvern.armor",
                Math.round(w.m_21230_())), x, y + 36, 0x404040, false);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        // Dim the background first and draw the tooltips last so they sit on top.
        this.m_280273_(g);
        super.m_88315_(g, mx, my, partial);
        this.m_280072_(g, mx, my);
        if (this.f_97734_ == this.f_97732_.m_38853_(2)) {
            if (!this.f_97734_.m_6657_()) {
                // Name the empty relic slot in a tooltip.
                g.m_280557_(this.f_96547_,
                        Component.m_237115_(
                                "gui.ralsania.wyvern.relic_slot"), mx, my);
            } else if (this.f_97732_.wyvern != null
                    && !this.f_97732_.wyvern.relicRemovable()) {
                // Shown only when a relic is present that cannot be removed.
                g.m_280557_(this.f_96547_,
                        Component.m_237115_(
                                "gui.ralsania.wyvern.bags_locked"), mx, my + 12);
            }
        }
    }
}
