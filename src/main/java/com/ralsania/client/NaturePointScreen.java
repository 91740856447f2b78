/*
 * Shows a centered panel for one nature point block and configures it. On every frame it reads the
 * current network name, owner, member count and stored energy from the client-side block entity at
 * a fixed position. Three edit boxes take a network name, an owner name and a password. The save
 * button sends all three with the position to the server in one message and closes the screen.
 * Nothing is applied locally, so the panel only shows new values once the block entity itself
 * changes.
 */
package com.ralsania.client;

import com.ralsania.nature.NaturePointBlockEntity;
import com.ralsania.nature.NaturePointNetworks;
import com.ralsania.network.ModNetwork;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** GUI do Ponto da Natureza: nome + nome do dono + senha de convite. */
public class NaturePointScreen extends Screen {

    /**
     * Panel size in pixels; init and render center it with the same formula, so the widgets and
     * the drawn labels line up.
     */
    private static final int W = 230, H = 176;

    private final BlockPos pos;
    private EditBox name;
    private EditBox owner;
    private EditBox password;

    private NaturePointScreen(BlockPos pos) {
        super(Component.m_237115_("block.ralsania.nature_point"));
        this.pos = pos;
    }

    public static void open(BlockPos pos) {
        Minecraft.m_91087_().m_91152_(new NaturePointScreen(pos));
    }

    /**
     * Looked up again on each call instead of cached, so a missing level or a block that is no
     * longer a nature point yields null; callers then fall back to empty text or skip the status
     * lines.
     */
    private NaturePointBlockEntity be() {
        ClientLevel lvl = Minecraft.m_91087_().f_91073_;
        return lvl != null && lvl.m_7702_(pos) instanceof NaturePointBlockEntity p ? p : null;
    }

    @Override
    protected void m_7856_() {
        // Centered left edge plus a 10 px margin; the fields are W - 20 wide, which leaves 10 px
        // on each side.
        int x = (f_96543_ - W) / 2 + 10, y = (f_96544_ - H) / 2;
        NaturePointBlockEntity be = be();

        name = new EditBox(f_96547_, x, y + 62, W - 20, 16, Component.m_237115_("gui.ralsania.nature_point.name"));
        name.m_94199_(NaturePointNetworks.MAX_NAME);
        name.m_94144_(be == null ? "" : be.netName());

        // Dono: nome de outro jogador; fica vazio quando o dono é você.
        owner = new EditBox(f_96547_, x, y + 94, W - 20, 16, Component.m_237115_("gui.ralsania.nature_point.owner"));
        owner.m_94199_(16);
        // Local player name, or empty when there is no local player; compared case-insensitively
        // below, so an owner that matches yourself leaves the box blank.
        String mine = Minecraft.m_91087_().f_91074_ == null ? "" :
                Minecraft.m_91087_().f_91074_.m_36316_().getName();
        owner.m_94144_(be == null || be.netOwnerName().equalsIgnoreCase(mine) ? "" : be.netOwnerName());

        password = new EditBox(f_96547_, x, y + 126, W - 20, 16, Component.m_237115_("gui.ralsania.nature_point.password"));
        password.m_94199_(32);
        // Display only: each typed character is drawn as one asterisk, while the box keeps the
        // real text that gets sent.
        password.m_94149_((s, i) -> FormattedCharSequence
                .m_13714_("*".repeat(s.length()), Style.f_131099_));

        m_142416_(name);
        m_142416_(owner);
        m_142416_(password);
        // The click handler reads the three boxes at press time, so their current text is what the
        // server receives, and the screen closes right after sending.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.ralsania.nature_point.save"), b -> {
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.NaturePointConfig(
                    pos, owner.m_94155_(), name.m_94155_(), password.m_94155_()));
            m_7379_();
        }).m_252987_(x, y + H - 26, W - 20, 18).m_253136_());
        m_264313_(name);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        m_280273_(g);
        int x0 = (f_96543_ - W) / 2, y0 = (f_96544_ - H) / 2;
        g.m_280509_(x0, y0, x0 + W, y0 + H, 0xEE10241A);
        g.m_280509_(x0, y0, x0 + W, y0 + 1, 0xFF5AFF8C);
        g.m_280509_(x0, y0 + H - 1, x0 + W, y0 + H, 0xFF5AFF8C);

        int x = x0 + 10;
        g.m_280614_(f_96547_, f_96539_, x, y0 + 8, 0xFF8CFFB0, false);

        NaturePointBlockEntity be = be();
        if (be != null) {
            // Groups thousands with commas under Locale.ROOT, then swaps them for dots, e.g.
            // 1234567 becomes "1.234.567"; the capacity below gets the same treatment.
            String en = String.format(Locale.ROOT, "%,d", be.energy()).replace(',', '.');
            g.m_280614_(f_96547_, Component.m_237110_("gui.ralsania.nature_point.energy",
                    en, String.format(Locale.ROOT, "%,d", NaturePointBlockEntity.CAPACITY).replace(',', '.')),
                    x, y0 + 22, 0xFFD0F0D8, false);
            // An empty network name means the point is in no network; otherwise the name, owner
            // and member count fill the translation.
            Component net = be.netName().isEmpty()
                    ? Component.m_237115_("gui.ralsania.nature_point.none")
                    : Component.m_237110_("gui.ralsania.nature_point.current",
                            be.netName(), be.netOwnerName(), be.members());
            g.m_280614_(f_96547_, net, x, y0 + 36, 0xFFFFE08A, false);
        }
        // Each label sits 10 px above its box; the boxes start at y + 62, 94 and 126 in init.
        g.m_280614_(f_96547_, Component.m_237115_("gui.ralsania.nature_point.name"), x, y0 + 52, 0xFFB0C8B8, false);
        g.m_280614_(f_96547_, Component.m_237115_("gui.ralsania.nature_point.owner"), x, y0 + 84, 0xFFB0C8B8, false);
        g.m_280614_(f_96547_, Component.m_237115_("gui.ralsania.nature_point.password"), x, y0 + 116, 0xFFB0C8B8, false);

        // Called last so the widgets draw over the panel fill.
        super.m_88315_(g, mouseX, mouseY, partial);
    }

    @Override
    public boolean m_7043_() { return false; }
}
