package app.remote;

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
     * Iteration order is fixed: the base keys come first, then N0..N9 in ascending order.
     */
    public static final LinkedHashMap<RemoteKey, Integer> KEY_CODES;

    static {
        // BACK and EXIT both map to 4. Looking up a key gives one code, but a code can belong to
        // more than one key.
        Map<RemoteKey, Integer> baseKeys = MapsKt.mapOf(new Pair[]{
                new Pair(RemoteKey.POWER, 26), new Pair(RemoteKey.SOURCE, 178), new Pair(RemoteKey.MUTE, 164),
                new Pair(RemoteKey.VOL_UP, 24), new Pair(RemoteKey.VOL_DOWN, 25), new Pair(RemoteKey.CH_UP, 166),
                new Pair(RemoteKey.CH_DOWN, 167),
                new Pair(RemoteKey.UP, 19), new Pair(RemoteKey.DOWN, 20), new Pair(RemoteKey.LEFT, 21),
                new Pair(RemoteKey.RIGHT, 22),
                new Pair(RemoteKey.OK, 23), new Pair(RemoteKey.BACK, 4), new Pair(RemoteKey.HOME, 3),
                new Pair(RemoteKey.MENU, 82),
                new Pair(RemoteKey.EXIT, 4), new Pair(RemoteKey.INFO, 165), new Pair(RemoteKey.PLAY, 126),
                new Pair(RemoteKey.PAUSE, 127),
                new Pair(RemoteKey.RECORD, 130), new Pair(RemoteKey.RED, 183), new Pair(RemoteKey.GREEN, 184),
                new Pair(RemoteKey.YELLOW, 185),
                new Pair(RemoteKey.BLUE, 186)
        });
        IntProgression digits = new IntRange(0, 9);
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(digits, 10));
        Map<RemoteKey, Integer> digitKeys = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        Iterator iterator = digits.iterator();
        while (((IntProgressionIterator) iterator).hasNext()) {
            int digit = ((IntProgressionIterator) iterator).nextInt();
            // Digit d maps to d + 7, so N0 gives 7 and N9 gives 16. valueOf throws if a constant
            // N0..N9 does not exist.
            digitKeys.put(RemoteKey.valueOf("N" + digit), digit + 7);
        }
        LinkedHashMap<RemoteKey, Integer> keyCodes = new LinkedHashMap<>(baseKeys);
        // The digits are added after the base keys, so a digit entry would overwrite a base entry
        // for the same key.
        keyCodes.putAll(digitKeys);
        KEY_CODES = keyCodes;
    }
}
