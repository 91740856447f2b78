// Stand-in for Blaze3D (Minecraft 1.20.1): a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

// Holds ARGB pixels in memory; nothing is drawn, so downloading a texture leaves them as they are.
public class NativeImage implements AutoCloseable {
    private final int width, height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public void m_85045_(int level, boolean opaque) {
    }

    public void m_85122_() {
        int[] flipped = new int[pixels.length];
        for (int y = 0; y < height; y++) System.arraycopy(pixels, y * width, flipped, (height - 1 - y) * width, width);
        pixels = flipped;
    }

    public void m_85056_(File file) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, width, height, pixels, 0, width);
        ImageIO.write(img, "png", file);
    }

    @Override
    public void close() {
        pixels = new int[0];
    }
}
