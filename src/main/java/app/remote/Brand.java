/*
 * Lists every device type the app can drive, with what the setup and remote screens need for each
 * one. Each constant has a key stored in the settings and a label for display. It also has the
 * service kind whose saved config it fills, a hint for the setup screen, what the extra field must
 * hold, and the protocol that drives it.
 */
package app.remote;

/** The devices the app can drive, in the order of PortProbeTask's probes. */
public enum Brand {
    ANDROID_TV("androidtv", "Android TV / Google TV", ServiceKind.TV,
            "هيظهر كود على شاشة التلفزيون وقت الربط، اكتبه هنا", AuthType.NONE, Platform.ATV),
    SAMSUNG("samsung", "Samsung", ServiceKind.TV,
            "أول مرة هتظهر رسالة على التلفزيون، اضغط سماح", AuthType.NONE, Platform.SAMSUNG),
    LG("lg", "LG webOS", ServiceKind.TV,
            "أول مرة هتظهر رسالة على التلفزيون، اضغط موافق", AuthType.NONE, Platform.WEBOS),
    SONY("sony", "Sony Bravia", ServiceKind.TV,
            "فعّل التحكم عن بعد بمفتاح (PSK) من إعدادات الشبكة في التلفزيون", AuthType.PSK, Platform.SONY_IRCC),
    PHILIPS("philips", "Philips", ServiceKind.TV,
            "تلفزيونات فيليبس اللي بتفتح بورت 1925", AuthType.NONE, Platform.PHILIPS),
    ROKU("roku", "Roku", ServiceKind.TV,
            "فعّل التحكم من الشبكة من إعدادات روكو", AuthType.NONE, Platform.ROKU),
    /**
     * ENIGMA2 is the only constant of kind RX, and the only one whose extra field holds
     * user:password; every other constant is TV.
     */
    ENIGMA2("enigma2", "Enigma2", ServiceKind.RX,
            "ريسيفر Enigma2 (OpenWebif). لو عليه باسورد اكتب اسم المستخدم:الباسورد",
            AuthType.USER_PASSWORD, Platform.ENIGMA2);

    /** Stored in the settings. */
    public final String key;
    /** Shown in the spinner, the home screen and the remote's title. */
    public final String label;
    public final ServiceKind kind;
    /** Shown under the spinner. */
    public final String hint;
    /**
     * Is PSK only for SONY and USER_PASSWORD only for ENIGMA2; all the other constants use NONE.
     */
    public final AuthType authType;
    /**
     * Selects the remote that ProtoWire.createRemote builds; each constant maps to a different
     * Platform value.
     */
    public final Platform platform;

    Brand(String key, String label, ServiceKind kind, String hint, AuthType authType, Platform platform) {
        this.key = key;
        this.label = label;
        this.kind = kind;
        this.hint = hint;
        this.authType = authType;
        this.platform = platform;
    }
}
