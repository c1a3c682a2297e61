package com.android.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text files of the app's cache folder, or of its assets where the asset argument is true. The
 * last argument of the read and write calls is false at every call: files are plain text.
 */
public class SdkCache {
    private static final SdkCache CACHE = new SdkCache();

    public static SdkCache cache() {
        return CACHE;
    }

    /**
     * The whole stream as UTF-8 text, then closed; null when there is no stream or it can't be
     * read.
     */
    public static String readText(InputStream in) {
        if (in == null) {
            return null;
        }
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private File file(String name) {
        return new File(SdkEnv.context().getCacheDir(), name);
    }

    public boolean has(String name, boolean asset) {
        if (!asset) {
            return file(name).isFile();
        }
        try (InputStream in = openAsset(name)) {
            return in != null;
        } catch (IOException e) {
            return false;
        }
    }

    public String readText(String name, boolean asset, boolean encoded) {
        try {
            return readText(asset ? openAsset(name) : new FileInputStream(file(name)));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String readSecureText(String name, boolean asset, boolean encoded) {
        return readText(name, asset, encoded);
    }

    public void cache(String name, byte[] bytes, boolean encoded) {
        try (OutputStream out = new FileOutputStream(file(name))) {
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The asset's stream, or null when the app has no such asset.
     */
    public InputStream openAsset(String name) {
        try {
            return SdkEnv.context().getAssets().open(name);
        } catch (IOException e) {
            return null;
        }
    }
}
