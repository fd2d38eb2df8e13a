import java.util.Date;

/**
 * One archive entry: a file's name, size, modification time, description and data.
 */
public class k {
    public String a;
    public int size;
    public Date modified;
    public String description;
    public byte[] a_5;

    public k(String name, int size, Date modified, String description, byte[] data) {
        a = name;
        this.size = size;
        this.modified = modified;
        this.description = description;
        a_5 = data;
    }
}
