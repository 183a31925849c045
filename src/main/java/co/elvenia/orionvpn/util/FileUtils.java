/*
 * Reads the file at a path string whole and decodes its bytes as UTF-8, so the entire content sits
 * in memory at once.
 */
package co.elvenia.orionvpn.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileUtils {

    /** The whole file as UTF-8 text. */
    public static String readFile(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}
