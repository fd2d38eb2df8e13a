import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PickerTest {
    static byte[] png;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        png = Files.readAllBytes(new File("src/main/resources/res/add.png").toPath());
        Phone.write("root.txt", new byte[1]);
        Phone.write("themes/b.tar", new byte[1024]);
        Phone.write("themes/notes.txt", new byte[1]);
        Phone.write("src/pic.png", png);
        Phone.write("src/x.txt", "xyz".getBytes());
        new File(Phone.card, "empty").mkdirs();
        new File(Phone.card, "out").mkdirs();
        Phone.tar(new File(Phone.card, "src"), "--format=ustar", "-cf", "../themes/a.thm", "pic.png", "x.txt");
    }

    @Before
    public void menu() throws Exception {
        Phone.back("backToMenuCommand", "packForm");
        Phone.waitFor(Phone.screen("menuList"));
    }

    static String entries() {
        List list = (List) Phone.current();
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            names.add(list.getString(i));
        }
        java.util.Collections.sort(names);
        return names.toString();
    }

    @Test
    public void eachModeHandsOnItsChoiceAndBackHandsOnNone() throws Exception {
        Phone.select("Extract File");
        Form extract = (Form) Phone.waitFor(Phone.screen("extractForm"));
        Phone.press("Option");
        Phone.pick("e/", "themes/");
        assertEquals("[.., a.thm, b.tar]", entries());
        Phone.pick("..", "..");
        assertEquals("[e/]", entries());
        Phone.press("Back");
        Phone.waitFor(extract);
        assertEquals(0, extract.size());

        Phone.press("Option");
        Phone.pick("e/", "themes/", "b.tar");
        Phone.waitFor(extract);
        Phone.press("Save as");
        Phone.pick("e/");
        assertEquals("[.., empty/, out/, src/, themes/]", entries());
        Phone.pick("out/");
        Phone.press("Select");
        Phone.waitFor(extract);
        String text = Phone.texts(extract);
        assertTrue(text, text.contains("e/themes/b.tar") && text.contains("e/out/"));

        menu();
        Phone.select("Pack File");
        Form pack = (Form) Phone.waitFor(Phone.screen("packForm"));
        Phone.press("Option");
        Phone.pick("e/", "empty/");
        Phone.press("Select");
        Phone.waitFor(s.class);
        Phone.pick("..", "src/");
        Phone.press("Select");
        Phone.waitFor(pack);
        assertTrue(Phone.texts(pack), Phone.texts(pack).contains("e/src/"));
    }

    /** From the menu, packs e/src/ into e/out/ as far as the selection list. */
    static c packList() throws Exception {
        Phone.select("Pack File");
        Phone.waitFor(Phone.screen("packForm"));
        Phone.press("Option");
        Phone.pick("e/", "src/");
        Phone.press("Select");
        Phone.waitFor(Phone.screen("packForm"));
        Phone.press("Save as");
        Phone.pick("e/", "out/");
        Phone.press("Select");
        Phone.waitFor(Phone.screen("packForm"));
        ((javax.microedition.lcdui.TextField) Phone.item("File Name")).setString("p");
        ((javax.microedition.lcdui.TextField) Phone.item("Description")).setString("d");
        Phone.press("OK");
        return (c) Phone.waitFor(Phone.screen("browser"));
    }

    @Test
    public void selectionListChecksAllOrNone() throws Exception {
        c list = packList();
        assertEquals(2, list.size());
        assertTrue(list.isSelected(0) && list.isSelected(1));
        Phone.press("Unselect all");
        assertFalse(list.isSelected(0) || list.isSelected(1));
        Phone.press("OK");
        Phone.waitFor(Phone.screen("noFilesAlert"));
        Phone.waitFor(list);
        Phone.press("Select all");
        assertTrue(list.isSelected(0) && list.isSelected(1));
        Phone.press("Back");
        Phone.waitFor(Phone.screen("packForm"));
    }

    /** Views an entry of the current selection list, and returns the Alert that shows it. */
    static Alert view(String name) throws Exception {
        Phone.press("View");
        Phone.waitFor(q.class);
        Phone.select(name);
        Alert alert = (Alert) Phone.waitFor(Alert.class);
        Phone.press("OK");
        Phone.waitFor(q.class);
        Phone.press("Back");
        Phone.waitFor(Phone.screen("browser"));
        return alert;
    }

    @Test
    public void viewShowsPicturesAndOtherItems() throws Exception {
        packList();
        assertNotNull(view("pic.png").getImage());
        Alert text = view("x.txt");
        assertNull(text.getImage());
        assertEquals("x.txt\n3 bytes", text.getString());

        menu();
        Phone.select("Extract File");
        Phone.waitFor(Phone.screen("extractForm"));
        Phone.press("Option");
        Phone.pick("e/", "themes/", "a.thm");
        Phone.waitFor(Phone.screen("extractForm"));
        Phone.press("Save as");
        Phone.pick("e/", "out/");
        Phone.press("Select");
        Phone.waitFor(Phone.screen("extractForm"));
        Phone.press("OK");
        Phone.waitFor(Phone.screen("browser"));
        assertNotNull(view("pic.png").getImage());
        assertEquals("x.txt\n3 bytes", view("x.txt").getString());
    }
}
