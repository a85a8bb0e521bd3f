/*
 * Holds the window texts from dictionary.properties in one lazily created instance; the first
 * getInstance call loads the file, and later calls reuse that one Properties table.
 */
package kz.dalneto.signer.applet;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The texts of the windows, read once from the UTF-8 resource dictionary.properties.
 */
public class ProgramSettings {

    private static ProgramSettings instance;

    private final Properties dictionary = new Properties();

    private ProgramSettings() {
        // An explicit UTF-8 reader is needed because Properties.load on a raw InputStream reads
        // ISO-8859-1.
        try (Reader reader = new InputStreamReader(
                ProgramSettings.class.getClassLoader().getResourceAsStream("dictionary.properties"), StandardCharsets.UTF_8)) {
            dictionary.load(reader);
        } catch (IOException e) {
            // A failed read surfaces from getInstance as an unchecked exception, and instance
            // stays null.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Synchronized so that concurrent first calls load the file only once.
     */
    public static synchronized ProgramSettings getInstance() {
        if (instance == null) {
            instance = new ProgramSettings();
        }
        return instance;
    }

    public String getDictionary(String key) {
        // Gives null for a key that is not in the file.
        return dictionary.getProperty(key);
    }
}
