package app.remote;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Both check methods return without throwing, so no client or server chain is rejected, and every
 * kind reports no accepted issuers.
 */
public final class TrustAllManager implements X509TrustManager {
  public final int kind;

  public TrustAllManager(int kind) {
    this.kind = kind;
  }

  @Override
  public final void checkClientTrusted(X509Certificate[] chain, String authType) {}

  @Override
  public final void checkServerTrusted(X509Certificate[] chain, String authType) {}

  @Override
  public final X509Certificate[] getAcceptedIssuers() {
    switch (kind) {
      case 0:
        return new X509Certificate[0];
      default:
        return new X509Certificate[0];
    }
  }
}
