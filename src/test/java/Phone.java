import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Test helper: starts Creator Theme in MicroEmulator's Headless phone, once a JVM (surefire forks
 * one a test class), and works its screens as the phone's user does.
 */
public class Phone {
    /** The memory card: <user.home>/.microemulator/filesystem/e, user.home a new folder. */
    public static File card;
    public static CreatorTheme midlet;

    public static void start() throws Exception {
        if (midlet != null) {
            return;
        }
        File home = Files.createTempDirectory("phone").toFile();
        System.setProperty("user.home", home.getPath());
        card = new File(home, ".microemulator/filesystem/e");
        card.mkdirs();
        Headless.main(new String[] {"--impl", "org.microemu.cldc.file.FileSystem",
            "--appclassloader", "system", "CreatorTheme", "--propertiesjad", "target/CreatorTheme.jad"});
        midlet = (CreatorTheme) MIDletBridge.getCurrentMIDlet();
        waitFor(screen("menuList"));
    }

    /** A screen, command or widget of the MIDlet, by its field name. */
    public static Object screen(String field) throws Exception {
        Field f = CreatorTheme.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(midlet);
    }

    public static Displayable current() {
        return CreatorTheme.display.getCurrent();
    }

    public static Displayable waitFor(Object screen) throws InterruptedException {
        for (int i = 0; i < 500 && current() != screen; i++) {
            Thread.sleep(10);
        }
        assertEquals(screen, current());
        return current();
    }

    /** Waits until the current screen is of the given class, and returns it. */
    public static Displayable waitFor(Class type) throws InterruptedException {
        for (int i = 0; i < 500 && !type.isInstance(current()); i++) {
            Thread.sleep(10);
        }
        if (!type.isInstance(current())) {
            fail("expected a " + type.getName() + ", shown: " + current());
        }
        return current();
    }

    /** Waits until the report on the progress form holds text, and returns the report. */
    public static String waitForReport(String text) throws Exception {
        String report = "";
        for (int i = 0; i < 500 && report.indexOf(text) < 0; i++) {
            Thread.sleep(10);
            report = texts((Form) screen("progressForm"));
        }
        if (report.indexOf(text) < 0) {
            fail("no \"" + text + "\" in the report: " + report);
        }
        return report;
    }

    public static String texts(Form form) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            text.append(item.getLabel() == null ? "" : item.getLabel());
            text.append(item instanceof StringItem ? ((StringItem) item).getText() : "");
        }
        return text.toString();
    }

    /** Presses the command with this label, and of this type when type is not 0, on the current screen. */
    public static void press(String label, int type) {
        DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        Vector commands = access.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command cmd = ((CommandUI) commands.elementAt(i)).getCommand();
            if (cmd.getLabel().equals(label) && (type == 0 || cmd.getCommandType() == type)) {
                access.commandAction(cmd, current());
                return;
            }
        }
        fail("no command " + label + " on " + current());
    }

    public static void press(String label) {
        press(label, 0);
    }

    /** Selects the entry with this label on the current List, as the phone's select key does. */
    public static void select(String label) {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(label)) {
                list.setSelectedIndex(i, true);
                MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        fail("no entry " + label + " on " + list.getTitle());
    }
}
