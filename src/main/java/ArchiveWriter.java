import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The archive writer: a POSIX ustar tar archive of ArchiveEntry objects, as ArchiveReader reads it.
 */
public class ArchiveWriter {
    private static final int BLOCK = 512;
    private DataOutputStream out;
    private Vector entries;

    public ArchiveWriter(DataOutputStream out, Vector entries) {
        this.out = out;
        this.entries = entries;
    }

    /**
     * Writes a header and the padded data of each entry, then two zero blocks.
     */
    public void write() throws IOException {
        for (Enumeration e = entries.elements(); e.hasMoreElements();) {
            ArchiveEntry entry = (ArchiveEntry) e.nextElement();
            byte[] header = new byte[BLOCK];
            put(header, 0, 100, entry.name);
            put(header, 100, 8, "0000644");
            put(header, 108, 8, "0000000");
            put(header, 116, 8, "0000000");
            put(header, 124, 12, octal(entry.data.length, 11));
            put(header, 136, 12, octal(entry.modified.getTime() / 1000, 11));
            put(header, 148, 8, "        ");
            header[156] = '0';
            put(header, 257, 6, "ustar");
            put(header, 263, 2, "00");
            put(header, 265, 32, entry.description);
            put(header, 148, 7, octal(ArchiveReader.checksum(header), 6));
            header[154] = 0;
            out.write(header);
            out.write(entry.data);
            out.write(new byte[(BLOCK - entry.data.length % BLOCK) % BLOCK]);
        }
        out.write(new byte[2 * BLOCK]);
        out.flush();
    }

    /**
     * Writes text into a header field, cut at the field's length.
     */
    private static void put(byte[] header, int offset, int length, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        System.arraycopy(bytes, 0, header, offset, Math.min(length, bytes.length));
    }

    /**
     * value in octal, with leading zeros to the given number of digits.
     */
    private static String octal(long value, int digits) {
        StringBuffer text = new StringBuffer(Long.toString(value, 8));
        while (text.length() < digits) {
            text.insert(0, '0');
        }
        return text.toString();
    }
}
