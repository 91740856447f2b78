// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

public class BookViewScreen extends Screen {
    private final BookAccess book;

    public BookViewScreen(BookAccess book) {
        super(Component.m_237113_(""));
        this.book = book;
    }

    public interface BookAccess {
        int m_5732_();

        FormattedText m_7303_(int page);
    }
}
