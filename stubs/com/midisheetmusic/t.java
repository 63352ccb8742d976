// Stand-in for MidiSheetMusic's (obfuscated) song file: a Uri and a title; a(Context) reads the
// whole file, from the app's assets for file:///android_asset/... or else from the file path.
package com.midisheetmusic;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class t {

    private static final String ASSET_PREFIX = "/android_asset/";

    private final Uri uri;
    private final String title;

    public t(Uri uri, String title) {
        this.uri = uri;
        this.title = title;
    }

    /** Reads the whole file; null when it cannot be read. */
    public byte[] a(Context context) {
        InputStream in = null;
        try {
            String path = uri.getPath();
            if ("file".equals(uri.getScheme()) && path != null && path.startsWith(ASSET_PREFIX)) {
                in = context.getAssets().open(path.substring(ASSET_PREFIX.length()));
            } else if (uri.getScheme() == null) {
                // A plain file path (no scheme): used as it was given.
                in = new FileInputStream(uri.toString());
            } else {
                in = new FileInputStream(path);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Uri b() {
        return uri;
    }

    @Override
    public String toString() {
        return title;
    }
}
