import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

/**
 * The selection list: archive entries (ArchiveEntry) or bare file names, each with a check box.
 */
public class SelectionList extends List {
    public Command selectAllCommand = new Command("Select all", Command.SCREEN, 2);
    public Command unselectAllCommand = new Command("Unselect all", Command.SCREEN, 3);
    public Command okCommand = new Command("OK", Command.OK, 1);
    public Command backCommand = new Command("Back", Command.BACK, 2);
    public Command viewCommand = new Command("View", Command.SCREEN, 4);
    /**
     * The items shown, as handed to setItems.
     */
    public Vector items;

    public SelectionList(String title, CreatorTheme listener) {
        super(title, List.MULTIPLE);
        addCommand(okCommand);
        addCommand(selectAllCommand);
        addCommand(unselectAllCommand);
        addCommand(viewCommand);
        addCommand(backCommand);
        setCommandListener(listener);
    }

    /**
     * Shows the items, each checked when selected is true.
     */
    public void setItems(Vector items, boolean selected) {
        deleteAll();
        this.items = items;
        for (int i = 0; i < items.size(); i++) {
            Object item = items.elementAt(i);
            append(item instanceof ArchiveEntry ? ((ArchiveEntry) item).name : (String) item, null);
            setSelectedIndex(i, selected);
        }
    }

    /**
     * A new Vector of the names of the checked items, in list order.
     */
    public Vector getSelectedNames() {
        Vector names = new Vector();
        for (int i = 0; i < size(); i++) {
            if (isSelected(i)) {
                names.addElement(getString(i));
            }
        }
        return names;
    }
}
