import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

/**
 * The selection list: archive entries (ArchiveEntry) or bare file names, each with a check box.
 */
public class c extends List {
    public Command a = new Command("Select all", Command.SCREEN, 2);
    public Command b = new Command("Unselect all", Command.SCREEN, 3);
    public Command c = new Command("OK", Command.OK, 1);
    public Command d = new Command("Back", Command.BACK, 2);
    public Command e = new Command("View", Command.SCREEN, 4);
    /**
     * The items shown, as handed to a(Vector, boolean).
     */
    public Vector a_3;

    public c(String title, CreatorTheme listener) {
        super(title, List.MULTIPLE);
        addCommand(c);
        addCommand(a);
        addCommand(b);
        addCommand(e);
        addCommand(d);
        setCommandListener(listener);
    }

    /**
     * Shows the items, each checked when selected is true.
     */
    public void a(Vector items, boolean selected) {
        deleteAll();
        a_3 = items;
        for (int i = 0; i < items.size(); i++) {
            Object item = items.elementAt(i);
            append(item instanceof ArchiveEntry ? ((ArchiveEntry) item).name : (String) item, null);
            setSelectedIndex(i, selected);
        }
    }

    /**
     * A new Vector of the names of the checked items, in list order.
     */
    public Vector a() {
        Vector names = new Vector();
        for (int i = 0; i < size(); i++) {
            if (isSelected(i)) {
                names.addElement(getString(i));
            }
        }
        return names;
    }
}
