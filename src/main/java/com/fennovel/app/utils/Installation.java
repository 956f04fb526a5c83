/*
 * Hands out a per-install identifier. On first use, a random UUID is written as UTF-8 text to
 * INSTALLATION in the app's files dir, and later reads return that same text across launches while
 * the file exists. After the first read, the value is cached in sId. The method is synchronized so
 * that concurrent first calls don't both create the file.
 */
package com.fennovel.app.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** An id for this installation of the app, made once and kept in its files. */
public class Installation {
    private static String sId;

    public static synchronized String getInstallation(Context context) {
        if (sId == null) {
            File file = new File(context.getFilesDir(), "INSTALLATION");
            try {
                if (!file.exists()) {
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                // The buffer is sized from the file length, 36 bytes for a UUID string, and one
                // read is taken as the whole file. On an empty file, read returns -1, which
                // Math.max turns into length 0.
                byte[] bytes = new byte[(int) file.length()];
                try (FileInputStream in = new FileInputStream(file)) {
                    int read = in.read(bytes);
                    sId = new String(bytes, 0, Math.max(read, 0), StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                // I/O failures surface as an unchecked IllegalStateException, and sId stays null,
                // so the next call tries again.
                throw new IllegalStateException(e);
            }
        }
        return sId;
    }
}
