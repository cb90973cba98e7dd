package app.remote;

import java.util.EnumSet;
import java.util.Set;

/** The remote's keys; the layout tags each key button with a constant's name. */
public enum RemoteKey {
    POWER, SOURCE, MUTE, VOL_UP, VOL_DOWN, CH_UP, CH_DOWN,
    UP, DOWN, LEFT, RIGHT, OK, BACK, HOME, MENU, EXIT, INFO,
    PLAY, PAUSE, RECORD, RED, GREEN, YELLOW, BLUE,
    N0, N1, N2, N3, N4, N5, N6, N7, N8, N9;

    /** Keys that are sent again while held. */
    public static final Set<RemoteKey> repeatable =
            EnumSet.of(VOL_UP, VOL_DOWN, CH_UP, CH_DOWN, UP, DOWN, LEFT, RIGHT);
}
