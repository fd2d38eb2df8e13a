/*
 * Runs a MIDlet that unpacks entries from an archive file and packs chosen files into a new
 * archive, using JSR-75 file connections. The menu list leads to an extract form or a pack form;
 * each form fills in step by step as FilePicker screens report a source and a destination through
 * the consume callbacks, which return to the screen remembered in previous. The integer mode field
 * is shared between the command handlers and the worker thread and picks what run does: 0 opens
 * the archive and lists its entries, 3 writes the chosen entries, 2 lists the files to pack, and 1
 * builds and writes the archive. The expected order is form, picker, worker, SelectionList
 * browser, then worker again, with progressForm showing the log of each run.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The Application Main Class
 *
 */
public class CreatorTheme extends MIDlet
        implements CommandListener, ItemCommandListener,
        ItemStateListener, Runnable {
    //Display
    public static Display display;

    /**
     * Screen the app shows and returns to; startApp redisplays it after a pause or minimize, and
     * resume() restores it from previous.
     */
    private Displayable current;
    /**
     * Screen that was showing when a picker opened, so resume() can go back to the form that asked
     * for the path.
     */
    private Displayable previous;
    //Writable Var
    private String sourcePath;
    private String destPath;
    /**
     * Plain file names (no folder) chosen for packing, or the entry names picked in the browser;
     * the pack worker clears it in its finally block.
     */
    private Vector selectedFiles;
    //Object
    private ArchiveReader archive = null;
    /**
     * Thread running run(); destroyApp only drops the reference and does not stop a running task.
     */
    private Thread worker;
    /**
     * -1 with no task, 0 for extract before the browser, 3 for extract after it, 2 for pack before
     * the browser and 1 for pack after it; run() switches on this value.
     */
    private int mode = -1;
    /**
     * Files that prepareFiles put in neither the audio nor the picture group while Save All is on;
     * they are removed from selectedFiles when the user confirms otherFilesAlert.
     */
    private Vector otherFiles;
    /**
     * Audio files found by prepareFiles while Save All is on; more than two of them trigger
     * audioFilesAlert and, when confirmed, they are removed from the selection.
     */
    private Vector audioFiles;
    //Main Menu
    private String[] menuLabels = {
        "Extract File",
        "Pack File",
        "About",
        "Minimize"
    };
    /**
     * Icon paths in the same order as menuLabels; the append sits inside the same try as the icon
     * load, so a label whose icon fails to load is left out of the menu.
     */
    private String[] menuIcons = {
        "/res/extract.png",
        "/res/add.png",
        "/res/about.png",
        "/res/minimize.png"
    };
    /**
     * Implicit list whose selected index, 0 to 3, commandAction maps to extract, pack, about and
     * minimize.
     */
    private List menuList = new List("Menu", List.IMPLICIT);
    //File Browser
    private SelectionList browser = new SelectionList("Archive", this);
    /**
     * Created anew each time the browser's view command runs, over the browser's current items.
     */
    private ArchiveView archiveView;
    //Progress Form
    private ProgressForm progressForm = new ProgressForm("Finish");
    //Main Forms
    private Form extractForm = new Form("Creator Theme");
    /**
     * Rows are appended in order by setSourceFiles and setDestArchive; itemStateChanged depends on
     * advancedChoice being the last item.
     */
    private Form packForm = new Form("Creator Theme");
    /**
     * Shows the about text and a hyperlink item, with a single command back to the menu.
     */
    private Form aboutForm = new Form("About");
    //About Widget
    private StringItem aboutText = new StringItem(
            "Creator Theme " + getAppProperty("MIDlet-Version") + "\n",
            "Untuk dapat menggunakan aplikasi ini minimal HP harus dukung program JAVA JSR-75 dan aplikasi ini khusus untuk pengguna HP Sony Ericsson." + "\n\n" +
            "Aplikasi ini adalah product dari JANEDOE dalam bahasa rusia dan ditranslate ke bahasa inggris oleh exampleuser, kami mohon maaf jika dalam pemakaian aplikasi ini ada kata atau kalimat yang tidak dimengerti harap dimaklumi karena yang mengganti bahasa aplikasi ini tidak mahir dalam bidang pengeditan aplikasi, penggantian bahasa dalam aplikasi ini sendiri melalui penggantian semua text terlebih dulu dan melalui beberapa kali pengepakan file maka tidak ada kata tidak mungkin jika ada beberapa kata atau kalimat yang tidak sempat diganti dan dibenarkan lagi menjadi sebuah kalimat panduan." + "\n\n" +
            "\n" + "Kunjungi exampleuser'blog");
    /**
     * Hyperlink item whose default connectCommand makes the item command handler call
     * platformRequest.
     */
    private StringItem blogItem = new StringItem("",
            "http://exampleuser.example", StringItem.HYPERLINK);
    //Other Widget
    private TextField fileNameField = new TextField("File Name", "",
            255, TextField.ANY);
    /**
     * Limited to 32 characters; its text is stored as the description of every entry in a packed
     * archive and must be non-blank for pack OK to proceed.
     */
    private TextField descriptionField = new TextField("Description", "",
            32, TextField.ANY);
    //Extensions
    private final String[] pickerExtensions = {"thm", "tar"};
    /**
     * Index 0 is .thm and index 1 is .tar; the selected label is appended to the file name field
     * to form the output name, and only index 0 runs the prepareFiles checks.
     */
    private String[] formatLabels = {".thm", ".tar"};
    /**
     * Icon paths parallel to formatLabels, loaded in the constructor.
     */
    private String[] formatIconPaths = {"/res/thm.png", "/res/tar.png"};
    /**
     * Also handed to the file picker for its archive icons; an entry stays null if its image fails
     * to load, and that format is then missing from formatChoice.
     */
    private Image[] formatImages = new Image[formatIconPaths.length];
    /**
     * Popup choice; its changes reach itemStateChanged, which adds or removes advancedChoice.
     */
    private ChoiceGroup formatChoice = new ChoiceGroup("Format",
            ChoiceGroup.POPUP);
    /**
     * Index 0 is read as the Save All flag and index 1 as the XML flag, both by prepareFiles and
     * by the pack worker.
     */
    private String[] advancedLabels = {"Save All", "XML"};
    /**
     * Multiple choice, shown only while the .thm format is selected.
     */
    private ChoiceGroup advancedChoice = new ChoiceGroup("Advanced",
            ChoiceGroup.MULTIPLE,
            advancedLabels, null);
    //Warning
    private Alert invalidNameAlert = new Alert("Information",
            "Invalid " + fileNameField.getLabel() + "\" и \"" +
            descriptionField.getLabel() + "\"", null, AlertType.WARNING);
    /**
     * Shown when pack source and destination folders match ignoring case; confirming still starts
     * the worker, while its back command returns to the current form.
     */
    private Alert sameFolderAlert = new Alert("Bonpis", "Hacker",
            null, AlertType.WARNING);
    /**
     * Message text is set by prepareFiles with the list of other files before it is shown.
     */
    private Alert otherFilesAlert = new Alert("Ap y?",
            null, null, AlertType.WARNING);
    /**
     * Message text is set by prepareFiles with the list of audio files before it is shown.
     */
    private Alert audioFilesAlert = new Alert("Ap y?",
            null, null, AlertType.WARNING);
    /**
     * Any command on this alert ends the MIDlet, since commandAction checks it before the
     * per-screen dispatch.
     */
    private Alert securityAlert = new Alert("Dih ki ap", "Exampleuser", null, AlertType.ERROR);
    /**
     * Any command on this alert returns to the pack form, so the user can change the selection.
     */
    private Alert xmlAlert = new Alert("Sertakan XML1", null, null, AlertType.WARNING);
    /**
     * Shown for three seconds when the browser's OK is pressed with nothing selected.
     */
    private Alert noFilesAlert = new Alert("Lihat", "Wah", null, AlertType.WARNING);
    //Command
    private Command alertOkCommand = new Command("Aku", Command.OK, 1);
    /**
     * Cancel command shared by three alerts; it returns to a form without starting the worker.
     */
    private Command alertBackCommand = new Command("Weh", Command.CANCEL, 2);
    /**
     * Option, Save as and OK form a chain on each form: each set method removes the current one
     * and adds the next, and resetForm restores Option.
     */
    private Command extractOptionCommand = new Command("Option", Command.SCREEN, 1);
    private Command extractSaveAsCommand = new Command("Save as", Command.SCREEN, 1);
    private Command packOptionCommand = new Command("Option", Command.SCREEN, 1);
    private Command packSaveAsCommand = new Command("Save as", Command.SCREEN, 1);
    /**
     * Starts the extract worker in mode 0 once both source and destination are set.
     */
    private Command extractOkCommand = new Command("OK", Command.OK, 1);
    /**
     * Validates name and description, then starts the pack worker in mode 2.
     */
    private Command packOkCommand = new Command("OK", Command.OK, 1);
    /**
     * Added to progressForm only when a worker finishes or fails, so the user cannot leave the log
     * while work is running, except through the menu back command.
     */
    private Command backCommand = new Command("Back", Command.SCREEN, 1);
    /**
     * Resets both forms and paths before showing the menu.
     */
    private Command backToMenuCommand = new Command("Back", Command.BACK, 2);
    private Command exitCommand = new Command("Exit", Command.EXIT, 2);
    /**
     * Default command of the four Open browse buttons; it reopens the picker that matches the
     * button.
     */
    private Command openBrowseCommand = new Command("Open browse", Command.ITEM, 0);
    /**
     * Default command of the hyperlink item on the about form.
     */
    private Command connectCommand = new Command("Connect", Command.ITEM, 0);
    //StringItem
    private StringItem filePathItem;
    /**
     * Null until a destination is set; setDestFolder and setDestArchive build the form rows only
     * while it is null, and resetForm nulls it again.
     */
    private StringItem savePathItem;
    /**
     * Buttons placed under the path rows so the user can pick a path again after the first choice.
     */
    private StringItem extractSourceItem = new StringItem("", "Open browse", Item.BUTTON);
    private StringItem extractDestItem = new StringItem("", "Open browse", Item.BUTTON);
    private StringItem packSourceItem = new StringItem("", "Open browse", Item.BUTTON);
    private StringItem packDestItem = new StringItem("", "Open browse", Item.BUTTON);
    //Other Constant
    private static final char[] invalidFileNameChars = {'|', '\\', '?', '*',
        '<', '\"', ':', '>', '/'};
    /**
     * Extension compared ignoring case by prepareFiles and the pack worker.
     */
    public static final String XML_EXT = "xml";
    /**
     * With Save All on, files with these extensions are kept in the pack silently.
     */
    public static final String[] PIC_EXTS = {"jpg", "jpeg", "gif", "png", "mng", "svg"};
    /**
     * With Save All on, files with these extensions are counted for audioFilesAlert.
     */
    public static final String[] AUDIO_EXTS = {"mid", "imy", "emy", "mp3", "rhz", "sp"};

    /**
     * The CreatorTheme constructor.
     */
    public CreatorTheme() {
        // Probes for the AMMS class by name; only when loading fails do the alerts get
        // alertOkCommand.
        try {
            Class.forName("javax.microedition.amms.GlobalManager");
        } catch (ClassNotFoundException e) {
            //Without AMMS the alerts get an explicit confirm command
            sameFolderAlert.addCommand(alertOkCommand);
            otherFilesAlert.addCommand(alertOkCommand);
            audioFilesAlert.addCommand(alertOkCommand);
            xmlAlert.addCommand(alertOkCommand);
            securityAlert.addCommand(alertOkCommand);
        }

        //Warning Widget
        xmlAlert.setTimeout(Alert.FOREVER);
        // Alerts that wait with a FOREVER timeout and have this listener leave the screen change
        // to commandAction, so each of them needs a branch there that sets the next screen.
        xmlAlert.setCommandListener(this);
        securityAlert.setTimeout(Alert.FOREVER);
        securityAlert.setCommandListener(this);
        sameFolderAlert.setTimeout(Alert.FOREVER);
        sameFolderAlert.addCommand(alertBackCommand);
        sameFolderAlert.setCommandListener(this);
        otherFilesAlert.setTimeout(Alert.FOREVER);
        otherFilesAlert.addCommand(alertBackCommand);
        otherFilesAlert.setCommandListener(this);
        audioFilesAlert.setTimeout(Alert.FOREVER);
        audioFilesAlert.addCommand(alertBackCommand);
        audioFilesAlert.setCommandListener(this);
        // These two alerts have no listener and time out after three seconds, returning to the
        // screen passed with them or the current one.
        invalidNameAlert.setTimeout(3000);
        noFilesAlert.setTimeout(3000);

        //About Menu Widget
        aboutForm.append(aboutText);
        aboutForm.append(blogItem);
        // Selecting the link fires connectCommand through the item command handler.
        blogItem.setDefaultCommand(connectCommand);
        blogItem.setItemCommandListener(this);
        aboutForm.addCommand(backToMenuCommand);
        aboutForm.setCommandListener(this);

        //Other Widget
        for (int i = 0; i < formatLabels.length; i++) {
            try {
                formatImages[i] =
                        Image.createImage(formatIconPaths[i]);
                formatChoice.append(formatLabels[i], formatImages[i]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //Main Menu
        for (int i = 0; i < menuLabels.length; i++) {
            try {
                menuList.append(menuLabels[i],
                        Image.createImage(menuIcons[i]));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Exit is on the menu list only; the other screens reach it through the back-to-menu
        // command.
        menuList.addCommand(exitCommand);
        menuList.setSelectCommand(List.SELECT_COMMAND);
        menuList.setCommandListener(this);

        //Pack Form
        packForm.addCommand(backToMenuCommand);
        // The pack form starts with Option only; Save as and OK appear as paths get chosen.
        packForm.addCommand(packOptionCommand);
        packForm.setCommandListener(this);
        packForm.setItemStateListener(this);
        //Extract Form
        extractForm.addCommand(backToMenuCommand);
        extractForm.addCommand(extractOptionCommand);
        extractForm.setCommandListener(this);
        //Progress Form
        progressForm.addCommand(backToMenuCommand);
        // The progress form gets its Back command later, from run().
        progressForm.setCommandListener(this);
        //Show Menu List
        current = menuList;
    }

    /**
     * Main application activity starts here.
     */
    public void startApp() {
        // Runs a garbage collection pass before showing the screen, as the worker also does after
        // large steps.
        System.gc();
        // The Display is fetched once and kept in a static field that every screen change uses.
        if (display == null) {
            display = Display.getDisplay(this);
        }
        // Shows current, which keeps the last screen across pauses and minimizing.
        display.setCurrent(current);
    }

    /**
     * Handler for pausing the application.
     * <p>The MIDlet must implement this method; do nothing if not required.</p>
     */
    public void pauseApp() {
    }

    /**
     * Called on MIDlet destroy.
     * @param unc if true, the destroy is unconditional.
     */
    public void destroyApp(boolean unc) {
        // Drops the worker reference; a running thread is not interrupted.
        worker = null;
    }

    /**
     * Miscellaneous event processing method Command
     */
    public void commandAction(Command cmd, Displayable d) {
        // User Accepted Exit
        if (cmd == exitCommand) {
            // Exit, back-to-menu and securityAlert are checked before the per-screen dispatch so
            // they work from any screen they are attached to.
            notifyDestroyed();
            return;
        }

        // User Accepted Back Menu to Main Menu and Reset Other Form
        if (cmd == backToMenuCommand) {
            // Clears both forms and all paths, so the next task starts from an empty form; mode -1
            // makes a browser back from an unknown mode go to the menu.
            resetForm();
            current = menuList;
            mode = -1;
            display.setCurrent(current);
            return;
        }

        // User Accepted Security React Alert
        if (d == securityAlert) {
            // Any command from the security alert ends the MIDlet.
            notifyDestroyed();
            return;
        }

        // Main Menu Selection
        if (d == menuList) {
            // Uses the selection index, so indices here must match the order labels were appended
            // to menuList.
            if (cmd == List.SELECT_COMMAND) {
                switch (menuList.getSelectedIndex()) {
                    case 0:
                        current = extractForm;
                        // Pack uses mode 2 and not 1, because 1 marks the stage after the browser.
                        mode = 0;
                        display.setCurrent(current);
                        break;
                    case 1:
                        current = packForm;
                        mode = 2;
                        display.setCurrent(current);
                        break;
                    case 2:
                        current = aboutForm;
                        display.setCurrent(current);
                        break;
                    case 3:
                        current = menuList;
                        // Setting the current Displayable to null asks the device to send the
                        // MIDlet to the background; current stays menuList so startApp shows the
                        // menu again.
                        display.setCurrent(null);
                        break;
                }
                return;
            }
        } else if (d == extractForm) {
            // The extract form walks Option, then Save as, then OK; each command appears only
            // after the previous path was set.
            if (cmd == extractOptionCommand) {
                openFilePicker();
                return;
            }
            if (cmd == extractSaveAsCommand) {
                openFolderPicker();
                return;
            }
            if (cmd == extractOkCommand) {
                // Mode 0 makes the worker open the archive and list its entries in the browser.
                mode = 0;
                startWorker();
                return;
            }
        } else if (d == packForm) {
            // Pack picks files first, then a destination folder, then OK.
            if (cmd == packOptionCommand) {
                openArchivePicker();
                return;
            }
            if (cmd == packSaveAsCommand) {
                openFolderPicker();
                return;
            }
            if (cmd == packOkCommand) {
                // Both fields must contain text other than spaces; the warning returns to the pack
                // form.
                if (fileNameField.getString().trim().equalsIgnoreCase("") ||
                        descriptionField.getString().trim().equalsIgnoreCase("")) {
                    display.setCurrent(invalidNameAlert, display.getCurrent());
                    return;
                }

                // Compares the folder part of the source with the destination folder ignoring
                // case; the alert can still confirm and pack into the same folder.
                if (sourcePath.equalsIgnoreCase(destPath)) {
                    display.setCurrent(sameFolderAlert);
                    return;
                }
                // Mode 2 makes the worker list the chosen files in the browser for confirmation.
                mode = 2;
                startWorker();
                return;
            }
        } else if (d == browser) {
            // Select all and unselect all only change check marks in the browser; nothing is read
            // until OK.
            if (cmd == browser.selectAllCommand) {
                for (int i = 0; i < browser.size(); i++) {
                    browser.setSelectedIndex(i, true);
                }
                return;
            }
            if (cmd == browser.unselectAllCommand) {
                for (int i = 0; i < browser.size(); i++) {
                    browser.setSelectedIndex(i, false);
                }
                return;
            }
            // Clears the progress log and returns to the form of the current mode; any other mode
            // goes to the menu.
            if (cmd == browser.backCommand) {
                progressForm.deleteAll();
                switch (mode) {
                    case 0:
                        current = extractForm;
                        break;
                    case 2:
                        current = packForm;
                        break;
                    default:
                        current = menuList;
                }
                display.setCurrent(current);
                return;
            }
            if (cmd == browser.okCommand) {
                // An empty selection shows the timed alert and leaves the browser open.
                if (browser.getSelectedNames().isEmpty()) {
                    display.setCurrent(noFilesAlert);
                    return;
                }
                selectedFiles = browser.getSelectedNames();
                // Extract moves to mode 3 so the worker writes the chosen entries; for .thm,
                // prepareFiles returns true when it has shown an alert, leaving mode at 2 and
                // letting the alert handlers start the worker later, while .tar skips the checks.
                switch (mode) {
                    case 0:
                        mode = 3;
                        break;
                    case 2:
                        if (formatChoice.getSelectedIndex() == 0) {
                            if (prepareFiles(selectedFiles,
                                    advancedChoice.isSelected(0),
                                    advancedChoice.isSelected(1))) {
                                return;
                            }
                        }
                        mode = 1;
                        break;
                }
                startWorker();
                return;
            }
            if (cmd == browser.viewCommand) {
                // The view is built from the browser's current items and the source path.
                archiveView = new ArchiveView(sourcePath, browser.items, this);
                current = archiveView;
                display.setCurrent(current);
                return;
            }
        } else if (d instanceof ArchiveView) {
            // Returns to the browser, which still holds its selection.
            if (cmd == archiveView.backCommand) {
                current = browser;
                display.setCurrent(current);
                return;
            }
            if (cmd == List.SELECT_COMMAND) {
                // The view itself shows the selected entry.
                archiveView.showSelected();
                return;
            }
        } else if (d == progressForm) {
            if (cmd == backCommand) {
                // Resets both forms and paths, so the user picks paths again; the missing breaks
                // let mode 3 fall into 0 and mode 1 fall into 2, e.g. mode 3 becomes 0 and shows
                // extractForm.
                resetForm();
                switch (mode) {
                    case 3:
                        mode = 0;
                    case 0:
                        current = extractForm;
                        break;
                    case 1:
                        mode = 2;
                    case 2:
                        current = packForm;
                        break;
                }
                display.setCurrent(current);
                return;
            }
        } else if (d == sameFolderAlert) {
            // Confirming the same-folder warning runs the worker in the current mode, which on the
            // pack form is 2.
            if (cmd == Alert.DISMISS_COMMAND
                    || cmd == alertOkCommand) {
                startWorker();
                return;
            }
            if (cmd == alertBackCommand) {
                display.setCurrent(current);
                return;
            }
        } else if (d == otherFilesAlert) {
            if (cmd == Alert.DISMISS_COMMAND
                    || cmd == alertOkCommand) {
                // Drops the other files from the selection, then shows the audio warning next if
                // it applies, using the same more-than-two test as prepareFiles, or else packs in
                // mode 1.
                removeAll(selectedFiles, otherFiles);
                otherFiles = null;
                if (audioFiles.size() > 2) {
                    display.setCurrent(audioFilesAlert);
                    return;
                } else {
                    audioFiles = null;
                    mode = 1;
                    startWorker();
                    return;
                }
            }
            if (cmd == alertBackCommand) {
                // Discards the selection and lists so the user starts the pack choice again from
                // the form.
                otherFiles = null;
                audioFiles = null;
                selectedFiles = null;
                current = packForm;
                display.setCurrent(current);
                return;
            }
        } else if (d == audioFilesAlert) {
            if (cmd == Alert.DISMISS_COMMAND
                    || cmd == alertOkCommand) {
                // Drops the audio files from the selection and packs the rest.
                removeAll(selectedFiles, audioFiles);
                audioFiles = null;
                mode = 1;
                startWorker();
                return;
            }
            if (cmd == alertBackCommand) {
                otherFiles = null;
                audioFiles = null;
                selectedFiles = null;
                current = packForm;
                display.setCurrent(current);
                return;
            }
        } else if (d == xmlAlert) {
            // Any command returns to the pack form without packing.
            display.setCurrent(packForm);
            return;
        }
    }

    /**
     * Item handling function
     */
    public void commandAction(Command c, Item item) {
        // Maps each Open browse button to the picker that set its path in the first place.
        if (c == openBrowseCommand) {
            if (item == extractSourceItem) {
                openFilePicker();
                return;
            }
            if (item == extractDestItem) {
                openFolderPicker();
                return;
            }
            if (item == packSourceItem) {
                openArchivePicker();
                return;
            }
            if (item == packDestItem) {
                openFolderPicker();
                return;
            }
        } else if (c == connectCommand) {
            try {
                // A missing handler for the link only prints the stack trace; the about form stays
                // shown.
                platformRequest("http://exampleuser.example");
            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Item state changed handling function
     */
    public void itemStateChanged(Item item) {
        // advancedChoice is shown for .thm only, as the last item of packForm (setDestArchive
        // appends it last). The same index can be reported again, on a select key press on the
        // format or after a reset that kept .tar, so the item is only appended or deleted when the
        // last item shows a change.
        if (item == formatChoice) {
            // formatChoice is only on the form after setDestArchive ran, so the form holds items
            // and size()-1 is a valid index.
            boolean shown = packForm.get(packForm.size()-1) == advancedChoice;
            switch (formatChoice.getSelectedIndex()) {
                case 0 :
                    if (!shown) {
                        packForm.append(advancedChoice);
                    }
                    break;
                case 1 :
                    if (shown) {
                        packForm.delete(packForm.size()-1);
                    }
                    break;
            }
        }
    }

    /**
     * Opens the picker screens, remembering the screen to return to
     */
    private void openFilePicker() {
        // Remembers the calling screen, then shows a picker with mode 0, the archive extensions
        // and their icons.
        previous = display.getCurrent();
        current = new FilePicker(this, 0, null, display, pickerExtensions, formatImages);
        display.setCurrent(current);
    }

    /**
     * Picker with mode 1 and no extension or icon filter.
     */
    private void openFolderPicker() {
        previous = display.getCurrent();
        current = new FilePicker(this, 1, null, display, null, null);
        display.setCurrent(current);
    }

    /**
     * Picker with mode 2 and no extension or icon filter.
     */
    private void openArchivePicker() {
        previous = display.getCurrent();
        current = new FilePicker(this, 2, null, display, null, null);
        display.setCurrent(current);
    }

    /**
     * The first call builds the path row and Open browse button on the extract form and swaps
     * Option for Save as; later calls only update the row text.
     */
    private void setSourcePath(String sourcePathNew) {
        sourcePath = sourcePathNew;
        System.out.println("Selected source archive: " + sourcePath);

        if (filePathItem == null) {
            filePathItem = new StringItem("File Path :\n", sourcePath.substring(8));
            extractForm.append(filePathItem);
            extractForm.append(extractSourceItem);
            extractSourceItem.setDefaultCommand(openBrowseCommand);
            extractSourceItem.setItemCommandListener(this);
            extractForm.removeCommand(extractOptionCommand);
            extractForm.addCommand(extractSaveAsCommand);
        } else {
            filePathItem.setText(sourcePathNew);
        }
    }

    /**
     * The first call adds the destination row and button and swaps Save as for OK; later calls
     * only update the row text.
     */
    private void setDestFolder(String destPathNew) {
        destPath = destPathNew;
        System.out.println("Selected destination folder: " + destPath);

        if (savePathItem == null) {
            // Drops the leading '/', e.g. /e:/out/ shows as e:/out/.
            savePathItem = new StringItem("Save as : ", destPath.substring(1));
            extractForm.append(savePathItem);
            extractForm.append(extractDestItem);
            extractDestItem.setDefaultCommand(openBrowseCommand);
            extractDestItem.setItemCommandListener(this);
            extractForm.removeCommand(extractSaveAsCommand);
            extractForm.addCommand(extractOkCommand);
        } else {
            savePathItem.setText(destPathNew);
        }
    }

    /**
     * Expects at least one full file URL; only the names are kept, and the folder of the first
     * file is taken for all of them.
     */
    private void setSourceFiles(String[] files) {
        selectedFiles = new Vector();
        for (int i = 0; i < files.length; i++) {
            selectedFiles.addElement(getFilename(files[i]));
        }
        sourcePath = files[0].substring(7,
                files[0].lastIndexOf('/') + 1);

        System.out.println("Selected source folder: " + sourcePath);

        // The first call builds the source row and button and swaps Option for Save as; later
        // calls only update the row text.
        if (filePathItem == null) {
            filePathItem = new StringItem("File Path : ", sourcePath.substring(1));
            packForm.append(filePathItem);
            packForm.append(packSourceItem);
            packSourceItem.setDefaultCommand(openBrowseCommand);
            packSourceItem.setItemCommandListener(this);
            packForm.removeCommand(packOptionCommand);
            packForm.addCommand(packSaveAsCommand);
        } else {
            filePathItem.setText(sourcePath);
        }
    }

    /**
     * The first call appends destination, name, format, description and advancedChoice in that
     * order, so advancedChoice ends up last as itemStateChanged expects.
     */
    private void setDestArchive(String destArchive) {
        destPath = destArchive;
        System.out.println("Selected destination archive: " + destArchive);

        if (savePathItem == null) {
            savePathItem = new StringItem("Save as ", destArchive.substring(1));
            packForm.append(savePathItem);
            packForm.append(packDestItem);
            packDestItem.setDefaultCommand(openBrowseCommand);
            packDestItem.setItemCommandListener(this);
            packForm.append(fileNameField);
            packForm.append(formatChoice);
            packForm.append(descriptionField);
            // formatChoice starts on index 0 (.thm), which is why advancedChoice is shown from the
            // start.
            packForm.append(advancedChoice);
            packForm.removeCommand(packSaveAsCommand);
            packForm.addCommand(packOkCommand);
        } else {
            savePathItem.setText(destArchive);
        }
    }

    /**
     * Function Work Extract & Pack next start worker
     */
    private void startWorker() {
        // Runs the task off the UI thread so commandAction returns and the progress screen can
        // paint; run reads mode when the thread starts.
        worker = new Thread(this);
        worker.start();
    }

    /**
     * Worker Implement Run
     */
    public void run() {
        // Shows the progress log before any file work begins.
        current = progressForm;
        display.setCurrent(current);

        switch (mode) {
            case 0: //Extract Mode
                progressForm.addLine("Path" + sourcePath +
                        "\n\n\nSave as :" + destPath);
                progressForm.addLine("Inilah hasil dari file yang diextract");
                FileConnection fc = null;
                DataInputStream dis = null;
                archive = null;
                boolean readAgain = false;
                // Opens the archive read-only; a SecurityException (access denied) shows
                // securityAlert, which ends the app on any command.
                try {
                    fc = (FileConnection) Connector.open(sourcePath,
                            Connector.READ);
                    dis = fc.openDataInputStream();
                } catch (SecurityException e) {
                    display.setCurrent(securityAlert);
                    return;
                } catch (IOException io) {
                    io.printStackTrace();
                    progressForm.addLine("Bah tmbh bngng");//smth went wrong
                    progressForm.addCommand(backCommand);
                    return;
                }

                //Trying To Open Archive
                try {
                    // The first attempt passes false. If it throws ArchiveException, the file is
                    // reopened and read again with true. A fresh stream is needed because the first
                    // one has been read and closed.
                    archive = new ArchiveReader(dis, false);
                } catch (ArchiveException e) {
                    // A failed first read only sets the flag; the retry happens after the first
                    // stream is closed.
                    readAgain = true;
                } finally {
                    // Closes the first stream whether or not reading succeeded, so archive is used
                    // later without an open stream.
                    try {
                        dis.close();
                        fc.close();
                    } catch (IOException io) {
                        io.printStackTrace();
                    }
                }
                // The second attempt reopens the file from the start; failing again logs an error
                // and offers Back.
                if (readAgain) {
                    progressForm.addLine("Archive1");
                    try {
                        fc = (FileConnection) Connector.open(sourcePath,
                                Connector.READ);
                        // Resets dis so the finally block closes a stream only if this attempt
                        // opened one.
                        dis = null;
                        dis = fc.openDataInputStream();
                        archive = new ArchiveReader(dis, true);
                    } catch (ArchiveException e) {
                        progressForm.addLine("Name");
                        progressForm.addCommand(backCommand);
                        return;
                    } catch (SecurityException e) {
                        display.setCurrent(securityAlert);
                        return;
                    } catch (IOException io) {
                        io.printStackTrace();
                        progressForm.addLine("Bah tmbh bngng");//smth went wrong
                        progressForm.addCommand(backCommand);
                        return;
                    } finally {
                        try {
                            if (dis != null) {
                                dis.close();
                            }
                            fc.close();
                        } catch (IOException io) {
                            io.printStackTrace();
                        }
                    }
                }

                // Lists the archive's entries for the user to pick from; the browser's OK then
                // moves mode to 3.
                browser.setItems(archive.getEntries(), false);
                progressForm.addLine("Dan dibawah ini adalah nama file dan jenis filenya");//inside have files
                current = browser;
                display.setCurrent(current);
                break;

            case 1: //Pack After Browser
                mode = 1;
                progressForm.addLine("Report");
                // Entries are collected in selection order, so after prepareFiles an .xml file
                // comes first in the archive.
                Vector newArchiveFiles = new Vector();
                fc = null;
                dis = null;
                try {
                    for (Enumeration e = selectedFiles.elements();
                            e.hasMoreElements();) {
                        String path = (String) e.nextElement();
                        fc = (FileConnection) Connector.open(
                                "file://" + sourcePath + path,
                                Connector.READ);
                        // A missing file is logged and skipped, and packing continues with the
                        // rest.
                        if (!fc.exists()) {
                            progressForm.addLine("FTP");//file does not exist
                            fc.close();
                            continue;
                        }

                        // The whole file is read into memory, sized by fileSize cast to int.
                        byte[] buffer = new byte[(int) fc.fileSize()];
                        dis = fc.openDataInputStream();

                        // The XML option lowercases both the source values inside .xml files and
                        // the stored entry names (newName below), so both end up in lower case.
                        if (advancedChoice.isSelected(1) &&
                                getExt(path).equalsIgnoreCase(XML_EXT)) {
                            // Reads exactly the file length, lowercasing source attribute values
                            // when the XML option is on.
                            buffer = extractXmlSource(dis, buffer.length);
                        } else {
                            dis.readFully(buffer);
                        }
                        String newName = fc.getName();

                        if (advancedChoice.isSelected(1)) {
                            newName = newName.toLowerCase();
                        }

                        // Size comes from fileSize and the date from lastModified; every entry
                        // gets the same description.
                        newArchiveFiles.addElement(
                                new ArchiveEntry(newName,
                                (int) fc.fileSize(),
                                new Date(fc.lastModified()),
                                descriptionField.getString(),
                                buffer));

                        // Closes and nulls both handles so the finally block does not close them
                        // again.
                        dis.close();
                        fc.close();
                        dis = null;
                        fc = null;
                        progressForm.addLine(path + " =>OK");
                    }
                } catch (SecurityException e) {
                    display.setCurrent(securityAlert);
                    return;
                } catch (IOException io) {
                    io.printStackTrace();
                    progressForm.addLine("Bah tmbh bngng");//smth went wrong
                    progressForm.addCommand(backCommand);
                    return;
                } catch (XmlException xmlEx) {
                    progressForm.addLine("Sertakan XML");//include xml
                    progressForm.addCommand(backCommand);
                    return;
                } finally {
                    try {
                        // Clears the selection on every exit path, so a new pack needs a new
                        // selection.
                        selectedFiles = null;
                        if (dis != null) {
                            dis.close();
                        }
                        if (fc != null) {
                            fc.close();
                        }
                    } catch (IOException io) {
                        io.printStackTrace();
                    }
                }

                // Logged after reading and before the archive is written.
                progressForm.addLine("Finished");
                fc = null;
                DataOutputStream dos = null;
                try {
                    fc = (FileConnection) Connector.open("file://" +
                            destPath + fileNameField.getString() +
                            formatChoice.getString(
                            formatChoice.getSelectedIndex()));

                    // An existing file of that name is deleted and recreated, so it is
                    // overwritten.
                    if (fc.exists()) {
                        fc.delete();
                    }

                    fc.create();
                    dos = fc.openDataOutputStream();
                    // Writes every collected entry to the new file.
                    new ArchiveWriter(dos, newArchiveFiles).write();
                } catch (SecurityException e) {
                    display.setCurrent(securityAlert);
                    return;
                } catch (IOException io) {
                    io.printStackTrace();
                    progressForm.addLine("Bah tmbh bngng");//smth went wrong
                    progressForm.addCommand(backCommand);
                    return;
                } finally {
                    try {
                        if (dos != null) {
                            dos.close();
                        }
                        if (fc != null) {
                            fc.close();
                        }
                    } catch (IOException io) {
                        io.printStackTrace();
                    }
                }
                progressForm.addLine("Proses pengepackan file selesai....");//finished
                progressForm.addCommand(backCommand);
                System.gc();
                break;

            case 2: //Pack Before Browser
                // Logs the planned paths and output name, then lists the chosen files in the
                // browser for confirmation.
                progressForm.addLine("File Path :" + sourcePath +
                        "Save as :" + destPath +
                        fileNameField.getString() +
                        formatChoice.getString(
                        formatChoice.getSelectedIndex()));

                browser.setItems(selectedFiles, true);
                current = browser;
                display.setCurrent(current);
                break;

            case 3: //Extract After Browser
                // Takes the archive entries whose names were picked in the browser and writes each
                // into the destination folder.
                Enumeration files = archive.getEntries(browser.getSelectedNames());
                progressForm.addLine("\nRINCIAN :");
                while (files.hasMoreElements()) {
                    ArchiveEntry f = (ArchiveEntry) files.nextElement();
                    // Replaces characters not allowed in file names, e.g. a:b.png becomes a-b.png.
                    String fileName = checkFilename(f.name);
                    progressForm.addLine("OK=>" + fileName);
                    try {
                        FileUtil.write("file://" + destPath + fileName, f.data);
                    } catch (SecurityException e) {
                        display.setCurrent(securityAlert);
                        return;
                    } catch (IOException io) {
                        io.printStackTrace();
                        progressForm.addLine("Bah tmbh bngng");//smth went wrong
                        progressForm.addCommand(backCommand);
                        return;
                    }
                    // Collects garbage after each entry, since each one holds its data in memory.
                    System.gc();
                }
                // Drops the archive reference so its entries can be collected.
                archive = null;
                progressForm.addLine("Extract file selesai\n");//successfully unpacked
                progressForm.addCommand(backCommand);
                break;
        }
    }

    /**
     * Reset All Form : Extract or Pack Form
     */
    private void resetForm() {
        // Only the file name field is cleared; description, format and advanced choices keep their
        // values for the next pack.
        fileNameField.setString("");
        extractForm.deleteAll();
        extractForm.removeCommand(extractOkCommand);
        extractForm.removeCommand(extractSaveAsCommand);
        extractForm.addCommand(extractOptionCommand);
        // Removing all items also drops advancedChoice, so setDestArchive appends it last again.
        packForm.deleteAll();
        packForm.removeCommand(packOkCommand);
        packForm.removeCommand(packSaveAsCommand);
        packForm.addCommand(packOptionCommand);
        progressForm.deleteAll();
        sourcePath = null;
        // Nulling the row items makes the set methods rebuild the form rows on the next pick.
        filePathItem = null;
        destPath = null;
        savePathItem = null;
    }

    /**
     * Replaces characters not allowed in file names with '-'
     * and drops a trailing '-'
     */
    public static String checkFilename(String source) {
        // Every character from invalidFileNameChars becomes '-', e.g. a|b/ becomes a-b-, and then
        // the one trailing '-' is cut, giving a-b.
        char[] chars = source.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            for (int j = 0; j < invalidFileNameChars.length; j++) {
                if (chars[i] == invalidFileNameChars[j]) {
                    chars[i] = '-';
                }
            }
        }
        // Needs a non-empty name, since an empty one makes the index -1 and throws
        // ArrayIndexOutOfBoundsException; a '-' already at the end is cut as well.
        if (chars[chars.length - 1] == '-')
        {
        	return new String(chars, 0, chars.length - 1);
        }
        return new String(chars);
    }

    /**
     * Returns true when it has shown an alert and the caller must not start the worker yet, false
     * when packing can go ahead at once; it also fills otherFiles and audioFiles and moves any
     * .xml name to the front of sourceFiles.
     */
    private boolean prepareFiles(Vector sourceFiles,
            boolean all,
            boolean xml) {
        String xmlPath = null;
        StringBuffer other = new StringBuffer(0);
        StringBuffer audio = new StringBuffer(0);
        otherFiles = new Vector();
        audioFiles = new Vector();

        for (Enumeration e = sourceFiles.elements(); e.hasMoreElements();) {
            String path = (String) e.nextElement();
            if (getExt(path).equalsIgnoreCase(XML_EXT)) {
                // With Save All or XML on, a second .xml file shows xmlAlert and stops; with
                // neither, the first .xml ends the scan.
                if (xmlPath != null && (all || xml)) {
                    xmlAlert.setString("tambah");//xml
                    display.setCurrent(xmlAlert);
                    return true;
                } else {
                    xmlPath = path;
                    if (!all && !xml) {
                        break;
                    }
                    continue;
                }
            } else {
                // Without Save All, non-XML files are not classified and stay in the selection.
                if (all) {
                    if (StringList.contains(
                            getExt(path),
                            AUDIO_EXTS)) {
                        audioFiles.addElement(path);
                        if (audio.length() == 0) {
                            audio.append(path);
                        } else {
                            audio.append(", " + path);
                        }
                        continue;
                    } else if (!StringList.contains(
                            getExt(path),
                            PIC_EXTS)) {
                        // Any file that is neither audio nor a picture goes to the other list,
                        // e.g. Save All over a.xml, b.mp3, c.txt, d.png puts c.txt there and b.mp3
                        // in audio.
                        otherFiles.addElement(path);
                        if (other.length() == 0) {
                            other.append(path);
                        } else {
                            other.append(", " + path);
                        }
                        continue;
                    }
                } else {
                    continue;
                }
            }
        }
        if (xmlPath != null) {
            // The .xml file is moved to index 0 after the loop, which must not skip the file
            // behind it, so it comes first in what is packed.
            sourceFiles.removeElement(xmlPath);
            sourceFiles.insertElementAt(xmlPath, 0);
        } else if (all || xml) {
            xmlAlert.setString("Tipe XML");//xml type
            display.setCurrent(xmlAlert);
            return true;
        }

        // The threshold is more than two: three audio files raise the alert, two do not. The same
        // test in the otherFilesAlert handler must stay in step with this one.
        if (audioFiles.size() > 2) {
            // The audio text is set here even when the other-files alert is shown first, because
            // its confirm handler may show the audio alert next.
            audioFilesAlert.setString("Siapa yach" + //audio files
                    audio + "Se k550");}
        // Other files are warned about before audio; in the a.xml, b.mp3, c.txt, d.png example
        // this alert shows, and confirming packs a.xml, b.mp3 and d.png since one audio file is
        // under the threshold.
        if (!otherFiles.isEmpty()) {
            otherFilesAlert.setString("Wah2" + //other files
                    other + "Se k550");
            display.setCurrent(otherFilesAlert);
            return true;
        } else {
            if (audioFiles.size() > 2) {
                display.setCurrent(audioFilesAlert);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Removes the first equal element of sourceFiles for each element of cleanFiles, comparing
     * with equals.
     */
    private static void removeAll(Vector sourceFiles, Vector cleanFiles) {
        Enumeration e = cleanFiles.elements();
        while (e.hasMoreElements()) {
            sourceFiles.removeElement(e.nextElement());
        }
    }

    public static String getFilename(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Returns the text after the last '.', e.g. a.tar gives tar; a path without '.' is returned
     * whole.
     */
    public static String getExt(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    /**
     * Reads XML data, lowercasing the values of "source" attributes
     */
    private static byte[] extractXmlSource(DataInputStream str, int len)
            throws IOException, XmlException {
        // Scans byte by byte with a small state machine: '<' opens a tag, the first space starts
        // the attributes, '=' ends the name, and a name equal to source (ignoring case) enters the
        // value stage; e.g. <img source="A.PNG"/> comes out as <img source="a.png"/>.
        final int INIT = 0,
                OPEN_TAG = 1,
                ATTRIBUTES = 2,
                ATTRIBUTE_VALUE = 3;
        int stage = INIT;
        boolean inQuotes = false;
        StringBuffer attributeName = new StringBuffer();
        byte[] buffer = new byte[len];
        char read;
        byte readB;

        // Reads exactly len bytes with readByte, so a shorter stream ends in an EOFException.
        for (int i = 0; i < buffer.length; i++) {
            readB = str.readByte();
            read = (char) readB;

            switch (stage) {
                case INIT:
                    if (read == '<') {
                        stage = OPEN_TAG;
                    }
                    break;
                case OPEN_TAG:
                    // Tags opening with '!' or '?' are skipped, so declarations and comments are
                    // not scanned.
                    if (read == '!' || read == '?') {
                        stage = INIT;
                        break;
                    }
                    if (read == ' ') {
                        stage = ATTRIBUTES;
                    }
                    break;
                case ATTRIBUTES:
                    // Any name other than source sends the scan back to INIT, which waits for the
                    // next '<', so later attributes of that tag are not checked.
                    if (read == '=') {
                        if (attributeName.toString().equalsIgnoreCase("source")) {
                            stage = ATTRIBUTE_VALUE;
                        } else {
                            stage = INIT;
                        }
                        attributeName.delete(0, attributeName.length());
                        break;
                    }
                    attributeName.append(read);
                    break;
                case ATTRIBUTE_VALUE:
                    // The value must open with '"' straight after '='. A space or a single quote
                    // there makes the method throw XmlException.
                    if (!inQuotes) {
                        if (read == '"') {
                            inQuotes = true;
                            break;
                        } else {
                            throw new XmlException("Couldn't parse XML file, data is invalid");
                        }
                    }
                    // Characters inside the quotes are lowercased one byte at a time; the closing
                    // quote returns to INIT.
                    if (read != '"') {
                        readB = (byte) Character.toLowerCase(read);
                        break;
                    }
                    if (read == '"') {
                        stage = INIT;
                        inQuotes = false;
                    }
                    break;
            }
            // Every byte is stored, changed or not, so the output has the same length as the
            // input.
            buffer[i] = readB;
        }
        return buffer;
    }

    //Callbacks from the file picker
    public void consumeFilePath(String p) {
        // Stores the chosen archive on the extract form, then goes back to the screen that opened
        // the picker.
        setSourcePath(p);
        resume();
    }

    /**
     * The current mode decides which form the destination goes to: 0 for extract, 2 for pack; in
     * any other mode only resume runs.
     */
    public void consumeFolderPath(String p) {
        switch (mode) {
            case 0:
                setDestFolder(p);
                break;
            case 2:
                setDestArchive(p);
        }
        resume();
    }

    /**
     * Stores the chosen files and their folder on the pack form, then returns.
     */
    public void consumeFilePack(String[] fa) {
        setSourceFiles(fa);
        resume();
    }

    /**
     * Shows the screen remembered when the picker opened.
     */
    public void resume() {
        current = previous;
        display.setCurrent(current);
    }

    /**
     * Ends the MIDlet at once, as confirming securityAlert does.
     */
    public void handleSecurityStop() {
        notifyDestroyed();
    }
}
