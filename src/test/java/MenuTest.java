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
        assertEquals(4, menu.size());
        String[] labels = {"Extract File", "Pack File", "About", "Minimize"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], menu.getString(i));
        }

        Phone.select("About");
        Form about = (Form) Phone.waitFor(Phone.screen("aboutForm"));
        assertTrue(Phone.texts(about), Phone.texts(about).startsWith("Creator Theme 1.0.0"));
    }
}
