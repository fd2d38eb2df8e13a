/**
 * Thrown by ArchiveReader when an archive cannot be read.
 */
public class ArchiveException extends Exception {
    public ArchiveException(String message) {
        super(message);
    }
}
