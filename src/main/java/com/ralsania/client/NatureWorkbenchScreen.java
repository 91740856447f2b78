/*
 * Draws the infuser's container screen from one texture: the 176x166 background, then a progress
 * arrow and a flame cut from the sprite area at u = 176, plus an energy bar with a hover tooltip.
 * Every live value comes from the menu (progress, burn, lit flag, energy, nature). The status text
 * on the inventory-label row reports whether enough energy is stored for one tick of work,
 * together with a speed multiplier.
 */
package com.ralsania.client;

import com.ralsania.block.NatureWorkbenchBlockEntity;
import com.ralsania.inventory.NatureWorkbenchMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/** GUI do Infusor da Natureza — flecha de progresso com textura + barra de energia. */
public class NatureWorkbenchScreen extends AbstractContainerScreen<NatureWorkbenchMenu> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("ralsania", "textures/gui/nature_infuser.png");

    private static final int ARROW_X = 76, ARROW_Y = 39, ARROW_W = 24, ARROW_H = 11;

    public NatureWorkbenchScreen(NatureWorkbenchMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = 176;
        this.f_97727_ = 166;
        this.f_97728_ = 8;
        this.f_97729_ = 7;
        // 166 - 94 + 2 = 74, the row shared by the inventory label and the right-aligned status
        // text.
        this.f_97731_ = f_97727_ - 94 + 2;
    }


    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Tooltips are drawn after everything else so the slots and the bar never cover them.
        m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        m_280072_(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_, y = f_97736_;
        g.m_280218_(TEXTURE, x, y, 0, 0, f_97726_, f_97727_);

        // Progresso — seta direita
        int fill = (int) (ARROW_W * f_97732_.getProgress());
        // Width is truncated, e.g. progress 0.5 gives 12 of 24 px; a zero width skips the blit
        // entirely.
        if (fill > 0) g.m_280218_(TEXTURE, x + ARROW_X, y + ARROW_Y, 176, 0, fill, ARROW_H);

        // Barra de energia
        EnergyBar.draw(g, x + 152, y + 18, 12, 54, f_97732_.getEnergy());

        // Chama da fornalha (cresce a partir da base)
        if (f_97732_.isLit()) {
            // Height scales with burn and is at least 1 px while lit, e.g. burn 0.5 gives 7.
            // Screen y and texture v both subtract h, so the bottom edge stays at y + 52 and v =
            // 30 and the flame shrinks from the top.
            int h = Math.max(1, (int) (14 * f_97732_.getBurn()));
            g.m_280218_(TEXTURE, x + 45, y + 38 + 14 - h, 176, 30 - h, 14, h);
        }
    }

    @Override
    protected void m_280072_(GuiGraphics g, int mx, int my) {
        super.m_280072_(g, mx, my);
        // Same rectangle as the bar drawn in the background layer; the two must change together or
        // the tooltip drifts off the bar.
        if (EnergyBar.hovered(mx, my, f_97735_ + 152, f_97736_ + 18, 12, 54)) {
            g.m_280557_(f_96547_, Component.m_237110_("gui.ralsania.energy",
                    f_97732_.getEnergyValue(), NatureWorkbenchBlockEntity.ENERGY_MAX),
                    mx, my);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0xFF2B3A1E, false);
        g.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0xFF2B3A1E, false);

        // True when stored energy covers at least one tick of consumption; it picks the message
        // and the green or red color.
        boolean ok = f_97732_.getEnergyValue() >= NatureWorkbenchBlockEntity.ENERGY_PER_TICK;
        String s = Component.m_237110_(
                ok ? "gui.ralsania.nature_ok" : "gui.ralsania.infuser_no_energy",
                String.format("%.2f", 1.0f + NatureWorkbenchBlockEntity
                        .speedFor(f_97732_.getNature()))).getString();
        // Right-aligned, so the string ends 8 px from the panel's right edge whatever its length.
        g.m_280056_(f_96547_, s, f_97726_ - 8 - f_96547_.m_92895_(s), f_97731_,
                ok ? 0xFF1F5E1A : 0xFF8A2020, false);
    }
}
