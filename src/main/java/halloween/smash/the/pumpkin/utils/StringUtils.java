package halloween.smash.the.pumpkin.utils;

import java.util.StringTokenizer;

/**
 * Folds accented Latin letters to base letters and strips punctuation so that only letters,
 * decimal digits and single spaces remain.
 */
public class StringUtils {
    // Base letters for the characters U+00C0..U+017F, indexed by (char - 0xC0)
    private static final String DIACRITIC_TABLE = "AAAAAAACEEEEIIIIDNOOOOO×ØUUUUYIßaaaaaaaceeeeiiiiðnooooo÷øuuuuyþyAaAaAaCcCcCcCcDdDdEeEeEeEeEeGgGgGgGgHhHhIiIiIiIiIiJjJjKkkLlLlLlLlLlNnNnNnnNnOoOoOoOoRrRrRrSsSsSsSsTtTtTtUuUuUuUuUuUuWwYyYZzZzZzs";

    public static String removeWeirdChars(String source) {
        String dev = "";

        // Splits on spaces, tabs and line breaks, so runs of them collapse to one separator, and a
        // token made entirely of symbols adds no word.
        StringTokenizer st = new StringTokenizer(source);

        while(st.hasMoreElements()) {
            String word = removeDiacritic((String) st.nextElement()).replaceAll("[^\\p{L}\\p{Nd}]+", "");
            if (word.length() > 0)
                dev += word + " ";
        }
        // Drop the trailing separator
        if(dev.length() > 0 && dev.lastIndexOf(" ") == dev.length() - 1) {
            dev = dev.substring(0, dev.lastIndexOf(" "));
        }
        return dev;
    }

    public static String removeDiacritic(String source) {
        char[] vysl = new char[source.length()];
        char one;
        for (int i = 0; i < source.length(); i++) {
            one = source.charAt(i);
            // Only U+00C0..U+017F is mapped; other characters pass through unchanged, and the
            // table index stays within its length.
            if (one >= 'À' && one <= 'ſ')
                one = DIACRITIC_TABLE.charAt(one - 'À');
            vysl[i] = one;
        }
        return new String(vysl);
    }
}
