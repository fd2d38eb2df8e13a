import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

    /** Waits until the current screen is this one, or of this class, and returns it. */
    public static Displayable waitFor(Object screen) throws InterruptedException {
        for (int i = 0; i < 500 && current() != screen && (current() == null || current().getClass() != screen); i++) {
            Thread.sleep(10);
        }
        assertEquals(screen, screen instanceof Class ? current().getClass() : current());
        return current();
    }

    /** Waits until the report on the progress form holds text, and returns the report. */
    public static String waitForReport(String text) throws Exception {
        String report = "";
        for (int i = 0; i < 500 && !report.contains(text); i++) {
            Thread.sleep(10);
            report = texts((Form) screen("progressForm"));
        }
        if (!report.contains(text)) {
            fail("no \"" + text + "\" in the report: " + report);
        }
        return report;
    }

    public static String texts(Form form) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            text.append(item.getLabel() == null ? "" : item.getLabel());
            text.append(item instanceof StringItem ? ((StringItem) item).getText() : "");
        }
        return text.toString();
    }

    /** The current screen's commands, sorted labels. */
    public static String commands() {
        java.util.List<String> labels = new ArrayList<String>();
        for (Object ui : MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrentUI().getCommandsUI()) {
            labels.add(((CommandUI) ui).getCommand().getLabel());
        }
        Collections.sort(labels);
        return labels.toString();
    }

    /** Presses the command with this label on the current screen. */
    public static void press(String label) {
        for (Object ui : MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrentUI().getCommandsUI()) {
            Command cmd = ((CommandUI) ui).getCommand();
            if (cmd.getLabel().equals(label)) {
                send(cmd, current());
                return;
            }
        }
        fail("no command " + label + " on " + current());
    }

    /** Sends a command to a screen on the phone's event thread, as its keys do, and waits for it. */
    static void send(final Command cmd, final Displayable screen) {
        final CountDownLatch done = new CountDownLatch(1);
        CreatorTheme.display.callSerially(() -> {
            try {
                MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(cmd, screen);
            } finally {
                done.countDown();
            }
        });
        try {
            assertTrue("the phone did not take " + cmd.getLabel(), done.await(5, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Selects the entry with this label on the current List, as the phone's select key does. */
    public static void select(String label) {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(label)) {
                list.setSelectedIndex(i, true);
                send(List.SELECT_COMMAND, list);
                return;
            }
        }
        fail("no entry " + label + " on " + list.getTitle());
    }

    /** The entries of the current List, sorted. */
    public static String entries() {
        List list = (List) current();
        java.util.List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            names.add(list.getString(i));
        }
        Collections.sort(names);
        return names.toString();
    }

    /** Goes through the file picker, selecting each entry in turn, such as "e/", "themes/", "a.thm". */
    public static void pick(String... entries) throws InterruptedException {
        waitFor(FilePicker.class);
        for (String entry : entries) {
            select(entry);
        }
    }

    /** Sends the MIDlet's Back to the menu from its form, and waits for the menu. */
    public static void menu(String form) throws Exception {
        send((Command) screen("backToMenuCommand"), (Displayable) screen(form));
        waitFor(screen("menuList"));
    }

    /** From the menu, picks e/themes/archive and e/out/ on the extract form, and presses OK. */
    public static void extract(String archive) throws Exception {
        select("Extract File");
        waitFor(screen("extractForm"));
        press("Option");
        pick("e/", "themes/", archive);
        waitFor(screen("extractForm"));
        press("Save as");
        pick("e/", "out/");
        press("Select");
        waitFor(screen("extractForm"));
        press("OK");
    }

    /**
     * From the menu, picks the files of e/folder/ and the folder e/dest/ on the pack form, fills
     * it with name, "My theme", the format's index and the advanced choice's index unless it is -1,
     * and presses OK.
     */
    public static void pack(String folder, String dest, String name, int format, int advanced) throws Exception {
        select("Pack File");
        waitFor(screen("packForm"));
        press("Option");
        pick("e/", folder + "/");
        press("Select");
        waitFor(screen("packForm"));
        press("Save as");
        pick("e/", dest + "/");
        press("Select");
        Form form = (Form) waitFor(screen("packForm"));
        ((TextField) form.get(4)).setString(name);
        ((TextField) form.get(6)).setString("My theme");
        if (((ChoiceGroup) form.get(5)).getSelectedIndex() != format) {
            choose(5, format == 0 ? ".thm" : ".tar");
        }
        if (advanced >= 0) {
            ((ChoiceGroup) form.get(7)).setSelectedIndex(advanced, true);
        }
        press("OK");
    }

    /**
     * Chooses the entry with this label in the POPUP choice at index item of the current form, as
     * the select key on it and then on its list do. The arrow keys would move the focus; it is set.
     */
    public static void choose(int item, String label) throws Exception {
        Form form = (Form) current();
        Field focus = Form.class.getDeclaredField("focusItemIndex");
        focus.setAccessible(true);
        focus.set(form, item);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(
            DeviceFactory.getDevice().getInputMethod().getKeyCode(Canvas.FIRE));
        waitFor(List.class);
        select(label);
        waitFor(form);
    }

    /** Writes a file on the memory card, making its folders. */
    public static void write(String path, byte[] data) throws Exception {
        File file = new File(card, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    public static byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(card, path).toPath());
    }
    /** Runs the system's tar in the card's folder dir, and returns what it printed. */
    public static String tar(String dir, String... args) throws Exception {
        java.util.List<String> command = new ArrayList<String>();
        command.add("tar");
        Collections.addAll(command, args);
        Process process = new ProcessBuilder(command).directory(new File(card, dir)).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(out, 0, process.waitFor());
        return out;
    }
}
