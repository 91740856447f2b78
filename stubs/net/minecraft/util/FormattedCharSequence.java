// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** A run of text with its style, laid out for drawing. */
public interface FormattedCharSequence {
    String text();
    Style style();

    static FormattedCharSequence m_13714_(String text, Style style) {
        return new FormattedCharSequence() {
            @Override public String text() { return text; }
            @Override public Style style() { return style; }
        };
    }
}
