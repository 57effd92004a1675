/*
 * Keeps the Matcher that found a match; groups starts as null until something sets it.
 */
package text;

import java.util.regex.Matcher;

// A regex match found by a Matcher; its groups are made on first use.
public final class RegexMatch {
    public final Matcher matcher;
    public MatchGroups groups;

    public RegexMatch(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
    }
}
