/*
 * Drives the extract screen end to end in the emulated phone against an archive built by the
 * system tar in ustar format. The archive holds a text file, a directory, a name with a colon and
 * a 700-byte picture. start reads it once so tests can make damaged copies, and each test begins
 * from the menu.
 */
import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ExtractTest {
    /**
     * Bytes of themes/a.thm shared by every test; tests copy or cut it and never change it.
     */
    static byte[] archive;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.write("made/readme.txt", "hello theme\n".getBytes());
        Phone.write("made/a:b.txt", "x".getBytes());
        Phone.write("made/pic.png", new byte[700]);
        new File(Phone.card, "made/sub").mkdirs();
        new File(Phone.card, "out").mkdirs();
        new File(Phone.card, "themes").mkdirs();
        // The sub directory entry is not a regular file, so the reader drops it and three names
        // remain. pic.png's 700 bytes take two blocks: 700 % 512 = 188, so 324 bytes of padding
        // follow.
        Phone.tar("made", "--format=ustar", "-cf", "../themes/a.thm", "readme.txt", "sub", "a:b.txt", "pic.png");
        archive = Phone.read("themes/a.thm");
    }

    @Before
    public void menu() throws Exception {
        Phone.menu("extractForm");
    }

    @Test
    public void extractsCheckedEntriesUnderCheckedNames() throws Exception {
        Phone.extract("a.thm");
        SelectionList list = (SelectionList) Phone.waitFor(Phone.screen("browser"));
        // entries() sorts the names, while getString(1) shows archive order without sub:
        // readme.txt, a:b.txt, pic.png.
        assertEquals("[a:b.txt, pic.png, readme.txt]", Phone.entries());
        assertEquals("a:b.txt", list.getString(1));
        assertFalse(list.isSelected(0));
        list.setSelectedIndex(0, true);
        list.setSelectedIndex(1, true);
        Phone.press("OK");

        String report = Phone.waitForReport("Extract file selesai");
        // The ':' in a:b.txt is written out as '-', and only the two checked entries reach out/.
        assertTrue(report, report.contains("OK=>readme.txt") && report.contains("OK=>a-b.txt"));
        assertArrayEquals("hello theme\n".getBytes(), Phone.read("out/readme.txt"));
        assertArrayEquals("x".getBytes(), Phone.read("out/a-b.txt"));
        String[] out = new File(Phone.card, "out").list();
        Arrays.sort(out);
        assertEquals("[a-b.txt, readme.txt]", Arrays.toString(out));
    }

    @Test
    public void badChecksumIsReadOnTheSecondTry() throws Exception {
        byte[] bad = archive.clone();
        // Byte 153 lies in the checksum field (bytes 148 to 155), so the strict read fails and the
        // test expects all three entries from the lenient retry.
        bad[153] = (byte) (bad[153] == '0' ? '1' : '0');
        Phone.write("themes/bad.thm", bad);
        Phone.extract("bad.thm");
        assertEquals(3, ((SelectionList) Phone.waitFor(Phone.screen("browser"))).size());
        assertTrue(Phone.waitForReport("Archive1").contains("Dan dibawah ini"));
    }

    @Test
    public void truncatedArchiveReportsName() throws Exception {
        // 520 bytes keep the 512-byte header of readme.txt and 8 of its 12 data bytes, so the
        // reader throws while reading that entry's data.
        Phone.write("themes/cut.thm", Arrays.copyOf(archive, 520));
        Phone.extract("cut.thm");
        assertTrue(Phone.waitForReport("Name").contains("Archive1"));
    }
}
