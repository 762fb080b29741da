package com.brivono.facelib.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Texts shown by the library's dialogs, read from texts.properties (UTF-8) beside this class.
 */
public class TextResolver {

    public static final TextResolver instance = new TextResolver();

    private final Properties texts = new Properties();

    private TextResolver() {
        try (InputStream in = TextResolver.class.getResourceAsStream("texts.properties")) {
            texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The text for the key, formatted with args; the key itself when no text is listed for it.
     */
    public String getString(String key, Object... args) {
        return String.format(texts.getProperty(key, key), args);
    }
}
