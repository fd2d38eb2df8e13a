import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PackTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.write("src/b.txt", "bee".getBytes());
        Phone.write("src/pic.png", new byte[] {1, 2, 3});
        Phone.write("xml/Theme.xml", "<theme><image source=\"Bg.PNG\"/></theme>".getBytes());
        Phone.write("xml/Bg.PNG", new byte[] {4});
        Phone.write("badxml/theme.xml", "<theme><image source='Bg.png'/></theme>".getBytes());
        Phone.write("twoxml/a.xml", "<a/>".getBytes());
        Phone.write("twoxml/b.xml", "<b/>".getBytes());
        Phone.write("all/theme.xml", "<theme/>".getBytes());
        Phone.write("all/a.png", new byte[] {5});
        for (String name : new String[] {"notes.txt", "1.mp3", "2.mp3", "3.mp3"}) {
            Phone.write("all/" + name, new byte[] {6});
        }
        new File(Phone.card, "out").mkdirs();
    }

    /** Back to the menu, with the format and advanced choices, which a reset keeps, as at start. */
    @Before
    public void menu() throws Exception {
        Phone.back("backToMenuCommand", "packForm");
        Phone.waitFor(Phone.screen("menuList"));
        ((ChoiceGroup) Phone.screen("formatChoice")).setSelectedIndex(0, true);
        ((ChoiceGroup) Phone.screen("advancedChoice")).setSelectedFlags(new boolean[2]);
    }

    /** From the menu, picks the files of e/folder/ and the folder e/dest/ on the pack form, and fills it. */
    static void fill(String folder, String dest, String name, int format, int advanced) throws Exception {
        Phone.select("Pack File");
        Phone.waitFor(Phone.screen("packForm"));
        Phone.press("Option");
        Phone.pick("e/", folder + "/");
        Phone.press("Select");
        Phone.waitFor(Phone.screen("packForm"));
        Phone.press("Save as");
        Phone.pick("e/", dest + "/");
        Phone.press("Select");
        Phone.waitFor(Phone.screen("packForm"));
        ((TextField) Phone.item("File Name")).setString(name);
        ((TextField) Phone.item("Description")).setString("My theme");
        ChoiceGroup formats = (ChoiceGroup) Phone.item("Format");
        formats.setSelectedIndex(format, true);
        if (format == 1) {
            Phone.midlet.itemStateChanged(formats);
        } else if (advanced >= 0) {
            ((ChoiceGroup) Phone.item("Advanced")).setSelectedIndex(advanced, true);
        }
    }

    /** fill, then OK on the form and on the selection list, with every file checked. */
    static void pack(String folder, String name, int format, int advanced) throws Exception {
        fill(folder, "out", name, format, advanced);
        Phone.press("OK");
        Phone.waitFor(Phone.screen("browser"));
        Phone.press("OK");
    }

    static Vector read(String name) throws Exception {
        DataInputStream in = new DataInputStream(new FileInputStream(new File(Phone.card, "out/" + name)));
        Vector entries = new d(in, false).a();
        in.close();
        return entries;
    }

    static k entry(Vector entries, String name) {
        for (int i = 0; i < entries.size(); i++) {
            if (((k) entries.elementAt(i)).a.equals(name)) {
                return (k) entries.elementAt(i);
            }
        }
        throw new AssertionError("no entry " + name);
    }

    @Test
    public void packsFolderAsThmAndTar() throws Exception {
        for (String format : new String[] {".thm", ".tar"}) {
            pack("src", "theme", format.equals(".thm") ? 0 : 1, -1);
            assertTrue(Phone.waitForReport("Proses pengepackan file selesai").contains("b.txt =>OK"));
            Vector entries = read("theme" + format);
            assertEquals(2, entries.size());
            assertEquals("bee", new String(entry(entries, "b.txt").a_5));
            assertEquals(3, entry(entries, "pic.png").a_5.length);
            assertEquals("My theme", entry(entries, "b.txt").description);
            assertEquals("bee", Phone.tar(new File(Phone.card, "out"), "-xOf", "theme" + format, "b.txt"));
            menu();
        }
    }

    @Test
    public void xmlOptionLowercasesSourcesAndNames() throws Exception {
        pack("xml", "x", 0, 1);
        Phone.waitForReport("Proses pengepackan file selesai");
        Vector entries = read("x.thm");
        assertEquals("theme.xml", ((k) entries.elementAt(0)).a);
        assertEquals("<theme><image source=\"bg.png\"/></theme>", new String(entry(entries, "theme.xml").a_5));
        entry(entries, "bg.png");

        menu();
        pack("badxml", "y", 0, 1);
        Phone.waitForReport("Sertakan XML");

        menu();
        pack("twoxml", "z", 0, 1);
        assertEquals("tambah", ((Alert) Phone.waitFor(Phone.screen("xmlAlert"))).getString());
        Phone.press("Aku");
        Phone.waitFor(Phone.screen("packForm"));
    }

    @Test
    public void saveAllAlertsDropOtherAndAudioFiles() throws Exception {
        pack("all", "all", 0, 0);
        Alert other = (Alert) Phone.waitFor(Phone.screen("otherFilesAlert"));
        assertTrue(other.getString(), other.getString().contains("notes.txt"));
        Phone.press("Aku");
        Alert audio = (Alert) Phone.waitFor(Phone.screen("audioFilesAlert"));
        assertTrue(audio.getString(), audio.getString().contains("3.mp3"));
        Phone.press("Aku");
        Phone.waitForReport("Proses pengepackan file selesai");
        Vector entries = read("all.thm");
        assertEquals(2, entries.size());
        assertEquals("theme.xml", ((k) entries.elementAt(0)).a);
        entry(entries, "a.png");
    }

    @Test
    public void formChecksNameAndFolders() throws Exception {
        fill("src", "out", "", 0, -1);
        Phone.press("OK");
        Phone.waitFor(Phone.screen("invalidNameAlert"));
        Phone.waitFor(Phone.screen("packForm"));

        menu();
        fill("src", "src", "same", 0, -1);
        Phone.press("OK");
        Phone.waitFor(Phone.screen("sameFolderAlert"));
        Phone.press("Weh");
        Phone.waitFor(Phone.screen("packForm"));
    }
}
