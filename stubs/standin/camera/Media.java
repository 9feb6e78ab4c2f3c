// Stand-in for the camera's sensor, encoder and microphone: test pictures, JPEG files and tones.
package standin.camera;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Makes the camera's pictures (ARGB pixels, WIDTH x HEIGHT) and sound (8 kHz 16-bit mono PCM).
 */
final class Media {
    static final int WIDTH = 320;
    static final int HEIGHT = 180;
    static final int FPS = 15;
    static final int SAMPLE_RATE = 8000;
    private static final int[] BARS = {0xFFFFFFFF, 0xFFFFFF00, 0xFF00FFFF, 0xFF00FF00, 0xFFFF00FF,
            0xFFFF0000, 0xFF0000FF, 0xFF000000};

    private Media() {
    }

    /**
     * Live frame number: colour bars over a grey ramp, shifted by the pan/tilt position, with a
     * chequered box that moves 4 pixels a frame from left to right; mirror and flip turn the
     * whole picture.
     */
    static int[] live(long number, boolean mirror, boolean flip, int pan, int tilt) {
        int[] pixels = new int[WIDTH * HEIGHT];
        int box = (int) (number * 4 % (WIDTH + 32)) - 32;
        for (int y = 0; y < HEIGHT; y++) {
            int sy = flip ? HEIGHT - 1 - y : y;
            for (int x = 0; x < WIDTH; x++) {
                int sx = mirror ? WIDTH - 1 - x : x;
                int colour;
                if (sx >= box && sx < box + 32 && sy >= 74 && sy < 106) {
                    colour = ((sx - box) / 8 + (sy - 74) / 8) % 2 == 0 ? 0xFFFFFFFF : 0xFF000000;
                } else {
                    int u = Math.floorMod(sx + pan, WIDTH);
                    int v = Math.floorMod(sy - tilt, HEIGHT);
                    int grey = u * 255 / (WIDTH - 1);
                    colour = v < HEIGHT * 2 / 3 ? BARS[u * BARS.length / WIDTH]
                            : 0xFF000000 | grey << 16 | grey << 8 | grey;
                }
                pixels[y * WIDTH + x] = colour;
            }
        }
        return pixels;
    }

    /**
     * A frame of record number (its number in the day) at position ms of length ms: a diagonal
     * gradient tinted by the record, a yellow line that sweeps across every 16 s and a progress
     * bar along the bottom.
     */
    static int[] playback(int number, long position, long length) {
        int[] pixels = new int[WIDTH * HEIGHT];
        int green = number * 37 % 256;
        int line = (int) (position / 50 % WIDTH);
        int done = (int) (position * WIDTH / length);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                int colour;
                if (y >= HEIGHT - 8) {
                    colour = x < done ? 0xFFFFFFFF : 0xFF404040;
                } else if (x == line || x == line + 1) {
                    colour = 0xFFFFFF00;
                } else {
                    colour = 0xFF000000 | (x + y) * 255 / (WIDTH + HEIGHT) << 16 | green << 8 | 0x80;
                }
                pixels[y * WIDTH + x] = colour;
            }
        }
        return pixels;
    }

    /**
     * Writes the pixels as RGBA bytes, 4 a pixel, rows top to bottom.
     */
    static void rgba(int[] pixels, byte[] out) {
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            out[i * 4] = (byte) (pixel >> 16);
            out[i * 4 + 1] = (byte) (pixel >> 8);
            out[i * 4 + 2] = (byte) pixel;
            out[i * 4 + 3] = (byte) (pixel >>> 24);
        }
    }

    /**
     * Writes the pixels to out as one JPEG picture; out stays open.
     */
    static void jpeg(int[] pixels, OutputStream out) throws IOException {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, WIDTH, HEIGHT, pixels, 0, WIDTH);
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        try (ImageOutputStream stream = new MemoryCacheImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.write(image);
        } finally {
            writer.dispose();
        }
    }

    /**
     * Writes count samples of a sine tone of hz, starting at sample number first, as 16-bit
     * little-endian PCM.
     */
    static void tone(byte[] out, long first, int count, double hz) {
        for (int i = 0; i < count; i++) {
            short sample = (short) (Math.sin(2 * Math.PI * hz * (first + i) / SAMPLE_RATE) * 6000);
            out[i * 2] = (byte) sample;
            out[i * 2 + 1] = (byte) (sample >> 8);
        }
    }
}
