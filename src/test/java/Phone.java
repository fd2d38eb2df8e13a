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
        Vector commands = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command cmd = ((CommandUI) commands.elementAt(i)).getCommand();
            if (cmd.getLabel().equals(label) && (type == 0 || cmd.getCommandType() == type)) {
                send(cmd, current());
                return;
            }
        }
        fail("no command " + label + " on " + current());
    }

    /** Sends a command to a screen on the phone's event thread, as its keys do, and waits for it. */
    static void send(final Command cmd, final Displayable screen) {
        final DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        final Throwable[] thrown = new Throwable[1];
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        CreatorTheme.display.callSerially(new Runnable() {
            public void run() {
                try {
                    access.commandAction(cmd, screen);
                } catch (Throwable e) {
                    thrown[0] = e;
                }
                done.countDown();
            }
        });
        try {
            if (!done.await(5, java.util.concurrent.TimeUnit.SECONDS)) {
                fail("the phone did not take " + cmd.getLabel());
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (thrown[0] != null) {
            throw new AssertionError(thrown[0]);
        }
    }

    public static void press(String label) {
        press(label, 0);
    }

    /** Goes through the file picker, selecting each entry in turn, such as "e/", "themes/", "a.thm". */
    public static void pick(String... entries) throws InterruptedException {
        waitFor(s.class);
        for (int i = 0; i < entries.length; i++) {
            select(entries[i]);
        }
    }

    /** The labels of the current screen's commands, sorted. */
    public static String commands() {
        Vector commands = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrentUI().getCommandsUI();
        java.util.List<String> labels = new java.util.ArrayList<String>();
        for (int i = 0; i < commands.size(); i++) {
            labels.add(((CommandUI) commands.elementAt(i)).getCommand().getLabel());
        }
        java.util.Collections.sort(labels);
        return labels.toString();
    }

    /** The item with this label on the current Form. */
    public static Item item(String label) {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            if (label.equals(form.get(i).getLabel())) {
                return form.get(i);
            }
        }
        throw new AssertionError("no item " + label + " on " + form.getTitle());
    }

    /** Writes a file on the memory card, making its folders. */
    public static File write(String path, byte[] data) throws java.io.IOException {
        File file = new File(card, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    /** Runs the system's tar in dir, and returns what it printed. */
    public static String tar(File dir, String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "tar";
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    /** Sends a Back command of the MIDlet to a screen, as the phone does on that screen. */
    public static void back(String command, String screen) throws Exception {
        send((Command) screen(command), (Displayable) screen(screen));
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
}
