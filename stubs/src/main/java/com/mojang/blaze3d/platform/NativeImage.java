// Stand-in for the host (Minecraft/NeoForge): an RGBA image decoded from PNG bytes (javax.imageio).
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Could not load image: not a PNG");
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < out.height; y++) {
            for (int x = 0; x < out.width; x++) out.pixels[y * out.width + x] = img.getRGB(x, y);
        }
        return out;
    }

    /**
     * Frees nothing: pixels live on the heap, unlike Minecraft's native buffer.
     */
    @Override
    public void close() {}
}
