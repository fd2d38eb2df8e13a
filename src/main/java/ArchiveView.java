import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * The archive view: the items of an archive (ArchiveEntry objects) or of a folder (bare file names).
 */
public class ArchiveView extends List {
    public Command backCommand = new Command("Back", Command.BACK, 1);
    private String path;
    private Vector items;

    public ArchiveView(String path, Vector items, CreatorTheme listener) {
        super(path, List.IMPLICIT);
        this.path = path;
        this.items = items;
        for (int i = 0; i < items.size(); i++) {
            Object item = items.elementAt(i);
            append(item instanceof ArchiveEntry ? ((ArchiveEntry) item).name : (String) item, null);
        }
        addCommand(backCommand);
        setCommandListener(listener);
    }

    /**
     * Shows the selected item on an Alert that returns here: its name and size in bytes, and a
     * picture (its extension in PIC_EXTS) as its image.
     */
    public void showSelected() {
        int index = getSelectedIndex();
        if (index < 0) {
            return;
        }
        Object item = items.elementAt(index);
        String name = getString(index);
        boolean picture = StringList.contains(CreatorTheme.getExt(name), CreatorTheme.PIC_EXTS);
        Alert alert = new Alert(name);
        alert.setTimeout(Alert.FOREVER);
        try {
            byte[] data = null;
            long size;
            if (item instanceof ArchiveEntry) {
                data = ((ArchiveEntry) item).data;
                size = data.length;
            } else {
                FileConnection fc = (FileConnection) Connector.open("file://" + path + name,
                        Connector.READ);
                try {
                    size = fc.fileSize();
                    if (picture) {
                        data = new byte[(int) size];
                        DataInputStream in = fc.openDataInputStream();
                        in.readFully(data);
                        in.close();
                    }
                } finally {
                    fc.close();
                }
            }
            alert.setString(name + "\n" + size + " bytes");
            if (picture) {
                alert.setImage(Image.createImage(data, 0, data.length));
            }
        } catch (IllegalArgumentException e) {
            // A picture the phone cannot decode is shown by its name and size only.
        } catch (IOException e) {
            alert.setString(e.toString());
        }
        CreatorTheme.display.setCurrent(alert, this);
    }
}
