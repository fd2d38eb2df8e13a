import javax.microedition.lcdui.Form;

/**
 * The progress form: a report that grows a line at a time.
 */
public class f extends Form {
    public f(String title) {
        super(title);
    }

    /**
     * Appends text to the report as a line of its own.
     */
    public void a(String text) {
        append(text + "\n");
    }
}
