package app.remote;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/** The app's TLS client identity: its RSA key and self-signed certificate (TlsHelper). */
public final class ClientIdentity {
    public final PrivateKey privateKey;
    public final X509Certificate certificate;

    public ClientIdentity(PrivateKey privateKey, X509Certificate certificate) {
        this.privateKey = privateKey;
        this.certificate = certificate;
    }
}
