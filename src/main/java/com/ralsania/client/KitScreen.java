/*
 * Lets the player page through the kit list and pick one kit. The only state is index: the arrow
 * buttons and the Left/Right or A/D keys wrap it through Kits.ALL. Render draws the current kit's
 * name, its position in the list, its skill and its wrapped item list. The preview method shows
 * the player model holding that kit's main-hand and off-hand items. Select, by button or Enter,
 * sends the index in a KitChoose packet and closes the screen.
 */
package com.ralsania.client;

import com.ralsania.kit.Kits;
import com.ralsania.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

/**
 * The kit choice screen: browse the kits with the arrow buttons or keys, preview each on the
 * player, and send the choice with {@link ModNetwork.KitChoose}.
 */
public class KitScreen extends Screen {
    private static final int PANEL_W = 280;
    private static final int PANEL_H = 236;

    /**
     * Position in Kits.ALL, starting at 0. Kits.ALL must not be empty, because turn divides by its
     * size and render reads the entry at this index.
     */
    private int index;

    public KitScreen() {
        super(Component.m_237115_("gui.ralsania.kit.title"));
    }

    public static void open() {
        Minecraft.m_91087_().m_91152_(new KitScreen());
    }

    private int left() {
        return (f_96543_ - PANEL_W) / 2;
    }

    private int top() {
        // Keep the panel at least 4 px from the top on small windows.
        return Math.max(4, (f_96544_ - PANEL_H) / 2);
    }

    @Override
    protected void m_7856_() {
        int l = left(), t = top();

        // The arrow buttons sit either side of the panel, 92 px below its top. Buttons are placed
        // only here, using the panel position at init time.
        m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> turn(-1))
                .m_252987_(l + 8, t + 92, 24, 24).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> turn(1))
                .m_252987_(l + PANEL_W - 32, t + 92, 24, 24).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.ralsania.kit.select"), b -> select())
                .m_252987_(f_96543_ / 2 - 50, t + PANEL_H - 28, 100, 20).m_253136_());
    }

    private void turn(int d) {
        int n = Kits.ALL.size();
        // The double modulo keeps the result in 0..n-1 for negative steps: with 5 kits, index 0
        // and d = -1 give (-1 % 5 + 5) % 5 = 4.
        index = ((index + d) % n + n) % n;
    }

    private void select() {
        // Only the position in Kits.ALL is sent, so the client and the server need the same list
        // order.
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.KitChoose(index));
        m_7379_();
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        if (key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_A) {
            turn(-1);
            return true;
        }
        if (key == GLFW.GLFW_KEY_RIGHT || key == GLFW.GLFW_KEY_D) {
            turn(1);
            return true;
        }
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            select();
            return true;
        }
        // Any other key falls through to the default screen handling.
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public boolean m_7043_() {
        // Returning false marks this screen as one that does not pause the game.
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partial) {
        m_280273_(gg);
        int l = left(), t = top(), cx = f_96543_ / 2;
        gg.m_280509_(l, t, l + PANEL_W, t + PANEL_H, 0xE0101018);
        gg.m_280509_(l, t, l + PANEL_W, t + 2, 0xFFE8B040);
        gg.m_280509_(l, t + PANEL_H - 2, l + PANEL_W, t + PANEL_H, 0xFFE8B040);

        Kits.Kit kit = Kits.ALL.get(index);

        gg.m_280653_(f_96547_, f_96539_, cx, t + 8, 0xFF9A9AB0);

        gg.m_280168_().m_85836_();
        gg.m_280168_().m_252880_(cx, t + 22, 0.0F);
        gg.m_280168_().m_85841_(1.6f, 1.6f, 1f);
        gg.m_280653_(f_96547_, Component.m_237115_("kit.ralsania." + kit.id()), 0, 0, 0xFFFFD060);
        gg.m_280168_().m_85849_();

        // One-based counter, such as 2 / 5.
        gg.m_280137_(f_96547_, (index + 1) + " / " + Kits.ALL.size(), cx, t + 40, 0xFF707080);

        preview(gg, kit, cx, t + 150, mouseX, mouseY);

        // A kit with an empty skill id shows the random-skill text instead of a named skill.
        Component skill = kit.skill().isEmpty()
                ? Component.m_237115_("gui.ralsania.kit.random_skill")
                : Component.m_237115_("skill.ralsania." + kit.skill());
        gg.m_280653_(f_96547_, Component.m_237110_("gui.ralsania.kit.skill", skill),
                cx, t + 160, 0xFFB0E0FF);

        int y = t + 174;
        // The item text is wrapped to the panel width minus 24 px, and each line is drawn centred
        // 10 px below the one before.
        for (FormattedCharSequence line : f_96547_.m_92923_(
                Component.m_237115_("kit.ralsania." + kit.id() + ".items"), PANEL_W - 24)) {
            gg.m_280364_(f_96547_, line, cx, y, 0xFFC8C8D0);
            y += 10;
        }
        super.m_88315_(gg, mouseX, mouseY, partial);
    }

    /**
     * Draws the player in the kit being previewed: the kit's items are swapped into his hands
     * only while this render runs, then the old stacks are put back.
     */
    private void preview(GuiGraphics gg, Kits.Kit kit, int x, int y, int mouseX, int mouseY) {
        Player p = Minecraft.m_91087_().f_91074_;
        if (p == null) return;
        Inventory inv = p.m_150109_();
        // Only the selected hotbar slot and the single off-hand slot are swapped, because those
        // are the items the model holds.
        int sel = inv.f_35977_;
        ItemStack oldMain = inv.f_35974_.get(sel);
        ItemStack oldOff = inv.f_35976_.get(0);
        try {
            // The kit's stacks are read through its suppliers on every render.
            inv.f_35974_.set(sel, kit.main().get());
            inv.f_35976_.set(0, kit.off().get());
            // Feet at y; the model looks toward a point 80 above them.
            int scale = 52;
            int feet = y;
            InventoryScreen.m_274545_(gg, x, feet, scale, x - mouseX, feet - 80 - mouseY, p);
        } finally {
            inv.f_35974_.set(sel, oldMain);
            inv.f_35976_.set(0, oldOff);
        }
    }
}
