/*
 * Lets the user browse the phone's file system and hands the choice back to CreatorTheme. The
 * constructor lists the starting folder through show, which replaces the list contents and the
 * current folder together. commandAction then descends into a folder, climbs with "..", or, by
 * mode, passes one file URL, the folder path or the URLs of all listed files to the midlet. The
 * folder field is the state show and commandAction share, and it changes only after a listing
 * succeeds.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * The file picker, over the phone's file system. Mode 0 picks a file whose extension is one of
 * extensions, mode 1 a folder, mode 2 all files of a folder. A folder is kept without scheme and
 * without leading '/', such as "e/themes/"; null stands for the roots.
 */
public class FilePicker extends List implements CommandListener {
    /**
     * Label of the entry that climbs one folder; it is shown only below the roots and is skipped
     * when mode 2 gathers files.
     */
    private static final String UP = "..";
    private CreatorTheme midlet;
    private int mode;
    private String folder;
    /**
     * Parallel to icons: icons[i] is drawn next to a file whose extension matches extensions[i].
     * Both are read only in mode 0.
     */
    private String[] extensions;
    private Image[] icons;
    private Command selectCommand = new Command("Select", Command.OK, 1);
    private Command backCommand = new Command("Back", Command.BACK, 2);

    public FilePicker(CreatorTheme midlet, int mode, String folder, Display display,
            String[] extensions, Image[] icons) {
        super("Browse", List.IMPLICIT);
        this.midlet = midlet;
        this.mode = mode;
        this.extensions = extensions;
        this.icons = icons;
        // In mode 0 a file is chosen by selecting it, so only modes 1 and 2 get a Select command.
        if (mode != 0) {
            addCommand(selectCommand);
        }
        addCommand(backCommand);
        setCommandListener(this);
        // this.folder is set by show, and only once the listing has been obtained.
        show(folder);
    }

    /**
     * Lists a folder, or the roots when folder is null.
     */
    private void show(String folder) {
        try {
            Enumeration names;
            // Root names end in '/', such as "e/", so they are appended as folders below.
            if (folder == null) {
                names = FileSystemRegistry.listRoots();
            } else {
                FileConnection fc = (FileConnection) Connector.open("file:///" + folder,
                        Connector.READ);
                try {
                    names = fc.list();
                } finally {
                    fc.close();
                }
            }
            // The old entries and folder are replaced only after the listing succeeded, so an
            // IOException leaves the previous view in place.
            deleteAll();
            this.folder = folder;
            setTitle(folder == null ? "Browse" : folder);
            if (folder != null) {
                append(UP, null);
            }
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                // Subfolders are always listed so the user can descend; mode 2 lists every file;
                // mode 1 hides plain files.
                if (name.endsWith("/") || mode == 2) {
                    append(name, null);
                } else if (mode == 0) {
                    // A file is appended once for each matching extension, case ignored, so a
                    // repeated extension lists it twice.
                    for (int i = 0; i < extensions.length; i++) {
                        if (extensions[i].equalsIgnoreCase(CreatorTheme.getExt(name))) {
                            append(name, icons[i]);
                        }
                    }
                }
            }
        } catch (SecurityException e) {
            midlet.handleSecurityStop();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void commandAction(Command cmd, Displayable d) {
        if (cmd == backCommand) {
            midlet.resume();
        } else if (cmd == selectCommand) {
            // At the roots there is no folder to hand back, so Select does nothing.
            if (folder == null) {
                return;
            }
            if (mode == 1) {
                // The folder goes back as a path, not a URL: "e/themes/" becomes "/e/themes/".
                midlet.consumeFolderPath("/" + folder);
                return;
            }
            // Mode 2 listed every file, so this gathers the folder's files, leaving out ".." and
            // subfolders.
            Vector files = new Vector();
            for (int i = 0; i < size(); i++) {
                String name = getString(i);
                if (!name.equals(UP) && !name.endsWith("/")) {
                    files.addElement("file:///" + folder + name);
                }
            }
            // An empty folder makes no call.
            if (!files.isEmpty()) {
                String[] urls = new String[files.size()];
                files.copyInto(urls);
                midlet.consumeFilePack(urls);
            }
        } else if (getSelectedIndex() >= 0) {
            String name = getString(getSelectedIndex());
            if (name.equals(UP)) {
                // The search starts at length - 2 to pass the trailing '/': "e/themes/" finds '/'
                // at 1 and gives "e/"; "e/" finds none, -1 + 1 gives "", which means the roots.
                String up = folder.substring(0, folder.lastIndexOf('/', folder.length() - 2) + 1);
                show(up.length() == 0 ? null : up);
            } else if (name.endsWith("/")) {
                // At the roots the root name itself is the folder path.
                show(folder == null ? name : folder + name);
            } else if (mode == 0) {
                // Only mode 0 reacts to selecting a plain file.
                midlet.consumeFilePath("file:///" + folder + name);
            }
        }
    }
}
