/*
 * Works as a zero-argument Kotlin function object. invoke builds an OkHttpClient whose TLS context
 * uses TrustAllManager and whose hostname verifier is AllowAllHostnameVerifier. The timeouts match
 * PrinterClient's plain client. PrinterClient hands INSTANCE to LazyClient and uses the result for
 * its https endpoints.
 */
package app.print;

import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import okhttp3.OkHttpClient;

public final class UnsafeHttpClientHolder extends Lambda<Object> implements Function0<Object> {
    /**
     * The arity of 0 matches Function0.
     */
    public static final UnsafeHttpClientHolder INSTANCE = new UnsafeHttpClientHolder(0);

    public UnsafeHttpClientHolder(int arity) {
        super(arity);
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        try {
            TrustAllManager trustAllManager = new TrustAllManager();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustAllManager}, new SecureRandom());
            // The same TrustAllManager instance is passed both to the SSL context and to OkHttp,
            // which needs the two to agree.
            return new OkHttpClient.Builder().sslSocketFactory(sslContext.getSocketFactory(), trustAllManager).hostnameVerifier(new AllowAllHostnameVerifier()).connectTimeout(8, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS).build();
        } catch (Throwable thrown) {
            // Checked exceptions from getInstance or init are rethrown unchanged, without a throws
            // clause.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
