/*
 * A host name check for TLS connections that never rejects, so a certificate passes this step
 * whatever host name it carries.
 */
package app.print;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

// Accepts every host name: the printer is reached by its IP address, which its self-signed
// certificate does not name.
public final class AllowAllHostnameVerifier implements HostnameVerifier {
    @Override // javax.net.ssl.HostnameVerifier
    public final boolean verify(String hostname, SSLSession session) {
        return true;
    }
}
