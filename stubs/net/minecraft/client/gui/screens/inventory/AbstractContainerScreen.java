// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    /**
     * The image size and label positions all start at 0 here, unlike Minecraft, which defaults to
     * 176 by 166 with the labels placed inside.
     */
    protected int f_97726_;
    protected int f_97727_;
    protected int f_97728_;
    protected int f_97729_;
    protected int f_97730_;
    protected int f_97731_;
    protected final T f_97732_;
    protected final Component f_169604_ = Component.m_237113_("");
    protected int f_97735_;
    protected int f_97736_;
    protected Slot f_97734_;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
    }

    @Override
    protected void m_7856_() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        m_7286_(g, partial, mouseX, mouseY);
        super.m_88315_(g, mouseX, mouseY, partial);
        m_280003_(g, mouseX - f_97735_, mouseY - f_97736_);
    }

    protected abstract void m_7286_(GuiGraphics g, float partial, int mouseX, int mouseY);

    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) { }

    /**
     * Draws no hovered-slot tooltip, and render draws no slots or carried item.
     */
    protected void m_280072_(GuiGraphics g, int mouseX, int mouseY) { }

    @Override
    public boolean m_7043_() { return false; }
}
