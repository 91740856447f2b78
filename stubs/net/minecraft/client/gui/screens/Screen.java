// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;
import org.lwjgl.glfw.GLFW;

public class Screen {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) { this.f_96539_ = title; }

    public Component m_96636_() { return f_96539_; }

    /** Called by {@link Minecraft#m_91152_}: takes the size, drops old widgets and runs init. */
    public void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_232761_();
    }

    protected void m_7856_() { }

    protected void m_232761_() {
        widgets.clear();
        focused = null;
        m_7856_();
    }

    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void m_264313_(AbstractWidget widget) { setFocused(widget); }

    private void setFocused(AbstractWidget widget) {
        if (focused != null) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        for (AbstractWidget w : widgets) w.m_88315_(g, mouseX, mouseY, partial);
    }

    public void m_280273_(GuiGraphics g) { }

    public boolean m_7043_() { return true; }

    public void m_7379_() { f_96541_.m_91152_(null); }

    public void m_86600_() { }

    public void m_7861_() { }

    public boolean m_6375_(double mx, double my, int button) {
        for (AbstractWidget w : new ArrayList<>(widgets)) {
            if (w.m_6375_(mx, my, button)) {
                setFocused(w);
                return true;
            }
        }
        return false;
    }

    public boolean m_6348_(double mx, double my, int button) { return false; }

    public boolean m_7979_(double mx, double my, int button, double dx, double dy) { return false; }

    public boolean m_6050_(double mx, double my, double delta) { return false; }

    /** Escape closes the screen; other keys go to the focused widget. */
    public boolean m_7933_(int key, int scan, int mods) {
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(key, scan, mods);
    }

    public boolean m_7920_(int key, int scan, int mods) { return false; }

    public boolean m_5534_(char c, int mods) { return focused != null && focused.m_5534_(c, mods); }

    // No keyboard is watched here, so shift is never held.
    public static boolean m_96638_() { return false; }

    /**
     * Gives only the item's name, whereas Minecraft builds the item's full tooltip lines.
     */
    public static List<Component> m_280152_(Minecraft minecraft, ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        lines.add(stack.m_41786_());
        return lines;
    }
}
