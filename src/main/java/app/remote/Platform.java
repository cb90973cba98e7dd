package app.remote;

/** The protocol a brand is driven by, in ProtoWire.createRemote's case order. */
public enum Platform {
    ATV,
    WEBOS,
    SAMSUNG,
    SONY_IRCC,
    PHILIPS,
    ROKU,
    ENIGMA2
}
