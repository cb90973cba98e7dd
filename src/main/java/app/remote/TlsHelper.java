/*
 * Gives the app one persistent RSA client identity and opens TLS sockets that present it.
 * loadOrCreateIdentity decodes the key and certificate from the tls_key and tls_cert prefs. On the
 * first call it instead generates a 2048-bit key, self-signs a certificate and commits both, so
 * later calls return the same certificate. connectTls wraps that identity in an in-memory PKCS12
 * key store and connects with TrustAllCertsManager as its only trust manager. Callers therefore
 * load the identity first and then pass it to connectTls.
 */
package app.remote;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import storage.SettingsStore;

/** The client identity of the Android TV pairing and remote, and TLS connections that present it. */
public final class TlsHelper {
    private static final char[] PASSWORD = "elnorel".toCharArray();

    /** The identity kept in the prefs, made on first use, so pairing and the remote present one cert. */
    public static synchronized ClientIdentity loadOrCreateIdentity(SettingsStore store) throws Exception {
        // Both prefs must be present to reuse the stored identity; if either one is missing, a new
        // key and certificate overwrite both.
        String key = store.prefs.getString("tls_key", null);
        String cert = store.prefs.getString("tls_cert", null);
        if (key != null && cert != null) {
            return new ClientIdentity(
                    KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(key, Base64.NO_WRAP))),
                    (X509Certificate) CertificateFactory.getInstance("X.509")
                            .generateCertificate(new ByteArrayInputStream(Base64.decode(cert, Base64.NO_WRAP))));
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // Subject and issuer are the same name, and the certificate is signed with its own private
        // key, which makes it self-signed.
        X500Name name = new X500Name("CN=Elnorel");
        long now = System.currentTimeMillis();
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 86400000L),
                        new Date(now + 3650L * 86400000L), name, pair.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        // commit writes synchronously, so the identity is stored before it is returned. Because
        // the method is synchronized on the class, two simultaneous first calls cannot create two
        // different certificates.
        store.prefs.edit()
                .putString("tls_key", Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP))
                .putString("tls_cert", Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP))
                .commit();
        return new ClientIdentity(pair.getPrivate(), certificate);
    }

    /** A TLS socket connected to ip:port, presenting the identity and trusting the TV's own cert. */
    public static SSLSocket connectTls(String ip, int port, ClientIdentity identity) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        // This password protects only the entry in the in-memory store, and it must match the one
        // passed to the KeyManagerFactory below.
        keys.setKeyEntry("client", identity.privateKey, PASSWORD, new Certificate[]{identity.certificate});
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(managers.getKeyManagers(), new TrustManager[]{new TrustAllCertsManager()}, null);
        SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket();
        try {
            // The connect may wait up to 5000 ms; each later read on the socket times out after
            // 10000 ms.
            socket.connect(new InetSocketAddress(ip, port), 5000);
            socket.setSoTimeout(10000);
            socket.startHandshake();
        } catch (Exception e) {
            // On any failure the socket is closed before the exception is rethrown, so a caller
            // only ever receives a socket that has finished its handshake.
            socket.close();
            throw e;
        }
        return socket;
    }
}
