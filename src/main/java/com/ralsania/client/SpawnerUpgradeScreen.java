/*
 * Draws the spawner upgrade screen entirely from flat rectangles rather than a texture. It paints
 * a bevelled panel, a violet strip and a well under every menu slot. Each of the four upgrade
 * slots also gets a dimmed ghost item while empty, a caption shrunk to fit above it, and a
 * count-over-maximum label below it. The background pass reads slot positions and stacks from the
 * menu, so the menu's first four slots must be the upgrade slots, in the same order as its KINDS
 * and SLOT_X tables.
 */
package com.ralsania.client;

import com.ralsania.inventory.SpawnerUpgradeMenu;
import com.ralsania.item.SpawnerUpgradeItem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class SpawnerUpgradeScreen extends AbstractContainerScreen<SpawnerUpgradeMenu> {
    public SpawnerUpgradeScreen(SpawnerUpgradeMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // 176 by 166 is the panel size; the second label sits 94 pixels above the bottom, 166 - 94
        // = 72, just below the strip that ends at y 69.
        f_97726_ = 176;
        f_97727_ = 166;
        f_97731_ = f_97727_ - 94;
    }

    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        // The call before super paints beneath the menu and the call after paints over it, so
        // swapping them would cover the slots or hide what is drawn on top.
        m_280273_(gg);
        super.m_88315_(gg, mouseX, mouseY, partialTick);
        m_280072_(gg, mouseX, mouseY);
    }

    /** Tiny pixel-art panel: black frame, lit top/left, shaded bottom/right. */
    private static void panel(GuiGraphics gg, int x, int y, int w, int h) {
        // The layers overlap in order: a black fill, grey inset by one pixel, then two-pixel white
        // strips top and left and dark strips bottom and right, leaving a one-pixel black outline.
        gg.m_280509_(x, y, x + w, y + h, 0xFF000000);
        gg.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, 0xFFC6C6C6);
        gg.m_280509_(x + 1, y + 1, x + w - 2, y + 3, 0xFFFFFFFF); // top highlight
        gg.m_280509_(x + 1, y + 1, x + 3, y + h - 2, 0xFFFFFFFF); // left highlight
        gg.m_280509_(x + 3, y + h - 3, x + w - 1, y + h - 1, 0xFF555555); // bottom
        gg.m_280509_(x + w - 3, y + 3, x + w - 1, y + h - 1, 0xFF555555); // right
    }

    /** 18×18 slot well with a coloured 1px border. */
    private static void slot(GuiGraphics gg, int x, int y, int border) {
        // x,y is the item's top-left corner, so the border spans the 18-pixel well around it; the
        // overlapping fills leave a dark top-left edge and a white bottom-right edge, so the well
        // looks sunken.
        gg.m_280509_(x - 1, y - 1, x + 17, y + 17, border);
        gg.m_280509_(x, y, x + 16, y + 16, 0xFFFFFFFF);
        gg.m_280509_(x, y, x + 15, y + 15, 0xFF373737);
        gg.m_280509_(x + 1, y + 1, x + 15, y + 15, 0xFF8B8B8B);
    }

    @Override
    protected void m_7286_(GuiGraphics gg, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_, y = f_97736_;
        panel(gg, x, y, f_97726_, f_97727_);

        // Control panel strip behind the upgrade slots.
        gg.m_280509_(x + 7, y + 17, x + f_97726_ - 7, y + 69, 0xFF2A1638);
        gg.m_280509_(x + 8, y + 18, x + f_97726_ - 8, y + 68, 0xFF3E2252);

        // Slots: upgrades get a violet border, the player inventory a grey one.
        for (Slot s : f_97732_.f_38839_) {
            // Only the slot's position in the list decides the colour; indexOf rescans the list
            // for each slot.
            boolean upgrade = f_97732_.f_38839_.indexOf(s) < 4;
            slot(gg, x + s.f_40220_, y + s.f_40221_, upgrade ? 0xFFB86BFF : 0xFFC6C6C6);
        }

        // Ghost items, per-kind caption, and a count per upgrade.
        for (int i = 0; i < 4; i++) {
            SpawnerUpgradeItem.Kind kind = SpawnerUpgradeMenu.KINDS[i];
            // Ghost items and labels are placed from the menu's layout tables, not from the slot
            // objects, so those tables must match where the upgrade slots sit.
            int sx = x + SpawnerUpgradeMenu.SLOT_X[i], sy = y + SpawnerUpgradeMenu.SLOT_Y;
            ItemStack in = f_97732_.f_38839_.get(i).m_7993_();

            // Ghost item keeps the slot legible until an upgrade is inserted.
            if (in.m_41619_()) {
                gg.m_280480_(new ItemStack(SpawnerUpgradeMenu.item(kind)), sx, sy);
                // The translucent grey (alpha 0xAA) over the ghost item fades it into the well.
                gg.m_280509_(sx, sy, sx + 16, sy + 16, 0xAA8B8B8B);
            }

            // Caption above the slot (shrunk to fit), count below (gold when full).
            Component name = Component.m_237115_("gui.ralsania.spawner_upgrade_" + kind.id);
            // The scale is capped at 1 and shrinks wide text to 34 pixels; for example, a 51-pixel
            // caption gets sc = 34/51 ≈ 0.67.
            float sc = Math.min(1f, 34f / f_96547_.m_92852_(name));
            gg.m_280168_().m_85836_();
            // The origin moves to the slot's centre, 4 pixels plus one scaled line (9 * sc) above
            // it; drawing at minus half the unscaled width then centres the caption, and the pop
            // keeps the scale from leaking into the next kind.
            gg.m_280168_().m_252880_(sx + 8, sy - 4 - 9 * sc, 0);
            gg.m_280168_().m_85841_(sc, sc, 1f);
            gg.m_280614_(f_96547_, name, -f_96547_.m_92852_(name) / 2, 0, 0xFFE8D2FF, false);
            gg.m_280168_().m_85849_();

            // The count is the stack size: 3 with max 5 shows "3/5" in lavender, a full stack
            // turns gold, and an empty slot shows "0/5".
            String lvl = in.m_41613_() + "/" + kind.max;
            gg.m_280056_(f_96547_, lvl, sx + 8 - f_96547_.m_92895_(lvl) / 2, sy + 21,
                    in.m_41613_() >= kind.max ? 0xFFFFD84A : 0xFFB8A0D8, false);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics gg, int mouseX, int mouseY) {
        gg.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0xFF404040, false);
        gg.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0xFF404040, false);
    }
}
