/*
 * An X509TrustManager whose check methods return without throwing for any input, including a null
 * chain.
 */
package app.remote;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

// Accepts every certificate chain without validating it
public final class TrustAllCertsManager implements X509TrustManager {
    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // Returns an empty array rather than null, so callers see zero issuers.
        return new X509Certificate[0];
    }
}
