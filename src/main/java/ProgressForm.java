import javax.microedition.lcdui.Form;

/**
 * The progress form: a report that grows a line at a time.
 */
public class ProgressForm extends Form {
    public ProgressForm(String title) {
        super(title);
    }

    /**
     * Appends text to the report as a line of its own.
     */
    public void addLine(String text) {
        append(text + "\n");
    }
}
