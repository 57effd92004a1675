/*
 * Static text helpers. appendClosing changes the builder it is given and returns all of that
 * builder's text, not just the part it appended.
 */
package util;

// String building helpers that the Java classes share.
public final class Strings {
    public static String appendClosing(StringBuilder sb, String value, String closing) {
        sb.append(value);
        sb.append(closing);
        return sb.toString();
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }
}
