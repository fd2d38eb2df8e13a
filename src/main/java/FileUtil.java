import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * File writing through FileConnection.
 */
public class FileUtil {
    /**
     * Writes data to the file at url, replacing a file that is there.
     */
    public static void write(String url, byte[] data) throws IOException {
        FileConnection fc = (FileConnection) Connector.open(url);
        OutputStream os = null;
        try {
            // FileConnection.create throws when the file exists, so it is deleted first.
            if (fc.exists()) {
                fc.delete();
            }
            fc.create();
            os = fc.openOutputStream();
            os.write(data);
        } finally {
            if (os != null) {
                os.close();
            }
            fc.close();
        }
    }
}
