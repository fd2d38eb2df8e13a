import java.util.Date;

/**
 * One archive entry: a file's name, size, modification time, description and data.
 */
public class ArchiveEntry {
    public String name;
    public int size;
    public Date modified;
    public String description;
    public byte[] data;

    public ArchiveEntry(String name, int size, Date modified, String description, byte[] data) {
        this.name = name;
        this.size = size;
        this.modified = modified;
        this.description = description;
        this.data = data;
    }
}
