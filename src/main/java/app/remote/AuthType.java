package app.remote;

/** What the setup screen's extra field holds for a brand. */
public enum AuthType {
    NONE,
    PSK,
    /** "user:password", sent as Basic auth. */
    USER_PASSWORD
}
