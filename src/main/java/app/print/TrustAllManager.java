/*
 * Neither check method throws, so every client or server chain passes, and no accepted issuers are
 * reported. UnsafeHttpClientHolder installs it for the https print targets.
 */
package app.print;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

// Accepts every certificate chain without checking it.
public final class TrustAllManager implements X509TrustManager {
    @Override // javax.net.ssl.X509TrustManager
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override // javax.net.ssl.X509TrustManager
    public final void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override // javax.net.ssl.X509TrustManager
    public final X509Certificate[] getAcceptedIssuers() {
        // An empty array, not null, is what the interface expects when no issuers are listed.
        return new X509Certificate[0];
    }
}
