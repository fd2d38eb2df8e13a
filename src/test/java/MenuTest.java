import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MenuTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void menuOpensEachFormAndBackResetsIt() throws Exception {
        List menu = (List) Phone.current();
        String[] labels = {"Extract File", "Pack File", "About", "Minimize"};
        assertEquals(labels.length, menu.size());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], menu.getString(i));
        }

        Phone.write("themes/a.thm", new byte[1024]);
        Phone.select("Extract File");
        Form extract = (Form) Phone.waitFor(Phone.screen("extractForm"));
        Phone.press("Option");
        Phone.pick("e/", "themes/", "a.thm");
        Phone.waitFor(extract);
        assertTrue(Phone.texts(extract), Phone.texts(extract).contains("e/themes/a.thm"));
        assertEquals("[Back, Save as]", Phone.commands());
        Phone.press("Back");
        Phone.waitFor(menu);
        Phone.select("Extract File");
        Phone.waitFor(extract);
        assertEquals(0, extract.size());
        assertEquals("[Back, Option]", Phone.commands());
        Phone.press("Back");

        Phone.waitFor(menu);
        Phone.select("Pack File");
        Phone.waitFor(Phone.screen("packForm"));
        assertEquals("[Back, Option]", Phone.commands());
        Phone.press("Back");

        Phone.waitFor(menu);
        Phone.select("About");
        Form about = (Form) Phone.waitFor(Phone.screen("aboutForm"));
        assertTrue(Phone.texts(about), Phone.texts(about).startsWith("Creator Theme 1.0.0\n"));
        Phone.press("Back");
        Phone.waitFor(menu);
    }
}
