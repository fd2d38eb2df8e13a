import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The archive reader. .thm and .tar files are both POSIX ustar tar archives: 512-byte headers,
 * each entry's data padded to a multiple of 512 bytes, two zero blocks at the end.
 */
public class ArchiveReader {
    private static final int BLOCK = 512;
    private Vector entries = new Vector();

    /**
     * Reads the whole archive. Each regular file becomes an ArchiveEntry; other entry types are
     * skipped. The archive ends at a zero block or where the stream ends between entries. With
     * lenient true the header checksums are not checked.
     */
    public ArchiveReader(DataInputStream in, boolean lenient) throws ArchiveException {
        byte[] header = new byte[BLOCK];
        try {
            int n;
            while ((n = read(in, header, BLOCK)) > 0) {
                if (n < BLOCK) {
                    throw new ArchiveException("Archive ends inside a header");
                }
                if (isZero(header)) {
                    break;
                }
                if (!lenient && octal(header, 148, 8) != checksum(header)) {
                    throw new ArchiveException("Bad header checksum");
                }
                int size = (int) octal(header, 124, 12);
                String name = string(header, 0, 100);
                Date modified = new Date(octal(header, 136, 12) * 1000);
                String description = string(header, 265, 32);
                byte type = header[156];

                byte[] data = new byte[size];
                int padding = (BLOCK - size % BLOCK) % BLOCK;
                if (read(in, data, size) < size || read(in, header, padding) < padding) {
                    throw new ArchiveException("Archive ends inside " + name);
                }
                if (type == '0' || type == 0) {
                    entries.addElement(new ArchiveEntry(name, size, modified, description, data));
                }
            }
        } catch (IOException e) {
            throw new ArchiveException(e.toString());
        }
    }

    /**
     * The entries in archive order.
     */
    public Vector getEntries() {
        return entries;
    }

    /**
     * The entries whose names are in names, in archive order.
     */
    public Enumeration getEntries(Vector names) {
        Vector found = new Vector();
        for (Enumeration e = entries.elements(); e.hasMoreElements();) {
            ArchiveEntry entry = (ArchiveEntry) e.nextElement();
            if (names.contains(entry.name)) {
                found.addElement(entry);
            }
        }
        return found.elements();
    }

    /**
     * Reads up to len bytes into buf and returns how many were read before the stream ended.
     */
    private static int read(DataInputStream in, byte[] buf, int len) throws IOException {
        int total = 0;
        while (total < len) {
            int n = in.read(buf, total, len - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }

    private static boolean isZero(byte[] block) {
        for (int i = 0; i < block.length; i++) {
            if (block[i] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The sum of the header's unsigned bytes, its checksum field counted as eight spaces.
     */
    static long checksum(byte[] header) {
        long sum = 0;
        for (int i = 0; i < header.length; i++) {
            sum += (i >= 148 && i < 156) ? ' ' : header[i] & 0xff;
        }
        return sum;
    }

    /**
     * An octal number field: leading spaces, then octal digits up to a NUL, a space or its end.
     */
    private static long octal(byte[] header, int offset, int length) throws ArchiveException {
        long value = 0;
        int i = offset;
        int end = offset + length;
        while (i < end && header[i] == ' ') {
            i++;
        }
        for (; i < end && header[i] != 0 && header[i] != ' '; i++) {
            if (header[i] < '0' || header[i] > '7') {
                throw new ArchiveException("Not an octal number");
            }
            value = value * 8 + (header[i] - '0');
        }
        return value;
    }

    /**
     * A text field, up to its first NUL.
     */
    private static String string(byte[] header, int offset, int length) throws IOException {
        int end = offset;
        while (end < offset + length && header[end] != 0) {
            end++;
        }
        return new String(header, offset, end - offset, "UTF-8");
    }
}
