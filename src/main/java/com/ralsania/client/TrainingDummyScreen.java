/*
 * Draws the dummy's equipment menu from plain fills instead of a texture: a framed panel, a dark
 * preview box and one socket per slot. Empty equipment sockets get outline sprites, the dummy is
 * drawn live in the preview, and labels are drawn on top.
 */
package com.ralsania.client;

import com.ralsania.dummy.TrainingDummyMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;

public class TrainingDummyScreen extends AbstractContainerScreen<TrainingDummyMenu> {

    /** Vanilla-atlas silhouettes for the first six slots when empty, in slot
     *  order (slot 4 has no icon, slot 5 shows the shield outline). */
    private static final ResourceLocation[] EMPTY = {
            InventoryMenu.f_39693_, InventoryMenu.f_39694_, InventoryMenu.f_39695_,
            InventoryMenu.f_39696_, null, InventoryMenu.f_39697_
    };

    public TrainingDummyScreen(TrainingDummyMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // The panel is 176 by 166, and the background uses these as the frame size; the inventory
        // label sits 94 above the bottom, at 72.
        this.f_97726_ = 176;
        this.f_97727_ = 166;
        this.f_97728_ = 80;
        // inventory label sits just above the player inventory
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mouseX, int mouseY) {
        int x = f_97735_, y = f_97736_;
        // dark frame around a light grey panel
        g.m_280509_(x, y, x + f_97726_, y + f_97727_, 0xFF2A2236);
        // Inset by one pixel so a 1px dark border stays around the grey.
        g.m_280509_(x + 1, y + 1, x + f_97726_ - 1, y + f_97727_ - 1, 0xFFC6C6C6);
        // dark backdrop behind the live dummy preview
        g.m_280509_(x + 26, y + 8, x + 76, y + 78, 0xFF000000);
        g.m_280509_(x + 27, y + 9, x + 75, y + 77, 0xFF3B3348);

        // slots as darkgrey sockets
        for (Slot s : this.f_97732_.f_38839_) {
            // Each socket is three overlapping fills. For a slot at 8,8 the dark fill covers
            // 7..25, the white 8..25 and the grey 8..24, so a white line shows only along the
            // right and bottom edges.
            g.m_280509_(x + s.f_40220_ - 1, y + s.f_40221_ - 1,
                    x + s.f_40220_ + 17, y + s.f_40221_ + 17, 0xFF373737);
            g.m_280509_(x + s.f_40220_, y + s.f_40221_,
                    x + s.f_40220_ + 17, y + s.f_40221_ + 17, 0xFFFFFFFF);
            g.m_280509_(x + s.f_40220_, y + s.f_40221_,
                    x + s.f_40220_ + 16, y + s.f_40221_ + 16, 0xFF8B8B8B);
        }
        // silhouettes in the empty equipment sockets (vanilla atlas sprites)
        for (int i = 0; i < 6; i++) {
            // Reads slots 0 to 5 by index, so the menu must list the six equipment slots first, in
            // the order EMPTY expects.
            Slot s = this.f_97732_.f_38839_.get(i);
            if (EMPTY[i] != null && !s.m_6657_()) {
                g.m_280159_(x + s.f_40220_, y + s.f_40221_, 0, 16, 16,
                        this.f_96541_.m_91258_(InventoryMenu.f_39692_).apply(EMPTY[i]));
            }
        }

        if (this.f_97732_.dummy != null) {
            // The offsets from point 51,30 to the mouse make the preview face the cursor, and 28
            // is the draw scale.
            InventoryScreen.m_274545_(g, x + 51, y + 72, 28,
                    x + 51 - mouseX, y + 30 - mouseY, this.f_97732_.dummy);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280614_(this.f_96547_, this.f_96539_, this.f_97728_, this.f_97729_, 0x404040, false);
        // label for the hand slots
        g.m_280614_(this.f_96547_, Component.m_237115_("gui.ralsania.dummy_hands"),
                100, 30, 0x404040, false);
        g.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, 0x404040, false);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // The background goes first, then slots and labels, then the hover tooltip on top.
        m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, pt);
        m_280072_(g, mouseX, mouseY);
    }
}
