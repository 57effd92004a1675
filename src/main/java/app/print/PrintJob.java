/*
 * Holds one print job as an id, a kind and a payload string, with value equality over all three
 * fields and a readable toString.
 */
package app.print;

import kotlin.jvm.internal.Intrinsics;

import util.Strings;

public final class PrintJob {
    public final String id;
    public final String kind;
    public final String payload;

    public PrintJob(String id, String kind, String payload) {
        this.id = id;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PrintJob)) {
            return false;
        }
        PrintJob printJob = (PrintJob) obj;
        if (!Intrinsics.areEqual(this.id, printJob.id) || !Intrinsics.areEqual(this.kind, printJob.kind) || !Intrinsics.areEqual(this.payload, printJob.payload)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields as (id*31 + kind)*31 + payload. This throws if any field is null,
        // while equals tolerates nulls.
        return this.payload.hashCode() + ((this.kind.hashCode() + (this.id.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        // Produces text of the form "PrintJob(id=…, kind=…, payload=…)".
        StringBuilder sb = new StringBuilder("PrintJob(id=");
        sb.append(this.id);
        sb.append(", kind=");
        sb.append(this.kind);
        sb.append(", payload=");
        return Strings.appendClosing(sb, this.payload, ")");
    }
}
