/*
 * Gives each install a stable random id kept in a file in the app's private files directory. id
 * creates the file on first call and reads it back on every call, under a class lock so two
 * threads can't both create it; idExists only checks that the file is there.
 */
package com.jalvetro.helpers;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

public class Installation {

  private static final String INSTALLATION = "INSTALLATION";
  private static final Charset UTF_8 = Charset.forName("UTF-8");

  // Whether this install already has an id; does not create one.
  public static boolean idExists(Context context) {
    return new File(context.getFilesDir(), INSTALLATION).exists();
  }

  // This install's id: a random UUID kept in a private file, made on first use.
  public static synchronized String id(Context context) {
    File installation = new File(context.getFilesDir(), INSTALLATION);
    try {
      if (!installation.exists()) {
        writeInstallationFile(installation);
      }
      return readInstallationFile(installation);
    } catch (IOException e) {
      // I/O failures surface as unchecked exceptions, so callers need no try block.
      throw new RuntimeException(e);
    }
  }

  private static String readInstallationFile(File installation) throws IOException {
    FileInputStream in = new FileInputStream(installation);
    try {
      // The buffer is sized to the file; the loop keeps reading because one read may return fewer
      // bytes, and it stops early at end of file.
      byte[] bytes = new byte[(int) installation.length()];
      int read = 0;
      while (read < bytes.length) {
        int count = in.read(bytes, read, bytes.length - read);
        if (count < 0) {
          break;
        }
        read += count;
      }
      // Only the bytes actually read are decoded.
      return new String(bytes, 0, read, UTF_8);
    } finally {
      in.close();
    }
  }

  private static void writeInstallationFile(File installation) throws IOException {
    FileOutputStream out = new FileOutputStream(installation);
    try {
      out.write(UUID.randomUUID().toString().getBytes(UTF_8));
    } finally {
      out.close();
    }
  }
}
