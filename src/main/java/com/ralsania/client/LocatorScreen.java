/*
 * Lets the player search the target ids of one locator mode and choose one to send to the server.
 * The constructor turns each id into an Entry with a display name and namespace and sorts them
 * once. The search box's responder rebuilds the shown list from all whenever the text changes, and
 * scroll is reset with it. Drawing, scrolling and clicking all use the same panel geometry
 * (centred left edge from boxW, top 52, rows() rows of ROW pixels), so a change to it must be made
 * in all three places. A click or Enter sends the mode and the raw id, then closes the screen.
 */
package com.ralsania.client;

import com.ralsania.network.ModNetwork;
import com.ralsania.ritual.LocatorCompass;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Searchable picker for a {@link LocatorCompass} catalogue. Picking an entry
 * sends {@link ModNetwork.LocateTarget} to the server. Filtering is plain
 * substring matching over the lowercase display name plus the raw id.
 */
public class LocatorScreen extends Screen {
    private static final int ROW = 12;
    /**
     * Mode string shared by the title key, the display-name lookup and the packet sent on pick.
     */
    private final String mode;
    private final List<Entry> all = new ArrayList<>();
    private final List<Entry> shown = new ArrayList<>();
    private EditBox search;
    private int scroll;

    private record Entry(String id, String name, String ns) {}

    public static void open(String mode, List<String> ids) {
        Minecraft.m_91087_().m_91152_(new LocatorScreen(mode, ids));
    }

    private LocatorScreen(String mode, List<String> ids) {
        super(Component.m_237115_("item.ralsania.locator_compass." + mode));
        this.mode = mode;
        for (String id : ids) {
            // Namespace is the text before the first colon, and an id without a colon counts as
            // "minecraft": "ralsania:tower" gives "ralsania", "village" gives "minecraft".
            String ns = id.contains(":") ? id.substring(0, id.indexOf(':')) : "minecraft";
            all.add(new Entry(id, LocatorCompass.displayName(mode, id).getString(), ns));
        }
        // Sorted only once, by display name and ignoring case; refilter keeps this order because
        // it walks all in sequence.
        all.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
    }

    /**
     * At most 260 wide, but narrower on small screens so that 10 px stays free on each side.
     */
    private int boxW() { return Math.min(260, f_96543_ - 20); }
    /**
     * Rows fill the height minus 80 px of header and footer, never fewer than 3; a height of 240
     * gives (240 - 80) / 12 = 13 rows.
     */
    private int rows() { return Math.max(3, (f_96544_ - 80) / ROW); }

    @Override
    protected void m_7856_() {
        // Setup can run again on an existing screen, so the typed query is carried into the new
        // box; on the first run search is still null and the query starts empty.
        String old = search == null ? "" : search.m_94155_();
        search = new EditBox(f_96547_, (f_96543_ - boxW()) / 2, 30, boxW(), 16,
                Component.m_237115_("gui.ralsania.locator_search"));
        search.m_94144_(old);
        search.m_94151_(s -> refilter());
        m_142416_(search);
        m_264313_(search);
        // Called directly so shown is filled even if setting the value above did not reach the
        // responder attached after it.
        refilter();
    }

    private void refilter() {
        // The query is lowercased and trimmed and display names are lowercased, but the id is
        // matched as stored.
        String q = search.m_94155_().toLowerCase(Locale.ROOT).trim();
        shown.clear();
        for (Entry e : all) {
            if (q.isEmpty() || e.name.toLowerCase(Locale.ROOT).contains(q) || e.id.contains(q)) shown.add(e);
        }
        // Back to the top so an old offset cannot point past the end of a shorter list.
        scroll = 0;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        int x = (f_96543_ - boxW()) / 2;
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 12, 0xE0B0FF);

        int top = 52;
        g.m_280509_(x - 2, top - 2, x + boxW() + 2, top + rows() * ROW + 2, 0xC0100818);
        // Stops at whichever runs out first, the visible rows or the remaining matches.
        for (int i = 0; i < rows() && i + scroll < shown.size(); i++) {
            Entry e = shown.get(i + scroll);
            int y = top + i * ROW;
            boolean hover = mouseX >= x && mouseX < x + boxW() && mouseY >= y && mouseY < y + ROW;
            if (hover) g.m_280509_(x, y, x + boxW(), y + ROW, 0x80A050E0);
            g.m_280488_(f_96547_, e.name, x + 3, y + 2, hover ? 0xFFFFFF : 0xD8C8F0);
            String ns = e.ns;
            // Namespace is right-aligned in the row, grey for "minecraft" and blue for any other.
            g.m_280488_(f_96547_, ns, x + boxW() - 3 - f_96547_.m_92895_(ns), y + 2,
                    e.ns.equals("minecraft") ? 0x7A7A8A : 0x60C0FF);
        }
        if (shown.isEmpty()) {
            g.m_280653_(f_96547_, Component.m_237115_("gui.ralsania.locator_empty"),
                    f_96543_ / 2, top + 6, 0xA08080);
        }
        g.m_280137_(f_96547_, shown.size() + " / " + all.size(), f_96543_ / 2,
                top + rows() * ROW + 6, 0x8070A0);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Each notch moves three rows against the sign of delta, clamped to 0..shown.size() -
        // rows(); with 20 shown and 13 rows the limit is 7, so scroll 6 moved by a negative delta
        // goes to 9 and is clamped to 7.
        scroll = Math.max(0, Math.min(Math.max(0, shown.size() - rows()), scroll - (int) Math.signum(delta) * 3));
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int x = (f_96543_ - boxW()) / 2, top = 52;
        // Only button 0 inside the list panel can pick; other clicks go to the superclass.
        if (button == 0 && mouseX >= x && mouseX < x + boxW() && mouseY >= top && mouseY < top + rows() * ROW) {
            // Row under the cursor plus the scroll offset; rows past the end of the list fall
            // through to the superclass.
            int i = (int) ((mouseY - top) / ROW) + scroll;
            if (i < shown.size()) {
                pick(shown.get(i));
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Enter (257) or keypad Enter (335) picks the top-most result.
        if ((key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) && !shown.isEmpty()) {
            // Takes shown.get(0), the first match whatever the scroll position.
            pick(shown.get(0));
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    private void pick(Entry e) {
        // Sends the raw id rather than the display name, together with this screen's mode.
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.LocateTarget(mode, e.id));
        m_7379_();
    }

    @Override
    public boolean m_7043_() { return false; }
}
