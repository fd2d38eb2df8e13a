/**
 * String list look-up.
 */
public class StringList {
    /**
     * True when list holds value, case ignored.
     */
    public static boolean contains(String value, String[] list) {
        for (int i = 0; i < list.length; i++) {
            if (list[i].equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }
}
