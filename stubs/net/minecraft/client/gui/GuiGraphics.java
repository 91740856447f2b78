// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import java.util.List;

// Draws nothing: every drawing call is a no-op; text calls return where the text would end.
public class GuiGraphics {
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource buffers;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource buffers) {
        this.minecraft = minecraft;
        this.buffers = buffers;
    }

    public PoseStack m_280168_() { return pose; }
    public int m_280182_() { return minecraft.m_91268_().m_85445_(); }
    public int m_280206_() { return minecraft.m_91268_().m_85446_(); }
    public void m_280262_() { }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) { }
    public void m_285944_(RenderType type, int x1, int y1, int x2, int y2, int color) { }
    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) { }
    public void m_280588_(int x1, int y1, int x2, int y2) { }
    public void m_280618_() { }
    public void m_280246_(float r, float g, float b, float a) { }

    public void m_280218_(ResourceLocation tex, int x, int y, int u, int v, int w, int h) { }
    public void m_280163_(ResourceLocation tex, int x, int y, float u, float v, int w, int h, int texW, int texH) { }
    public void m_280411_(ResourceLocation tex, int x, int y, int w, int h, float u, float v, int uW, int vH, int texW, int texH) { }
    public void m_280159_(int x, int y, int z, int w, int h, TextureAtlasSprite sprite) { }

    public void m_280480_(ItemStack stack, int x, int y) { }
    public void m_280203_(ItemStack stack, int x, int y) { }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) { return x + font.m_92895_(text); }
    public int m_280488_(Font font, String text, int x, int y, int color) { return x + font.m_92895_(text); }
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { return x + font.m_92852_(text); }
    public int m_280430_(Font font, Component text, int x, int y, int color) { return x + font.m_92852_(text); }
    /**
     * Returns x unchanged, not the end of the text as the other text calls here and in Minecraft
     * do.
     */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return x; }
    public void m_280137_(Font font, String text, int x, int y, int color) { }
    public void m_280653_(Font font, Component text, int x, int y, int color) { }
    public void m_280364_(Font font, FormattedCharSequence text, int x, int y, int color) { }
    /**
     * Wrapped text is neither drawn nor measured here.
     */
    public void m_280554_(Font font, FormattedText text, int x, int y, int width, int color) { }

    public void m_280153_(Font font, ItemStack stack, int x, int y) { }
    public void m_280557_(Font font, Component text, int x, int y) { }
    public void m_280666_(Font font, List<Component> lines, int x, int y) { }
    public void m_280245_(Font font, List<? extends FormattedCharSequence> lines, int x, int y) { }
}
