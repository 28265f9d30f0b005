package app.settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Stand-in for the vendor's settings store, which this repository lacks: a properties file in
 * the user's home folder, read on first use.
 */
public class LicenseStore {

    private static final File file = new File(System.getProperty("user.home"), ".fdf-converter.properties");
    private static Properties properties = null;

    /**
     * Reads the file on first use; true when it was there and could be read.
     */
    public static boolean isLoaded() {
        if (properties == null) {
            properties = new Properties();
            try {
                FileInputStream in = new FileInputStream(file);
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                return false;
            }
        }
        return file.exists();
    }

    public static String get(String key) {
        isLoaded();
        return properties.getProperty(key);
    }

    public static void put(String key, String value) {
        isLoaded();
        properties.setProperty(key, value);
    }

    public static void save() {
        isLoaded();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                properties.store(out, "fdf-Converter");
            } finally {
                out.close();
            }
        } catch (IOException e) {
            System.out.println(e);
        }
    }
}
