import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Command;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ExtractTest {
    static byte[] archive;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.write("made/readme.txt", "hello theme\n".getBytes());
        Phone.write("made/a:b.txt", "x".getBytes());
        Phone.write("made/pic.png", Files.readAllBytes(new File("src/main/resources/res/add.png").toPath()));
        new File(Phone.card, "themes").mkdirs();
        Phone.tar(new File(Phone.card, "made"), "--format=ustar", "-cf", "../themes/a.thm", "readme.txt", "a:b.txt", "pic.png");
        archive = Files.readAllBytes(new File(Phone.card, "themes/a.thm").toPath());
        new File(Phone.card, "out").mkdirs();
    }

    @Before
    public void menu() throws Exception {
        Phone.back("backToMenuCommand", "extractForm");
        Phone.waitFor(Phone.screen("menuList"));
    }

    /** From the menu, picks the archive and e/out/ on the extract form and presses OK. */
    static void open(String name) throws Exception {
        Phone.select("Extract File");
        Phone.waitFor(Phone.screen("extractForm"));
        Phone.press("Option");
        Phone.pick("e/", "themes/", name);
        Phone.waitFor(Phone.screen("extractForm"));
        Phone.press("Save as");
        Phone.pick("e/", "out/");
        Phone.press("Select");
        Phone.waitFor(Phone.screen("extractForm"));
        Phone.press("OK");
    }

    @Test
    public void extractsCheckedEntriesUnderCheckedNames() throws Exception {
        open("a.thm");
        c list = (c) Phone.waitFor(Phone.screen("browser"));
        assertEquals(3, list.size());
        assertEquals("readme.txt", list.getString(0));
        assertEquals("a:b.txt", list.getString(1));
        assertEquals("pic.png", list.getString(2));
        assertFalse(list.isSelected(0));
        list.setSelectedIndex(0, true);
        list.setSelectedIndex(1, true);
        Phone.press("OK");

        String report = Phone.waitForReport("Extract file selesai");
        assertTrue(report, report.contains("OK=>readme.txt") && report.contains("OK=>a-b.txt"));
        File out = new File(Phone.card, "out");
        assertEquals("hello theme\n", new String(Files.readAllBytes(new File(out, "readme.txt").toPath())));
        assertEquals("x", new String(Files.readAllBytes(new File(out, "a-b.txt").toPath())));
        assertFalse(new File(out, "pic.png").exists());
        Phone.press("Back", Command.SCREEN);
        Phone.waitFor(Phone.screen("extractForm"));
        assertEquals("[Back, Option]", Phone.commands());
    }

    @Test
    public void badChecksumIsReadOnTheSecondTry() throws Exception {
        byte[] bad = archive.clone();
        bad[153] = (byte) (bad[153] == '0' ? '1' : '0');
        Phone.write("themes/bad.thm", bad);
        open("bad.thm");
        c list = (c) Phone.waitFor(Phone.screen("browser"));
        assertEquals(3, list.size());
        assertTrue(Phone.waitForReport("Archive1").contains("Dan dibawah ini"));
    }

    @Test
    public void truncatedArchiveReportsName() throws Exception {
        Phone.write("themes/cut.thm", Arrays.copyOf(archive, 520));
        open("cut.thm");
        assertTrue(Phone.waitForReport("Name").contains("Archive1"));
    }
}
