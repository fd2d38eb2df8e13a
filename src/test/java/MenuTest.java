/*
 * Walks the main menu in the emulated phone: each entry opens its form, and going back to the menu
 * clears the extract form's items and restores its commands.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MenuTest {
    @Test
    public void menuOpensEachFormAndBackResetsIt() throws Exception {
        Phone.start();
        // Two zero 512-byte blocks, the end marker of an archive with no entries; here the file is
        // only picked.
        Phone.write("themes/a.thm", new byte[1024]);
        List menu = (List) Phone.current();
        assertEquals("[About, Extract File, Minimize, Pack File]", Phone.entries());
        assertEquals("Extract File", menu.getString(0));

        Phone.select("Extract File");
        Form extract = (Form) Phone.waitFor(Phone.screen("extractForm"));
        Phone.press("Option");
        Phone.pick("e/", "themes/", "a.thm");
        Phone.waitFor(extract);
        assertTrue(Phone.texts(extract), Phone.texts(extract).contains("e/themes/a.thm"));
        // Once an archive is picked, Option gives way to Save as; after returning from the menu
        // the form is empty and shows Option again.
        assertEquals("[Back, Save as]", Phone.commands());
        Phone.press("Back");
        Phone.waitFor(menu);
        Phone.select("Extract File");
        Phone.waitFor(extract);
        assertEquals(0, extract.size());
        assertEquals("[Back, Option]", Phone.commands());

        Phone.menu("extractForm");
        Phone.select("Pack File");
        Phone.waitFor(Phone.screen("packForm"));
        assertEquals("[Back, Option]", Phone.commands());

        Phone.menu("packForm");
        Phone.select("About");
        Form about = (Form) Phone.waitFor(Phone.screen("aboutForm"));
        assertTrue(Phone.texts(about), Phone.texts(about).startsWith("Creator Theme 1.0.0\n"));
        Phone.press("Back");
        Phone.waitFor(menu);
    }
}
