// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style f_131099_ = new Style(null, null, null);

    private final TextColor color;
    private final Boolean bold;
    private final Boolean italic;

    Style(TextColor color, Boolean bold, Boolean italic) { this.color = color; this.bold = bold; this.italic = italic; }

    public TextColor m_131135_() { return color; }
    public boolean isBold() { return Boolean.TRUE.equals(bold); }
    public boolean isItalic() { return Boolean.TRUE.equals(italic); }

    public Style m_178520_(int rgb) { return new Style(new TextColor(rgb), bold, italic); }
    public Style m_131136_(Boolean b) { return new Style(color, b, italic); }
    public Style m_131155_(Boolean i) { return new Style(color, bold, i); }
    public Style m_131140_(ChatFormatting f) {
        if (f == ChatFormatting.BOLD) return m_131136_(true);
        if (f == ChatFormatting.ITALIC) return m_131155_(true);
        return m_178520_(f.color());
    }

    @Override public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(s.color, color) && Objects.equals(s.bold, bold) && Objects.equals(s.italic, italic);
    }
    @Override public int hashCode() { return Objects.hash(color, bold, italic); }
}
