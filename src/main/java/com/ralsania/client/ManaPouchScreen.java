/*
 * Draws the mana pouch's container screen from plain fills instead of a texture. The screen has a
 * bevelled panel, a purple well behind the orb slots, framed slots, and a stored/capacity total.
 * The first `size()` slots of the menu count as orb slots, and the remaining slots get neutral
 * frames. The constructor fixes the panel at 176×166, and the background pass then lays out
 * everything relative to the panel's top-left corner.
 */
package com.ralsania.client;

import com.ralsania.inventory.ManaPouchMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class ManaPouchScreen extends AbstractContainerScreen<ManaPouchMenu> {

    public ManaPouchScreen(ManaPouchMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = 176;
        this.f_97727_ = 166;
        // 166 - 94 = 72 puts the inventory label just above the player inventory rows.
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        m_280273_(gg);
        super.m_88315_(gg, mouseX, mouseY, partialTick);
        m_280072_(gg, mouseX, mouseY);
    }

    /** A beveled panel drawn from plain fills. */
    private static void panel(GuiGraphics gg, int x, int y, int w, int h) {
        // Order matters because later fills overwrite earlier ones: the black outline, then the
        // grey face, then the 2px white top and left highlights, then the 2px grey bottom and
        // right shadows.
        gg.m_280509_(x, y, x + w, y + h, 0xFF000000);
        gg.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, 0xFFC6C6C6);
        gg.m_280509_(x + 1, y + 1, x + w - 2, y + 3, 0xFFFFFFFF);
        gg.m_280509_(x + 1, y + 1, x + 3, y + h - 2, 0xFFFFFFFF);
        gg.m_280509_(x + 3, y + h - 3, x + w - 1, y + h - 1, 0xFF555555);
        gg.m_280509_(x + w - 3, y + 3, x + w - 1, y + h - 1, 0xFF555555);
    }

    private static void slot(GuiGraphics gg, int x, int y, int border) {
        gg.m_280509_(x - 1, y - 1, x + 17, y + 17, border);
        // Each fill overwrites part of the last, inside the 1px border: a dark top-left edge, a
        // white bottom-right edge and a grey face.
        gg.m_280509_(x, y, x + 16, y + 16, 0xFFFFFFFF);
        gg.m_280509_(x, y, x + 15, y + 15, 0xFF373737);
        gg.m_280509_(x + 1, y + 1, x + 15, y + 15, 0xFF8B8B8B);
    }

    @Override
    protected void m_7286_(GuiGraphics gg, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_, y = f_97736_;
        panel(gg, x, y, f_97726_, f_97727_);

        // Recessed well behind the orb slots.
        int half = f_97732_.size() * 27 / 2 + 8;
        // The width scales with orb-slot count using integer division. For example, 3 orb slots
        // give 3*27/2 = 40, plus 8 = 48, so the well spans x+40 to x+136 around the panel's centre
        // column 88.
        gg.m_280509_(x + 88 - half, y + 17, x + 88 + half, y + 62, 0xFF2A1638);
        gg.m_280509_(x + 89 - half, y + 18, x + 87 + half, y + 61, 0xFF4A2A66);

        // Dotted lines along the well's top and bottom edges.
        for (int i = x + 91 - half; i < x + 85 + half; i += 4) {
            // Dashes are 2px wide every 4px, inset 3px from each end of the well.
            gg.m_280509_(i, y + 20, i + 2, y + 21, 0xFFB88CFF);
            gg.m_280509_(i, y + 58, i + 2, y + 59, 0xFFB88CFF);
        }

        int mana = 0;
        for (net.minecraft.world.inventory.Slot s : f_97732_.f_38839_) {
            // Slots below `size()` in the menu's list are orb slots and get a purple border; the
            // others get a grey border.
            boolean orb = f_97732_.f_38839_.indexOf(s) < f_97732_.size();
            slot(gg, x + s.f_40220_, y + s.f_40221_, orb ? 0xFFB86BFF : 0xFFC6C6C6);
            // The orb is drawn and then washed with translucent grey, and `continue` skips the
            // mana sum for the slot.
            if (orb && s.m_7993_().m_41619_()) { // a ghost orb marks an empty orb slot
                gg.m_280480_(new net.minecraft.world.item.ItemStack(
                        com.ralsania.registry.ModItems.STABLE_MANA_ORB.get()), x + s.f_40220_, y + s.f_40221_);
                gg.m_280509_(x + s.f_40220_, y + s.f_40221_, x + s.f_40220_ + 16, y + s.f_40221_ + 16, 0xAA8B8B8B);
                continue;
            }
            // Only orb slots contribute to the total.
            if (orb) mana += com.ralsania.item.CondensedManaOrbItem.stored(s.m_7993_());
        }

        // Stored mana over capacity (10 per orb slot).
        String txt = mana + " / " + (f_97732_.size() * 10);
        // The text is centred on column 88 by subtracting half its width, and y+49 keeps it inside
        // the well (y+17 to y+62).
        gg.m_280056_(f_96547_, txt, x + 88 - f_96547_.m_92895_(txt) / 2, y + 49, 0xFFE8D2FF, false);
    }

    @Override
    protected void m_280003_(GuiGraphics gg, int mouseX, int mouseY) {
        // The title and inventory labels are drawn at their label positions in dark grey without
        // shadow.
        gg.m_280614_(f_96547_, this.f_96539_, this.f_97728_, this.f_97729_, 0xFF404040, false);
        gg.m_280614_(f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, 0xFF404040, false);
    }
}
