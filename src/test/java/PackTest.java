/*
 * Packs folders of the emulated memory card through the pack form and checks each result by
 * reading it back with ArchiveReader, checksums checked. start writes one fixture folder per case.
 * Before each test, menu returns to the menu and clears the advanced choices, and pack fills the
 * form and accepts the selection list as it comes up. The tests cover both formats, the XML
 * option, the alerts for text and audio files, and the form's checks on name and folders.
 */
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;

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
        // The source attribute and the file name share the mixed case "Bg.PNG"; with the XML
        // option both come out as "bg.png".
        Phone.write("xml/Theme.xml", "<theme><image source=\"Bg.PNG\"/></theme>".getBytes());
        Phone.write("xml/Bg.PNG", new byte[] {4});
        // Single quotes around the attribute; with the XML option this folder ends in a report
        // that holds the text checked below, not a read-back result.
        Phone.write("badxml/theme.xml", "<theme><image source='Bg.png'/></theme>".getBytes());
        // Two XML files in one folder bring up xmlAlert when the XML option is on.
        Phone.write("twoxml/a.xml", "<a/>".getBytes());
        Phone.write("twoxml/b.xml", "<b/>".getBytes());
        // One XML file, one picture, one text file and three audio files, so with advanced choice
        // 0 both drop alerts appear.
        for (String name : new String[] {"theme.xml", "a.png", "notes.txt", "1.mp3", "2.mp3", "3.mp3"}) {
            Phone.write("all/" + name, new byte[] {6});
        }
        new File(Phone.card, "out").mkdirs();
    }

    /** Back to the menu, with the advanced choices, which a reset keeps, as at start. */
    @Before
    public void menu() throws Exception {
        // new boolean[2] unchecks both advanced choices, which going back to the menu keeps.
        Phone.menu("packForm");
        ((ChoiceGroup) Phone.screen("advancedChoice")).setSelectedFlags(new boolean[2]);
    }

    /** Packs all files of e/folder/ into e/out/name, OK on the selection list as it comes up. */
    static void pack(String folder, String name, int format, int advanced) throws Exception {
        Phone.pack(folder, "out", name, format, advanced);
        Phone.waitFor(Phone.screen("browser"));
        // OK is pressed without changing the checks on the selection list.
        Phone.press("OK");
    }

    /** The entries of e/out/name by name, as ArchiveReader reads them back with checksums checked. */
    static Vector<ArchiveEntry> read(String name) throws Exception {
        // lenient false makes a bad header checksum fail the test.
        DataInputStream in = new DataInputStream(new FileInputStream(new File(Phone.card, "out/" + name)));
        Vector<ArchiveEntry> entries = new ArchiveReader(in, false).getEntries();
        in.close();
        // Sorted by name, so tests can index entries whatever order the archive holds.
        entries.sort((x, y) -> x.name.compareTo(y.name));
        return entries;
    }

    /** Chooses .tar, then .thm on the form that Back rebuilt and that kept .tar. */
    @Test
    public void packsFolderAsTarAndThm() throws Exception {
        for (String format : new String[] {".tar", ".thm"}) {
            // Format index 0 is .thm and 1 is .tar; -1 leaves the advanced choices as menu() set
            // them.
            pack("src", "theme", format.equals(".thm") ? 0 : 1, -1);
            assertTrue(Phone.waitForReport("Proses pengepackan file selesai").contains("b.txt =>OK"));
            Vector<ArchiveEntry> entries = read("theme" + format);
            assertEquals("b.txt", entries.get(0).name);
            assertEquals("bee", new String(entries.get(0).data));
            // The description header field holds "My theme", as Phone.pack fills it.
            assertEquals("My theme", entries.get(0).description);
            assertEquals("pic.png", entries.get(1).name);
            assertEquals(3, entries.get(1).data.length);
            assertEquals(2, entries.size());
            // tar -xOf prints b.txt's content, so a standard tar reads the same output.
            assertEquals("bee", Phone.tar("out", "-xOf", "theme" + format, "b.txt"));
            // pack starts from the menu, so the loop returns there before the next format.
            Phone.menu("packForm");
        }
    }

    @Test
    public void xmlOptionLowercasesSourcesAndNamesOfOneXmlFile() throws Exception {
        pack("xml", "x", 0, 1);
        Phone.waitForReport("Proses pengepackan file selesai");
        Vector<ArchiveEntry> entries = read("x.thm");
        assertEquals("bg.png", entries.get(0).name);
        assertEquals("theme.xml", entries.get(1).name);
        assertEquals("<theme><image source=\"bg.png\"/></theme>", new String(entries.get(1).data));

        // @Before runs once per test, so menu() is called again before each further pack.
        menu();
        pack("badxml", "y", 0, 1);
        Phone.waitForReport("Sertakan XML");

        menu();
        pack("twoxml", "z", 0, 1);
        assertEquals("tambah", ((Alert) Phone.waitFor(Phone.screen("xmlAlert"))).getString());
        // Pressing "Aku" on xmlAlert returns to the pack form.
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
        Vector<ArchiveEntry> entries = read("all.thm");
        // Only a.png and theme.xml remain; the text file and the three audio files are left out.
        assertEquals(2, entries.size());
        assertEquals("a.png", entries.get(0).name);
        assertEquals("theme.xml", entries.get(1).name);
    }

    @Test
    public void formChecksNameAndFolders() throws Exception {
        // An empty name brings up invalidNameAlert, and the form returns without any press.
        Phone.pack("src", "out", "", 0, -1);
        Phone.waitFor(Phone.screen("invalidNameAlert"));
        Phone.waitFor(Phone.screen("packForm"));

        menu();
        // The same folder as source and destination brings up sameFolderAlert, which needs "Weh"
        // pressed.
        Phone.pack("src", "src", "same", 0, -1);
        Phone.waitFor(Phone.screen("sameFolderAlert"));
        Phone.press("Weh");
        Phone.waitFor(Phone.screen("packForm"));
    }
}
