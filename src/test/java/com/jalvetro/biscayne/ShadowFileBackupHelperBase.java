package com.jalvetro.biscayne;

import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * The framework's file and preferences backup helpers copy files in native code, which Robolectric leaves out
 * (nothing is written or read): this does their copying in Java, one entity a file, keyed by the helper's name for it.
 */
@Implements(className = "android.app.backup.FileBackupHelperBase", isInAndroidSdk = false)
public class ShadowFileBackupHelperBase {

    /**
     * Writes each existing file as one entity under the key at the same index. files and keys are
     * parallel arrays. Missing files are skipped, and the old and new state are ignored, so every
     * backup is a full one.
     */
    @Implementation
    protected static void performBackup_checked(ParcelFileDescriptor oldState, BackupDataOutput data,
                                                ParcelFileDescriptor newState, String[] files, String[] keys) {
        try {
            for (int i = 0; i < files.length; i++) {
                File file = new File(files[i]);
                if (file.exists()) {
                    byte[] bytes = Files.readAllBytes(file.toPath());
                    data.writeEntityHeader(keys[i], bytes.length);
                    data.writeEntityData(bytes, bytes.length);
                }
            }
        } catch (IOException e) {
            // The overridden signature declares no checked exception, so the IOException is
            // wrapped.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads up to in.size() bytes. The loop stops early when read returns 0 or -1, which leaves
     * the rest of the array zero. It always reports success.
     */
    @Implementation
    protected boolean writeFile(File file, BackupDataInputStream in) throws IOException {
        byte[] bytes = new byte[in.size()];
        for (int read = 0, n; read < bytes.length && (n = in.read(bytes, read, bytes.length - read)) > 0; read += n) {
        }
        // Restoring into a directory that does not exist yet needs its parents created first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return true;
    }
}
