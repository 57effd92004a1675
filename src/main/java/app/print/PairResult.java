/*
 * Holds the three strings returned by a successful pairing and compares them by value. Two results
 * are equal when token, agentId and label all match.
 */
package app.print;

import kotlin.jvm.internal.Intrinsics;

import util.Strings;

public final class PairResult {
    public final String token;
    public final String agentId;
    public final String label;

    public PairResult(String str, String str2, String str3) {
        this.token = str;
        this.agentId = str2;
        this.label = str3;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PairResult)) {
            return false;
        }
        PairResult pairResult = (PairResult) obj;
        if (!Intrinsics.areEqual(this.token, pairResult.token) || !Intrinsics.areEqual(this.agentId, pairResult.agentId) || !Intrinsics.areEqual(this.label, pairResult.label)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computes (token*31 + agentId)*31 + label. All three fields must be non-null here,
        // whereas equals also accepts nulls through areEqual.
        return this.label.hashCode() + ((this.agentId.hashCode() + (this.token.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        // Produces text of the form "PairResult(token=…, agentId=…, label=…)".
        StringBuilder sb = new StringBuilder("PairResult(token=");
        sb.append(this.token);
        sb.append(", agentId=");
        sb.append(this.agentId);
        sb.append(", label=");
        return Strings.appendClosing(sb, this.label, ")");
    }
}
