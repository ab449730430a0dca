/*
 * Stand-in for outside code that restores a premade save: on the first start, the asset su.save
 * (a zip), when it is shipped, is unzipped into the app's data folder.
 */
package com.savegame;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SavesRestoring {
    public static void DoSmth(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SavesRestoring", Context.MODE_PRIVATE);
        if (prefs.getBoolean("restored", false)) {
            return;
        }
        File dataDir = new File(context.getApplicationInfo().dataDir);
        try (InputStream in = context.getAssets().open("su.save");
             ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(dataDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    zip.transferTo(out);
                }
            }
        } catch (IOException e) {
            // no save shipped
        }
        prefs.edit().putBoolean("restored", true).apply();
    }
}
