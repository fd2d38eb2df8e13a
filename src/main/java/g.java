/**
 * Thrown by CreatorTheme.extractXmlSource when an XML file cannot be parsed.
 */
public class g extends Exception {
    public g(String message) {
        super(message);
    }
}
