// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.gui;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

import java.util.ArrayList;
import java.util.List;

// Plain metrics: every character is 8 px wide and a line is 10 px high.
public class Font {
    static final int CHAR_W = 8;
    public final int f_92710_ = 10;

    static String text(FormattedText text) {
        return text instanceof Component c ? c.getString() : text == null ? "" : String.valueOf(text);
    }

    public int m_92895_(String s) { return s == null ? 0 : s.length() * CHAR_W; }

    public int m_92852_(FormattedText text) { return m_92895_(text(text)); }

    public String m_92834_(String s, int width) {
        int n = Math.max(0, width / CHAR_W);
        return s.length() <= n ? s : s.substring(0, n);
    }

    /**
     * Cuts the text every n characters and ignores spaces, whereas Minecraft breaks lines at word
     * boundaries.
     */
    private static List<String> wrap(String s, int width) {
        int n = Math.max(1, width / CHAR_W);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < s.length(); i += n) lines.add(s.substring(i, Math.min(s.length(), i + n)));
        if (lines.isEmpty()) lines.add("");
        return lines;
    }

    public List<FormattedCharSequence> m_92923_(FormattedText text, int width) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String line : wrap(text(text), width)) out.add(Component.m_237113_(line).m_7532_());
        return out;
    }

    public int m_239133_(FormattedText text, int width) { return wrap(text(text), width).size() * f_92710_; }

    public int m_92920_(String s, int width) { return wrap(s, width).size() * f_92710_; }

    public int m_271703_(String s, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        return (int) x + m_92895_(s);
    }

    /**
     * Draws nothing and ignores the outline colour.
     */
    public void m_168645_(FormattedCharSequence text, float x, float y, int color, int outline, Matrix4f pose,
                          MultiBufferSource buffers, int light) { }

    public enum DisplayMode {
        NORMAL;
    }
}
