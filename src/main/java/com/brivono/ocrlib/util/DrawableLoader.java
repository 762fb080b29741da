package com.brivono.ocrlib.util;

import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the images shipped inside the library, beside this class, by file name.
 */
public class DrawableLoader {

    public static final DrawableLoader instance = new DrawableLoader();

    public Drawable loadDrawable(String name) {
        try (InputStream in = DrawableLoader.class.getResourceAsStream(name)) {
            return Drawable.createFromStream(in, name);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
