// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    private NativeImage(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage m_85058_(InputStream stream) throws IOException {
        BufferedImage image = ImageIO.read(stream);
        if (image == null) throw new IOException("Bad image data");
        NativeImage result = new NativeImage(image.getWidth(), image.getHeight());
        // Pixels land in a Java int array as ImageIO ARGB; Minecraft's NativeImage stores them in
        // native memory.
        image.getRGB(0, 0, result.width, result.height, result.pixels, 0, result.width);
        return result;
    }

    public int m_84982_() {
        return width;
    }

    public int m_85084_() {
        return height;
    }

    @Override
    public void close() {
        pixels = null;
    }
}
