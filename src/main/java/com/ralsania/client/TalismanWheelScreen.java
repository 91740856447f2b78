/*
 * Shows a radial picker with the talisman's slots placed in a ring around the screen centre. It
 * maps the mouse to a slot by angle, and nothing is selected inside a central dead zone. A click,
 * or pressing the wheel key again, sends the selected non-empty slot index to the server and
 * always closes the screen. The hovered slot is recomputed on each frame and on each click.
 */
package com.ralsania.client;

import com.ralsania.item.BlockTalismanItem;
import com.ralsania.network.ModNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class TalismanWheelScreen extends Screen {

    private static final int RADIUS = 62;
    private static final int SLOT = 24;
    /** Dead zone around the centre, within which nothing is selected. */
    private static final int DEAD_ZONE = 18;

    private final NonNullList<ItemStack> blocks;
    private int hovered = -1;

    public TalismanWheelScreen(NonNullList<ItemStack> blocks) {
        super(Component.m_237115_("item.ralsania.block_talisman"));
        this.blocks = blocks;
    }

    /** Slot index 0..8; slot 0 sits at the top, running clockwise. */
    private double angleOf(int i) {
        // Slot i lies i/SIZE of a turn past straight up; screen y grows downward, so rising angles
        // run clockwise.
        return -Math.PI / 2.0 + i * (Math.PI * 2.0 / BlockTalismanItem.SIZE);
    }

    private int slotAt(double mouseX, double mouseY) {
        double dx = mouseX - f_96543_ / 2.0;
        double dy = mouseY - f_96544_ / 2.0;
        // Compares squared distances, so no square root is needed: anything closer than 18 px
        // yields -1.
        if (dx * dx + dy * dy < DEAD_ZONE * DEAD_ZONE) return -1;
        // atan2 puts zero at the right; adding a quarter turn puts zero at the top, matching
        // angleOf.
        double angle = Math.atan2(dy, dx) + Math.PI / 2.0;
        double step = Math.PI * 2.0 / BlockTalismanItem.SIZE;
        // Adding half a step rounds to the nearest slot centre; with a 40° step, a point 25° past
        // the top gives floor(45/40) = 1.
        int i = (int) Math.floor((angle + step / 2.0) / step);
        // Wraps negative indices from the left half, and an index equal to SIZE just before the
        // top, back into 0..SIZE-1.
        return Math.floorMod(i, BlockTalismanItem.SIZE);
    }

    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        gg.m_280509_(0, 0, f_96543_, f_96544_, 0x66000000);
        int cx = f_96543_ / 2;
        int cy = f_96544_ / 2;

        // Stored so that a key press picks the slot highlighted on the last frame.
        hovered = slotAt(mouseX, mouseY);

        // Faint guide ring, so that the distances stay recognisable.
        for (int i = 0; i < 64; i++) {
            double a = i * Math.PI * 2.0 / 64.0;
            int x = cx + (int) (Math.cos(a) * RADIUS);
            int y = cy + (int) (Math.sin(a) * RADIUS);
            gg.m_280509_(x - 1, y - 1, x + 1, y + 1, 0x557FE6FF);
        }

        // Slots as item thumbnails + frame.
        for (int i = 0; i < BlockTalismanItem.SIZE; i++) {
            // Subtracting half of SLOT centres the 24 px box on its point of the ring.
            int x = cx + (int) Math.round(Math.cos(angleOf(i)) * RADIUS) - SLOT / 2;
            int y = cy + (int) Math.round(Math.sin(angleOf(i)) * RADIUS) - SLOT / 2;
            boolean on = i == hovered;
            ItemStack stack = blocks.get(i);
            gg.m_280509_(x - 1, y - 1, x + SLOT + 1, y + SLOT + 1, on ? 0xFFFFD23A : 0xFF1B2130);
            gg.m_280509_(x, y, x + SLOT, y + SLOT,
                    stack.m_41619_() ? 0xCC20263A : (on ? 0xEE3A5A8A : 0xEE2A3550));
            if (!stack.m_41619_()) {
                // The 4 px inset centres the 16 px item in the 24 px box.
                gg.m_280480_(stack, x + 4, y + 4);
            }
        }

        ItemStack hover = hovered >= 0 ? blocks.get(hovered) : ItemStack.f_41583_;
        Component label = hover.m_41619_()
                ? Component.m_237115_("gui.ralsania.talisman_pick")
                : hover.m_41786_();
        gg.m_280653_(f_96547_, label, cx, cy - 4, 0xFFFFFF);

        super.m_88315_(gg, mouseX, mouseY, partialTick);
    }

    private void choose() {
        // Dead-zone or empty picks send nothing, but the screen still closes.
        if (hovered >= 0 && !blocks.get(hovered).m_41619_()) {
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.SelectTalismanBlock(hovered));
        }
        m_7379_();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Recomputed from the click position, not taken from the last frame.
        hovered = slotAt(mouseX, mouseY);
        choose();
        return true;
    }

    /** Pressing the wheel key again picks the hovered slot. */
    @Override
    public boolean m_7920_(int keyCode, int scanCode, int modifiers) {
        if (TalismanClient.KEY.m_90832_(keyCode, scanCode)) {
            choose();
            return true;
        }
        return super.m_7920_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        // Keeps the game running while the wheel is open.
        return false;
    }
}
