package app.remote;

/** The two things the app controls, each with its own saved config. */
public enum ServiceKind {
    TV("tv"),
    RX("rx");

    /** Suffix of the stored settings and the "kind" extra of the screens. */
    public final String key;

    ServiceKind(String key) {
        this.key = key;
    }
}
