/*
 * Prints text to standard output as character art. printBanner draws the message onto a small
 * in-memory image and saves a copy to a temporary file. It then reads the image back pixel by
 * pixel, maps each pixel to one of three strings and prints each row that is not blank. main
 * passes the first command-line argument, or a default text, to printBanner.
 */
package com.velronia.util;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import unnamed.StringDecoder;

//~--- classs ---------------------------------------------------------------------------------

/**
 * Generates ascii banner
 */
public class AsciiTextBanner {

    /**
     * Prints the banner on the screen
     *
     * @param message text to render
     */

    //~--- methods ------------------------------------------------------------------------------

    public static void printBanner(String message) {
        // Any failure, including one from rendering or file I/O, is caught below so the caller
        // never sees an exception.
        try {

            // Let's start with a 200x32 box

            int      boxWidth      = 200;
            int      boxHeight     = 32;
            int      fontSize      = 20;
            String   defaultFont   = StringDecoder.decode("");

            // Create a wide canvas

            BufferedImage bufferedImage = new BufferedImage(boxWidth, boxHeight, BufferedImage.TYPE_INT_RGB);
            // A new TYPE_INT_RGB image starts with every pixel set to zero, so the background
            // reads back as opaque black.
            Graphics      g             = bufferedImage.getGraphics();

            g.setFont(new Font(defaultFont, Font.PLAIN, fontSize));

            Graphics2D g2 = (Graphics2D) g;

            // With antialiasing on, glyph edges get intermediate colors that fall into the third
            // branch of the mapping below.
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // The baseline at y = 24 leaves 8 pixel rows under it in the 32-pixel box for
            // descenders.
            g2.drawString(message, 6, 24);

            // Save this canvas to a temp location

            File imageFile = TempFileManager.getInstance().createUniqueTempFile();

            // If an exception is thrown after this write, the delete at the end is skipped and the
            // temporary file stays on disk.
            ImageIO.write(bufferedImage, StringDecoder.decode(""), imageFile);

            // Detect fill areas and print a string saying so

            int y;

            for (y = 0; y < boxHeight; y++) {
                int           x;
                StringBuilder sb = new StringBuilder();

                for (x = 0; x < boxWidth; x++) {
                    int rgb = bufferedImage.getRGB(x, y);

                    // getRGB returns ARGB, so -16777216 is 0xFF000000 (opaque black, the untouched
                    // background) and -1 is 0xFFFFFFFF (opaque white); any other color takes the
                    // third string.
                    sb.append((rgb == -16777216)
                              ? StringDecoder.decode("")
                              : ((rgb == -1)
                                 ? StringDecoder.decode("")
                                 : StringDecoder.decode("")));
                }

                // A row whose text trims to nothing is not printed.
                if (!sb.toString().trim().isEmpty()) {
                    String line = sb.toString();

                    System.out.println(FileUtils2.formatLine(line));
                }
            }

            imageFile.delete();
        } catch (Throwable t) {
            // Only the message is printed, and it may be null for some Throwables.
            System.err.println(t.getMessage());
        }
    }

    public static void main(String[] args) {
        try {
            // Only the first argument is used; any further arguments are ignored.
            if (args.length > 0) {
                AsciiTextBanner.printBanner(args[0]);

                return;
            }

            AsciiTextBanner.printBanner(StringDecoder.decode(""));
        } catch (Throwable t) {
            // Output goes to standard output with the exception's message and class name.
            System.out.println(StringDecoder.decode("") + t.getMessage() + StringDecoder.decode("") + t.getClass().getName());
        }
    }
}
