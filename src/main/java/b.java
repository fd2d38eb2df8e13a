/**
 * Thrown by the archive reader d when an archive cannot be read.
 */
public class b extends Exception {
    public b(String message) {
        super(message);
    }
}
