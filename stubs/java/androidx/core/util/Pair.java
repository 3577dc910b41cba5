// Stand-in for androidx.core.util.Pair (androidx.core is not served here): an immutable pair.
package androidx.core.util;

public class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
