/*
 * Drives a device over HTTP: a JSON-RPC POST fetches a table of key name to command code, cached
 * in remoteInfo, and sendKey maps a RemoteKey to a name through KeyMaps.numPadNames, then posts
 * that name's code in a SOAP envelope. Every method returns null on success or a user-facing
 * message, and the PSK header is sent only when the key is non-empty.
 */
package app.remote;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class IrccHttpRemote implements RemoteControl {
  public final String ip;

  public final String psk;

  /**
   * Null until a fetch gets a 200; an empty table is still stored, so later keys report
   * unsupported rather than refetching.
   */
  public HashMap remoteInfo;

  public IrccHttpRemote(String ip, String psk) {
    Intrinsics.checkNotNullParameter(ip, "ip");
    Intrinsics.checkNotNullParameter(psk, "psk");
    this.ip = ip;
    this.psk = psk;
  }

  @Override
  public void close() {}

  public final String fetchRemoteInfo() {
    String errorMessage = "مفيش اتصال. اتأكد إن الجهاز شغال وعلى نفس الواي فاي";
    try {
      String url = "http://" + this.ip + "/sony/system";
      String authKey = this.psk;
      Map headers;
      if (authKey.length() > 0) {
        headers = MapsKt.mapOf(new Pair("X-Auth-PSK", authKey));
      } else {
        headers = MapsKt.emptyMap();
      }
      Pair pair = new Pair("Content-Type", "application/json");
      // The one-entry map from mapOf cannot be changed, so a map with the PSK header is copied
      // into a LinkedHashMap before adding.
      if (headers.isEmpty()) {
        headers = MapsKt.mapOf(pair);
      } else {
        headers = new LinkedHashMap(headers);
        headers.put(pair.getFirst(), pair.getSecond());
      }
      Pair response = HttpHelper.requestWithDefaults(
          "POST",
          url,
          headers,
          "{\"method\":\"getRemoteControllerInfo\",\"id\":1,\"params\":[],\"version\":\"1.0\"}",
          0,
          16);
      int status = ((Number) response.getFirst()).intValue();
      String body = (String) response.getSecond();
      // 403 points to the PSK; any other non-200 reports the code.
      if (status == 403) {
        return "المفتاح (PSK) غلط أو مش متفعل";
      }
      if (status != 200) {
        return "الجهاز رد بكود " + status;
      }
      HashMap codes = HttpHelper.parseIrccCodes(body);
      this.remoteInfo = codes;
      return codes.isEmpty() ? "مفيش أكواد تحكم راجعة من الجهاز" : null;
    } catch (Exception e) {
      return errorMessage;
    }
  }

  @Override
  public String sendKey(RemoteKey key) {
    String errorMessage = "مفيش اتصال. اتأكد إن الجهاز شغال وعلى نفس الواي فاي";
    // Fetches only while nothing is cached, so a failed fetch is retried on the next key.
    if (this.remoteInfo == null) {
      String status = fetchRemoteInfo();
      if (status != null) {
        return status;
      }
    }
    String keyName = (String) KeyMaps.numPadNames.get(key);
    if (keyName == null) {
      return "الزرار ده مش مدعوم على النوع ده";
    }
    HashMap codes = this.remoteInfo;
    Intrinsics.checkNotNull(codes);
    String code = (String) codes.get(keyName);
    if (code == null) {
      return "الزرار ده مش مدعوم على النوع ده";
    }
    try {
      String url = "http://" + this.ip + "/sony/IRCC";
      String authKey = this.psk;
      Map headers = authKey.length() > 0 ? MapsKt.mapOf(new Pair("X-Auth-PSK", authKey)) : MapsKt.emptyMap();
      Pair pair = new Pair("Content-Type", "text/xml; charset=UTF-8");
      Pair pair2 =
          new Pair(
              "SOAPACTION", "\"urn:schemas-sony-com:service:IRCC:1#X_SendIRCC\"");
      Map soapHeaders = MapsKt.mapOf(pair, pair2);
      LinkedHashMap linkedHashMap = new LinkedHashMap(headers);
      linkedHashMap.putAll(soapHeaders);

      String envelope =
          "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
              + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:X_SendIRCC "
              + "xmlns:u=\"urn:schemas-sony-com:service:IRCC:1\"><IRCCCode>"
              + code
              + "</IRCCCode></u:X_SendIRCC></s:Body></s:Envelope>";

      int status =
          ((Number) HttpHelper.requestWithDefaults("POST", url, linkedHashMap, envelope, 0, 16).getFirst()).intValue();
      // Any 2xx status counts as sent.
      return (200 > status || status >= 300)
          ? "الجهاز رفض الأمر (" + status + ")"
          : null;
    } catch (Exception e) {
      return errorMessage;
    }
  }

  @Override
  public String fetchStatus() {
    // Refetches every time and replaces the cached table on success.
    return fetchRemoteInfo();
  }
}
