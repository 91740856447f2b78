package com.ralsania.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

/** Abre a leitura paginada do diário pela BookViewScreen vanilla. */
public final class DiaryClient {
    private DiaryClient() {}

    /** Abre {@code pages} páginas cujo texto vem das chaves de tradução {@code key.0}, {@code key.1}, ... */
    public static void open(String key, int pages) {
        Minecraft.m_91087_().m_91152_(new BookViewScreen(new BookViewScreen.BookAccess() {
            @Override
            public int m_5732_() {
                // Pages run from 0 to pages-1. open("diary.a", 3) reads diary.a.0, diary.a.1 and
                // diary.a.2.
                return pages;
            }

            @Override
            public FormattedText m_7303_(int page) {
                return Component.m_237115_(key + "." + page);
            }
        }));
    }
}
