/*
 * Shows a modal dialog that offers a fight with one goblin king, identified by his entity id. The
 * static open call makes it the current screen. Init places the accept and cancel buttons. Render
 * draws the framed panel, a header with a greatsword icon and the title, the king's model if his
 * entity can still be found in the client world, and the wrapped challenge text. Accept sends a
 * KingChallenge packet with the same id and closes the dialog, while cancel only closes it.
 */
package com.ralsania.client;

import com.ralsania.goblin.GoblinKingEntity;
import com.ralsania.goblin.ModGoblins;
import com.ralsania.network.ModNetwork;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Challenge dialog for the goblin king: his portrait in the left column, the challenge text and
 * the accept/cancel buttons on the right. Accepting sends {@link ModNetwork.KingChallenge}.
 */
public class KingChallengeScreen extends Screen {
    private static final int W = 260;
    private static final int H = 170;

    /**
     * Entity id of the king. It is looked up again every frame for the portrait and sent back
     * unchanged on accept.
     */
    private final int kingId;

    public KingChallengeScreen(int kingId) {
        super(Component.m_237115_("gui.ralsania.king_challenge"));
        this.kingId = kingId;
    }

    public static void open(int kingId) {
        Minecraft.m_91087_().m_91152_(new KingChallengeScreen(kingId));
    }

    private GoblinKingEntity king() {
        // Resolved afresh on each call, so a king who has despawned or left the client world
        // yields null and the portrait is skipped.
        return f_96541_ != null && f_96541_.f_91073_ != null
                && f_96541_.f_91073_.m_6815_(kingId) instanceof GoblinKingEntity k ? k : null;
    }

    @Override
    protected void m_7856_() {
        // Centres the panel, so on a 480-wide screen l = (480 - 260) / 2 = 110. Both buttons sit
        // 28 px above the panel bottom, to the right of the portrait column.
        int l = (f_96543_ - W) / 2, t = (f_96544_ - H) / 2;
        m_142416_(Button.m_253074_(Component.m_237115_("gui.ralsania.king_challenge_accept")
                .m_130940_(ChatFormatting.GOLD), b -> {
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.KingChallenge(kingId));
            m_7379_();
        }).m_252987_(l + 92, t + H - 28, 76, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.ralsania.king_challenge_cancel"),
                b -> m_7379_()).m_252987_(l + 174, t + H - 28, 76, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float pt) {
        m_280273_(g);
        int l = (f_96543_ - W) / 2, t = (f_96544_ - H) / 2;
        // A gold rectangle 2 px larger on every side is filled first and the dark body is drawn
        // over it, leaving a 2 px border. A 22 px gradient header strip follows.
        g.m_280509_(l - 2, t - 2, l + W + 2, t + H + 2, 0xFF8A6A1A);
        g.m_280509_(l, t, l + W, t + H, 0xF0141008);
        g.m_280024_(l, t, l + W, t + 22, 0xFF5A4A14, 0xFF241C08);
        g.m_280480_(new ItemStack(ModGoblins.GOBLIN_GREATSWORD.get()), l + 5, t + 3);
        g.m_280430_(f_96547_, f_96539_.m_6881_().m_130940_(ChatFormatting.BOLD), l + 25, t + 7, 0xFFFFE070);

        GoblinKingEntity k = king();
        if (k != null) {
            // The king's portrait in the left column, following the mouse.
            int pw = 76;
            g.m_280509_(l + 8, t + 28, l + 8 + pw, t + H - 8, 0xFF1E1A0C);
            // The model is centred in the 76 px column with its feet 16 px above the panel bottom,
            // at size 26. Its look offsets are measured from that centre and from a point 60 px
            // below the panel top.
            InventoryScreen.m_274545_(g,
                    l + 8 + pw / 2, t + H - 16, 26, l + 8 + pw / 2 - mouseX, t + 60 - mouseY, k);
        }

        // Flavour text clear of the portrait so it never sits on the model.
        g.m_280554_(f_96547_, Component.m_237115_("gui.ralsania.king_challenge_text"),
                l + 92, t + 30, W - 100, 0xFFE8D8A8);
        // Called last so the buttons are drawn over the panel and the text.
        super.m_88315_(g, mouseX, mouseY, pt);
    }

    @Override
    public boolean m_7043_() {
        // Returning false marks this screen as one that does not pause the game.
        return false;
    }
}
