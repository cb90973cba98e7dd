package androidx.appcompat.widget;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/** The app's TLS client identity: its RSA key and self-signed certificate (TlsHelper). */
public final class a0_2 {
    public final PrivateKey privateKey;
    public final X509Certificate c_3;

    public a0_2(PrivateKey privateKey, X509Certificate certificate) {
        this.privateKey = privateKey;
        this.c_3 = certificate;
    }
}
