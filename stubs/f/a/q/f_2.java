package f.a.q;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for the crash-report library's file reader: reads a file as UTF-8 text.
 */
public class f_2 {
    private final File file;

    public f_2(File file) {
        this.file = file;
    }

    public String a() throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        return new String(bytes, "UTF-8");
    }
}
