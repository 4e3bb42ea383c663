package unnamed;

import java.util.ArrayList;
import java.util.HashSet;

public final class ListUtils {

    /** Drops null and blank entries and repeated names, keeping the first of each. */
    public static void sanitize(ArrayList<String> list) {
        HashSet<String> seen = new HashSet<>();
        list.removeIf(name -> name == null || name.trim().isEmpty() || !seen.add(name));
    }
}
