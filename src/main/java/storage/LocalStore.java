/*
 * Reads and writes whole UTF-8 strings as files, named by the caller, in the app's private files
 * folder, found through the application context. read returns null for a missing file or any I/O
 * error. write replaces the whole file and only prints errors.
 */
package storage;

import com.renmetor.myapplication2.appliction.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Small text files by name in the app's files folder. */
public class LocalStore {

    public static File file(String name) {
        return new File(MyApplication.getAppContext().getFilesDir(), name);
    }

    /** The file's text, null when there is none. */
    public static String read(String name) {
        File file = file(name);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized to the file length, and the loop is needed because one read call
            // may return fewer bytes than asked.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                read += in.read(data, read, data.length - read);
            }
            return new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static void write(String name, String value) {
        try (FileOutputStream out = new FileOutputStream(file(name))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
