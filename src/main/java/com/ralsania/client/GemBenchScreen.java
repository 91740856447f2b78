/*
 * Draws the jewellers' bench container screen: the background texture, a plate behind each of menu
 * slots 1 to 5 that is lit for each socket the shown item has, and a wrapped hint that gives the
 * socket count or asks for an item.
 */
package com.ralsania.client;

import com.ralsania.gem.GemBenchMenu;
import com.ralsania.gem.ModGems;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** Minimal Jewelers' Bench screen: title, slot-plate art, socket-count hint. */
public class GemBenchScreen extends AbstractContainerScreen<GemBenchMenu> {

    public GemBenchScreen(GemBenchMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // 176 by 166 is the panel size blitted from the texture; the inventory label sits 94
        // pixels above the panel's bottom, at y 72.
        this.f_97726_ = 176;
        this.f_97727_ = 166;
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Background dimming first, then the panel and slots, then tooltips on top.
        m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        m_280072_(g, mouseX, mouseY);
    }

    private static final ResourceLocation TEX =
            new ResourceLocation("ralsania", "textures/gui/gem_bench.png");

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mx, int my) {
        int x = this.f_97735_;
        int y = this.f_97736_;
        g.m_280218_(TEX, x, y, 0, 0, f_97726_, f_97727_);
        // Socket count of the item the menu shows; zero switches the hint to the put-item message.
        int imbued = ModGems.sockets(f_97732_.shownItem());
        // gem slot plates (slots 1..5), lit for each available socket
        for (int i = 1; i <= 5 && i < f_97732_.f_38839_.size(); i++) {
            Slot s = f_97732_.f_38839_.get(i);
            int sx = x + s.f_40220_ - 3;
            int sy = y + s.f_40221_ - 3;
            // Each 22-pixel plate is drawn 3 pixels up and left of its slot, from u 176 and v 0
            // when lit or v 22 when dark; with two sockets, slots 1 and 2 are lit and 3 to 5 dark.
            g.m_280218_(TEX, sx, sy, 176, i - 1 < imbued ? 0 : 22, 22, 22);
        }
        String msg = imbued > 0
                ? Component.m_237110_("gui.ralsania.gem_sockets", imbued).getString()
                : Component.m_237115_("gui.ralsania.gem_put_item").getString();
        // Lines wrap at 148 pixels, start at x 14 and step 9 pixels down, beginning 5 pixels lower
        // when a socket count is shown.
        int ty = y + (imbued > 0 ? 55 : 50);
        for (FormattedCharSequence line : this.f_96547_.m_92923_(Component.m_237113_(msg), 148)) {
            g.m_280649_(this.f_96547_, line, x + 14, ty, 0xFFF0D8A0, true);
            ty += 9;
        }
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        // The title is drawn one pixel above its usual label position, in gold with a shadow.
        g.m_280614_(this.f_96547_, this.f_96539_, this.f_97728_, this.f_97729_ - 1, 0xFFF0C040, true);
        g.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, 0xFF404040, false);
    }
}
