/**
 * Thrown by CreatorTheme.extractXmlSource when an XML file cannot be parsed.
 */
public class XmlException extends Exception {
    public XmlException(String message) {
        super(message);
    }
}
