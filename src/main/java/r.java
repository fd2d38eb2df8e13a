/**
 * String list look-up.
 */
public class r {
    /**
     * True when list holds value, case ignored.
     */
    public static boolean a(String value, String[] list) {
        for (int i = 0; i < list.length; i++) {
            if (list[i].equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }
}
