/*
 * These tests drive the phone UI through the Phone helpers. A shared card is built once with
 * folders, plain files, a copied PNG and a ustar archive, and every test starts from the pack
 * form. The tests check three things: picker navigation, where Back hands on no choice and Select
 * or a file pick hands on one; the selection list's check-all and check-none commands, with the
 * alert shown for an empty selection; and viewing entries both from a folder and from an archive.
 */
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PickerTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.write("root.txt", new byte[1]);
        // Gives themes/ two entries, a.thm (added below) and b.tar, which the picker lists after
        // "..".
        Phone.write("themes/b.tar", new byte[1024]);
        Phone.write("themes/notes.txt", new byte[1]);
        Phone.write("src/pic.png", Files.readAllBytes(Paths.get("src/main/resources/res/add.png")));
        Phone.write("src/x.txt", "xyz".getBytes());
        // Creates these folders as directories, so the picker lists them with a trailing slash
        // even though they hold no files.
        new File(Phone.card, "empty").mkdirs();
        new File(Phone.card, "out").mkdirs();
        // Runs inside src/ and writes a.thm into themes/ through a relative path, so the archive
        // holds the same pic.png and 3-byte x.txt that the view test reads from the folder.
        Phone.tar("src", "--format=ustar", "-cf", "../themes/a.thm", "pic.png", "x.txt");
    }

    @Before
    public void menu() throws Exception {
        // Each test begins on the pack form, whatever screen the previous test left open.
        Phone.menu("packForm");
    }

    @Test
    public void eachModeHandsOnItsChoiceAndBackHandsOnNone() throws Exception {
        Phone.select("Extract File");
        Form extract = (Form) Phone.waitFor(Phone.screen("extractForm"));
        Phone.press("Option");
        Phone.pick("e/", "themes/");
        assertEquals("[.., a.thm, b.tar]", Phone.entries());
        // Two ".." picks climb from themes/ back to the root list, which shows only "e/".
        Phone.pick("..", "..");
        assertEquals("[e/]", Phone.entries());
        Phone.press("Back");
        Phone.waitFor(extract);
        // Back from the picker leaves the form with zero items, so no choice was handed on.
        assertEquals(0, extract.size());

        Phone.press("Option");
        Phone.pick("e/", "themes/", "b.tar");
        Phone.waitFor(extract);
        Phone.press("Save as");
        Phone.pick("e/");
        assertEquals("[.., empty/, out/, src/, themes/]", Phone.entries());
        Phone.pick("out/");
        Phone.press("Select");
        Phone.waitFor(extract);
        // Checks the form's joined texts, which run the chosen file, the command labels and the
        // save folder together.
        assertTrue(Phone.texts(extract), Phone.texts(extract).contains("e/themes/b.tarOpen browseSave as : e/out/"));

        Phone.menu("extractForm");
        Phone.select("Pack File");
        Form pack = (Form) Phone.waitFor(Phone.screen("packForm"));
        Phone.press("Option");
        Phone.pick("e/", "empty/");
        Phone.press("Select");
        // The picker is still open after the first Select, so ".." climbs out of empty/ before
        // src/ is chosen.
        Phone.pick("..", "src/");
        Phone.press("Select");
        Phone.waitFor(pack);
        assertTrue(Phone.texts(pack), Phone.texts(pack).contains("e/src/"));
    }

    @Test
    public void selectionListChecksAllOrNone() throws Exception {
        Phone.pack("src", "out", "p", 0, -1);
        SelectionList list = (SelectionList) Phone.waitFor(Phone.screen("browser"));
        // Packing src/ opens the list with both of its entries checked.
        assertTrue(list.isSelected(0) && list.isSelected(1));
        Phone.press("Unselect all");
        assertFalse(list.isSelected(0) || list.isSelected(1));
        Phone.press("OK");
        // OK with nothing checked shows the noFilesAlert screen, then the list comes back.
        Phone.waitFor(Phone.screen("noFilesAlert"));
        Phone.waitFor(list);
        Phone.press("Select all");
        assertTrue(list.isSelected(0) && list.isSelected(1));
        Phone.press("Back");
        Phone.waitFor(Phone.screen("packForm"));
    }

    /** Views an entry of the selection list, and returns the Alert that shows it. */
    static Alert view(String name) throws Exception {
        Phone.press("View");
        Phone.waitFor(ArchiveView.class);
        Phone.select(name);
        Alert alert = (Alert) Phone.waitFor(Alert.class);
        Phone.press("OK");
        // Dismissing the alert and pressing Back returns to the browser, so repeated calls start
        // from the same screen.
        Phone.waitFor(ArchiveView.class);
        Phone.press("Back");
        Phone.waitFor(Phone.screen("browser"));
        return alert;
    }

    @Test
    public void viewShowsPicturesAndOtherItemsOfFoldersAndArchives() throws Exception {
        Phone.pack("src", "out", "p", 0, -1);
        Phone.waitFor(Phone.screen("browser"));
        assertNotNull(view("pic.png").getImage());
        Alert text = view("x.txt");
        assertNull(text.getImage());
        // Text entries show the name and byte count, and "xyz" gives 3 bytes.
        assertEquals("x.txt\n3 bytes", text.getString());

        Phone.menu("packForm");
        // Repeats the checks on a.thm, so the same entries read from the archive must give the
        // same results.
        Phone.extract("a.thm");
        Phone.waitFor(Phone.screen("browser"));
        assertNotNull(view("pic.png").getImage());
        assertEquals("x.txt\n3 bytes", view("x.txt").getString());
    }
}
