/*
 * Shows a Matcher's groups as a read-only list; each get reads the matcher again, so the list
 * follows the matcher's latest match.
 */
package text;

import java.util.AbstractList;

// The groups of a RegexMatch, group 0 being the whole match.
public final class MatchGroups extends AbstractList<String> {
    public final RegexMatch match;

    public MatchGroups(RegexMatch match) {
        this.match = match;
    }

    @Override
    public String get(int index) {
        return this.match.matcher.group(index);
    }

    @Override
    public int size() {
        // groupCount leaves out group 0, hence the + 1; e.g. a pattern with one group gives a size
        // of 2.
        return this.match.matcher.groupCount() + 1;
    }
}
