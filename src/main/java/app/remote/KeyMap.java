/*
 * Builds, once at class load, a fixed table from each RemoteKey to an Android KeyEvent key code. A
 * literal list covers the named keys and a loop fills in the ten digit keys. The two are merged
 * into one insertion-ordered map exposed as KEY_CODES.
 */
package app.remote;

import android.view.KeyEvent;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.Pair;

/**
 * Android key codes for each remote key; the digits N0..N9 take the codes 7..16.
 */
public abstract class KeyMap {

    /**
     * Filled only in the static block below. Its iteration order is the named keys in list order,
     * then N0 to N9.
     */
    public static final LinkedHashMap<RemoteKey, Integer> KEY_CODES;

    static {
        // EXIT and BACK share KEYCODE_BACK, so a sender using this table cannot tell those two
        // keys apart.
        Map<RemoteKey, Integer> baseKeys = MapsKt.mapOf(new Pair[]{
                new Pair(RemoteKey.POWER, KeyEvent.KEYCODE_POWER),
                new Pair(RemoteKey.SOURCE, KeyEvent.KEYCODE_TV_INPUT),
                new Pair(RemoteKey.MUTE, KeyEvent.KEYCODE_VOLUME_MUTE),
                new Pair(RemoteKey.VOL_UP, KeyEvent.KEYCODE_VOLUME_UP),
                new Pair(RemoteKey.VOL_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN),
                new Pair(RemoteKey.CH_UP, KeyEvent.KEYCODE_CHANNEL_UP),
                new Pair(RemoteKey.CH_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN),
                new Pair(RemoteKey.UP, KeyEvent.KEYCODE_DPAD_UP),
                new Pair(RemoteKey.DOWN, KeyEvent.KEYCODE_DPAD_DOWN),
                new Pair(RemoteKey.LEFT, KeyEvent.KEYCODE_DPAD_LEFT),
                new Pair(RemoteKey.RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT),
                new Pair(RemoteKey.OK, KeyEvent.KEYCODE_DPAD_CENTER),
                new Pair(RemoteKey.BACK, KeyEvent.KEYCODE_BACK),
                new Pair(RemoteKey.HOME, KeyEvent.KEYCODE_HOME),
                new Pair(RemoteKey.MENU, KeyEvent.KEYCODE_MENU),
                new Pair(RemoteKey.EXIT, KeyEvent.KEYCODE_BACK),
                new Pair(RemoteKey.INFO, KeyEvent.KEYCODE_INFO),
                new Pair(RemoteKey.PLAY, KeyEvent.KEYCODE_MEDIA_PLAY),
                new Pair(RemoteKey.PAUSE, KeyEvent.KEYCODE_MEDIA_PAUSE),
                new Pair(RemoteKey.RECORD, KeyEvent.KEYCODE_MEDIA_RECORD),
                new Pair(RemoteKey.RED, KeyEvent.KEYCODE_PROG_RED),
                new Pair(RemoteKey.GREEN, KeyEvent.KEYCODE_PROG_GREEN),
                new Pair(RemoteKey.YELLOW, KeyEvent.KEYCODE_PROG_YELLOW),
                new Pair(RemoteKey.BLUE, KeyEvent.KEYCODE_PROG_BLUE)
        });
        IntProgression digits = new IntRange(0, 9);
        // Presizes the digit map for the ten values of the 0..9 range so the loop below does not
        // need to grow it; the next line raises any smaller figure to 16.
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(digits, 10));
        Map<RemoteKey, Integer> digitKeys = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        Iterator iterator = digits.iterator();
        while (((IntProgressionIterator) iterator).hasNext()) {
            int digit = ((IntProgressionIterator) iterator).nextInt();
            // Each digit d becomes the constant named "N"+d, so d=3 maps N3 to KEYCODE_3. If
            // RemoteKey lacks any of N0 to N9, valueOf throws and the class fails to load.
            digitKeys.put(RemoteKey.valueOf("N" + digit), KeyEvent.KEYCODE_0 + digit);
        }
        LinkedHashMap<RemoteKey, Integer> keyCodes = new LinkedHashMap<>(baseKeys);
        // The digit keys go after the named ones; no named entry is a digit key, so putAll only
        // appends and overwrites nothing.
        keyCodes.putAll(digitKeys);
        KEY_CODES = keyCodes;
    }
}
