/* Stand-in server: plain solid PNG images (tiles, icons, offline charts) and password-protected zips. */
package stubserver;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

class Images {

    private static final Map<String, byte[]> cache = new ConcurrentHashMap<String, byte[]>();

    /** A width x height PNG of one colour (ARGB; alpha 0 gives a transparent image). */
    static byte[] solid(int width, int height, int argb) {
        String key = width + "x" + height + "/" + Integer.toHexString(argb);
        byte[] png = cache.get(key);
        if (png == null) {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            int[] row = new int[width];
            Arrays.fill(row, argb);
            for (int y = 0; y < height; y++) {
                image.setRGB(0, y, width, 1, row, 0, width);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            png = out.toByteArray();
            cache.put(key, png);
        }
        return png;
    }

    /** ARGB from "#RRGGBB" and an opacity 0..1. */
    static int argb(String rgb, double opacity) {
        int a = (int) Math.round(Math.max(0, Math.min(1, opacity)) * 255);
        return (a << 24) | Integer.parseInt(rgb.substring(1), 16);
    }

    /** A zip holding one file, encrypted with the password (zip4j's standard zip encryption). */
    static byte[] zip(String entryName, byte[] content, String password) throws Exception {
        File dir = Files.createTempDirectory("stubzip").toFile();
        File entry = new File(dir, entryName);
        File zip = new File(dir, "out.zip");
        try {
            Files.write(entry.toPath(), content);
            ZipParameters p = new ZipParameters();
            p.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            p.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
            p.setEncryptFiles(true);
            p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            p.setPassword(password);
            new ZipFile(zip).addFile(entry, p);
            return Files.readAllBytes(zip.toPath());
        } finally {
            entry.delete();
            zip.delete();
            dir.delete();
        }
    }
}
