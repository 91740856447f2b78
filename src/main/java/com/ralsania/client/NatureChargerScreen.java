/*
 * Container screen for the nature charger. It draws the background texture, a lit overlay while
 * nature is above zero, and an energy bar. It also shows the generation rate, or a low-nature
 * message, right-aligned on the inventory label row, and shows an energy tooltip while the bar is
 * hovered.
 */
package com.ralsania.client;

import com.ralsania.block.NatureChargerBlockEntity;
import com.ralsania.block.NatureWorkbenchBlockEntity;
import com.ralsania.inventory.NatureChargerMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class NatureChargerScreen extends AbstractContainerScreen<NatureChargerMenu>
{
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("ralsania", "textures/gui/nature_charger.png");

    public NatureChargerScreen(NatureChargerMenu menu, Inventory inventory, Component title)
    {
        super(menu, inventory, title);
        this.f_97726_ = 176;
        this.f_97727_ = 166;
        this.f_97728_ = 8;
        this.f_97729_ = 7;
        // The inventory label sits at 166 − 94 + 2 = 74 px from the panel top, and the rate text
        // reuses this row.
        this.f_97731_ = f_97727_ - 94 + 2;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick)
    {
        m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // Slot tooltips are drawn before the energy tooltip. Because the two areas do not overlap,
        // only one of them appears at a time.
        m_280072_(g, mouseX, mouseY);
        // This hover box must match the rectangle drawn at x + 152, y + 18, 12 × 54 in the
        // background pass.
        if (EnergyBar.hovered(mouseX, mouseY, f_97735_ + 152, f_97736_ + 18, 12, 54))
            g.m_280557_(f_96547_, Component.m_237110_("gui.ralsania.energy",
                    f_97732_.getEnergyValue(), NatureChargerBlockEntity.ENERGY_MAX), mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY)
    {
        int x = f_97735_;
        int y = f_97736_;
        g.m_280218_(TEXTURE, x, y, 0, 0, f_97726_, f_97727_);

        // Lit overlay while nature is available.
        if (f_97732_.getNature() > 0) g.m_280218_(TEXTURE, x + 72, y + 24, 176, 32, 32, 32);

        EnergyBar.draw(g, x + 152, y + 18, 12, 54, this.f_97732_.getEnergy());
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY)
    {
        g.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0xFF2B3A1E, false);
        g.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0xFF2B3A1E, false);

        int nature = f_97732_.getNature();
        // A positive nature value shows the speed with two decimals and the generation for that
        // value. Zero or less shows the low-nature message.
        String text = nature > 0
                ? Component.m_237110_("gui.ralsania.charger_rate",
                String.format("%.2f", NatureWorkbenchBlockEntity.speedFor(nature)),
                NatureChargerBlockEntity.generationFor(nature)).getString()
                : Component.m_237115_("gui.ralsania.nature_low").getString();
        // Right-aligned 8 px from the panel's right edge. Its colour switches between two
        // constants depending on whether nature is available.
        g.m_280056_(f_96547_, text, f_97726_ - 8 - f_96547_.m_92895_(text), f_97731_,
                nature > 0 ? 0xFF1F5E1A : 0xFF8A2020, false);
    }
}
