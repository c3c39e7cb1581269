/*
 * Undoes backslash escapes in a single left-to-right pass.
 */
package ru.valvonex.utils.translator;

public final class TranslatorUtils {
    private TranslatorUtils() {
    }

    /** The text with Java escapes (\\n, \\t, \\", \\\\, \\uXXXX, ...) turned into the characters they stand for. */
    public static String unescapeJava(String text) {
        // Text that is null or has no backslash comes back as the same object.
        if (text == null || text.indexOf('\\') < 0) {
            return text;
        }
        final StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            // A backslash as the last character has nothing to escape, so it is kept.
            if (c != '\\' || i + 1 >= text.length()) {
                sb.append(c);
                continue;
            }
            final char next = text.charAt(++i);
            switch (next) {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u':
                    // The u needs four characters after it: with i on the u and the digits 0041
                    // following, substring(i + 1, i + 5) gives 0041, the result is 'A', and i += 4
                    // skips the digits.
                    if (i + 4 < text.length()) {
                        try {
                            sb.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                            i += 4;
                            break;
                        } catch (NumberFormatException e) {
                            // not an escape: kept as it is
                        }
                    }
                    // If there are too few characters or they are not hex, the backslash and the u
                    // are kept, and the characters after them are copied on later turns.
                    sb.append('\\').append(next);
                    break;
                // Any other escaped character stands for itself, for example a quote or a second
                // backslash.
                default: sb.append(next);
            }
        }
        return sb.toString();
    }
}
