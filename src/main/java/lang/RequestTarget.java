/*
 * Holds an endpoint's URL and its client together, untyped, each set once in the constructor.
 */
package lang;

// An endpoint's url and the client that calls it.
public final class RequestTarget {
    public final Object url;
    public final Object client;

    public RequestTarget(Object url, Object client) {
        this.url = url;
        this.client = client;
    }
}
