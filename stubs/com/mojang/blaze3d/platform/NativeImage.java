// Stand-in for Blaze3D (Minecraft 1.20.1): a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

// Holds ABGR pixels in memory; downloading a texture leaves them as they are (no GPU here).
public class NativeImage implements AutoCloseable {
    private final int width, height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public void m_85045_(int level, boolean opaque) {
        if (opaque) for (int i = 0; i < pixels.length; i++) pixels[i] |= 0xFF000000;
    }

    public void m_85122_() {
        int[] flipped = new int[pixels.length];
        for (int y = 0; y < height; y++) System.arraycopy(pixels, y * width, flipped, (height - 1 - y) * width, width);
        pixels = flipped;
    }

    public void m_85056_(File file) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < pixels.length; i++) {
            int abgr = pixels[i];
            int argb = (abgr & 0xFF00FF00) | (abgr & 0xFF) << 16 | (abgr >> 16 & 0xFF);
            img.setRGB(i % width, i / width, argb);
        }
        ImageIO.write(img, "png", file);
    }

    @Override
    public void close() {
        pixels = new int[0];
    }
}
