/*
 * Builds, once at class initialisation, fixed tables that turn each RemoteKey into the name or
 * integer code that one remote protocol expects. The static block builds five string tables the
 * same way and publishes each to a static field. Each starts from a map of named keys, copies it
 * into a LinkedHashMap, then appends the ten numeric keys. Numeric entries resolve constants N0…N9
 * by name, so class loading fails unless RemoteKey declares all ten. The integer table is written
 * out entry by entry, and calling get with a key that a table omits returns null.
 */
package app.remote;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

/** Lookup tables for translating [RemoteKey] values into brand-specific wire codes. */
public abstract class KeyMaps {

    /** `KEY_*` names, plus `KEY_0`…`KEY_9` for the numeric keys. */
    public static final LinkedHashMap<RemoteKey, String> keyConstants;

    /** Literal command names, plus `Lit_0`…`Lit_9` for the numeric keys. */
    public static final LinkedHashMap<RemoteKey, String> literalNames;

    /** Command names, plus `Num0`…`Num9` for the numeric keys. */
    public static final LinkedHashMap<RemoteKey, String> numPadNames;

    /** Command names, plus `Digit0`…`Digit9` for the numeric keys. */
    public static final LinkedHashMap<RemoteKey, String> digitNames;

    /** Upper-case command names, plus bare `0`…`9` for the numeric keys. */
    public static final LinkedHashMap<RemoteKey, String> upperCaseNames;

    /** Linux input event key codes. */
    public static final Map<RemoteKey, Integer> keyCodes;

    static {
        // Kotlin's mapOf keeps the order the pairs are listed in, and the copy below inherits that
        // order, so callers iterating keyConstants see these keys first, then KEY_0…KEY_9.
        Map<RemoteKey, String> keyNames = MapsKt.mapOf(
                new Pair(RemoteKey.POWER, "KEY_POWER"),
                new Pair(RemoteKey.SOURCE, "KEY_SOURCE"),
                new Pair(RemoteKey.MUTE, "KEY_MUTE"),
                new Pair(RemoteKey.VOL_UP, "KEY_VOLUP"),
                new Pair(RemoteKey.VOL_DOWN, "KEY_VOLDOWN"),
                new Pair(RemoteKey.CH_UP, "KEY_CHUP"),
                new Pair(RemoteKey.CH_DOWN, "KEY_CHDOWN"),
                new Pair(RemoteKey.UP, "KEY_UP"),
                new Pair(RemoteKey.DOWN, "KEY_DOWN"),
                new Pair(RemoteKey.LEFT, "KEY_LEFT"),
                new Pair(RemoteKey.RIGHT, "KEY_RIGHT"),
                new Pair(RemoteKey.OK, "KEY_ENTER"),
                new Pair(RemoteKey.BACK, "KEY_RETURN"),
                new Pair(RemoteKey.HOME, "KEY_HOME"),
                new Pair(RemoteKey.MENU, "KEY_MENU"),
                new Pair(RemoteKey.EXIT, "KEY_EXIT"),
                new Pair(RemoteKey.INFO, "KEY_INFO"),
                new Pair(RemoteKey.PLAY, "KEY_PLAY"),
                new Pair(RemoteKey.PAUSE, "KEY_PAUSE"),
                new Pair(RemoteKey.RECORD, "KEY_REC"),
                new Pair(RemoteKey.RED, "KEY_RED"),
                new Pair(RemoteKey.GREEN, "KEY_GREEN"),
                new Pair(RemoteKey.YELLOW, "KEY_YELLOW"),
                new Pair(RemoteKey.BLUE, "KEY_CYAN")
        );
        // Yields N0→"KEY_0" through N9→"KEY_9"; none of these keys occur in keyNames, so putAll
        // appends them all after the named entries rather than overwriting any.
        LinkedHashMap<RemoteKey, String> keyDigits = prefixedDigitKeys("KEY_");
        // Copying into a LinkedHashMap gives the field its declared concrete type and a map that
        // putAll can extend; the mapOf result is not relied on to be mutable.
        LinkedHashMap<RemoteKey, String> keyAll = new LinkedHashMap<>(keyNames);
        keyAll.putAll(keyDigits);
        keyConstants = keyAll;

        // Several keys share a name here: BACK and EXIT both send "Back", MENU, INFO and RECORD
        // all send "Info", and PLAY and PAUSE both send "Play". The colour keys are absent, so
        // looking them up yields null.
        Map<RemoteKey, String> lit = MapsKt.mapOf(
                new Pair(RemoteKey.POWER, "Power"),
                new Pair(RemoteKey.SOURCE, "InputHDMI1"),
                new Pair(RemoteKey.MUTE, "VolumeMute"),
                new Pair(RemoteKey.VOL_UP, "VolumeUp"),
                new Pair(RemoteKey.VOL_DOWN, "VolumeDown"),
                new Pair(RemoteKey.CH_UP, "ChannelUp"),
                new Pair(RemoteKey.CH_DOWN, "ChannelDown"),
                new Pair(RemoteKey.UP, "Up"),
                new Pair(RemoteKey.DOWN, "Down"),
                new Pair(RemoteKey.LEFT, "Left"),
                new Pair(RemoteKey.RIGHT, "Right"),
                new Pair(RemoteKey.OK, "Select"),
                new Pair(RemoteKey.BACK, "Back"),
                new Pair(RemoteKey.HOME, "Home"),
                new Pair(RemoteKey.MENU, "Info"),
                new Pair(RemoteKey.EXIT, "Back"),
                new Pair(RemoteKey.INFO, "Info"),
                new Pair(RemoteKey.PLAY, "Play"),
                new Pair(RemoteKey.PAUSE, "Play"),
                new Pair(RemoteKey.RECORD, "Info")
        );
        // Builds the same N0→"Lit_0"…N9→"Lit_9" entries that prefixedDigitKeys("Lit_") would
        // return, by inlining its loop.
        IntProgression litRange = new IntRange(0, 9);
        // IntRange is not a Collection, so the size falls back to the supplied 10, and mapCapacity
        // turns that into a table size meant to hold ten entries without rehashing.
        int litCapacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(litRange, 10));
        // For ten entries the computed capacity is below 16, so this clamp makes the map start
        // with 16 buckets.
        Map<RemoteKey, String> litDigits = new LinkedHashMap<>(litCapacity < 16 ? 16 : litCapacity);
        Iterator<Integer> it = litRange.iterator();
        while (it.hasNext()) {
            int d = it.next();
            // valueOf throws IllegalArgumentException if a constant such as "N7" is missing;
            // inside a static block that surfaces as ExceptionInInitializerError on first use of
            // KeyMaps.
            litDigits.put(RemoteKey.valueOf("N" + d), "Lit_" + d);
        }
        LinkedHashMap<RemoteKey, String> litAll = new LinkedHashMap<>(lit);
        // Digits go after the twenty named entries, so literalNames holds thirty keys.
        litAll.putAll(litDigits);
        literalNames = litAll;

        // This table covers all twenty-four named keys with one distinct name each, so unlike the
        // literal table it can be inverted without collisions.
        Map<RemoteKey, String> numPad = MapsKt.mapOf(
                new Pair(RemoteKey.POWER, "Power"),
                new Pair(RemoteKey.SOURCE, "Input"),
                new Pair(RemoteKey.MUTE, "Mute"),
                new Pair(RemoteKey.VOL_UP, "VolumeUp"),
                new Pair(RemoteKey.VOL_DOWN, "VolumeDown"),
                new Pair(RemoteKey.CH_UP, "ChannelUp"),
                new Pair(RemoteKey.CH_DOWN, "ChannelDown"),
                new Pair(RemoteKey.UP, "Up"),
                new Pair(RemoteKey.DOWN, "Down"),
                new Pair(RemoteKey.LEFT, "Left"),
                new Pair(RemoteKey.RIGHT, "Right"),
                new Pair(RemoteKey.OK, "Confirm"),
                new Pair(RemoteKey.BACK, "Return"),
                new Pair(RemoteKey.HOME, "Home"),
                new Pair(RemoteKey.MENU, "Options"),
                new Pair(RemoteKey.EXIT, "Exit"),
                new Pair(RemoteKey.INFO, "Display"),
                new Pair(RemoteKey.PLAY, "Play"),
                new Pair(RemoteKey.PAUSE, "Pause"),
                new Pair(RemoteKey.RECORD, "Rec"),
                new Pair(RemoteKey.RED, "Red"),
                new Pair(RemoteKey.GREEN, "Green"),
                new Pair(RemoteKey.YELLOW, "Yellow"),
                new Pair(RemoteKey.BLUE, "Blue")
        );
        // Gives N0→"Num0"…N9→"Num9".
        LinkedHashMap<RemoteKey, String> numPadDigits = prefixedDigitKeys("Num");
        LinkedHashMap<RemoteKey, String> numPadAll = new LinkedHashMap<>(numPad);
        numPadAll.putAll(numPadDigits);
        numPadNames = numPadAll;

        // BACK and EXIT share "Back" here, and every other named key has its own name.
        Map<RemoteKey, String> digit = MapsKt.mapOf(
                new Pair(RemoteKey.POWER, "Standby"),
                new Pair(RemoteKey.SOURCE, "Source"),
                new Pair(RemoteKey.MUTE, "Mute"),
                new Pair(RemoteKey.VOL_UP, "VolumeUp"),
                new Pair(RemoteKey.VOL_DOWN, "VolumeDown"),
                new Pair(RemoteKey.CH_UP, "ChannelStepUp"),
                new Pair(RemoteKey.CH_DOWN, "ChannelStepDown"),
                new Pair(RemoteKey.UP, "CursorUp"),
                new Pair(RemoteKey.DOWN, "CursorDown"),
                new Pair(RemoteKey.LEFT, "CursorLeft"),
                new Pair(RemoteKey.RIGHT, "CursorRight"),
                new Pair(RemoteKey.OK, "Confirm"),
                new Pair(RemoteKey.BACK, "Back"),
                new Pair(RemoteKey.HOME, "Home"),
                new Pair(RemoteKey.MENU, "Options"),
                new Pair(RemoteKey.EXIT, "Back"),
                new Pair(RemoteKey.INFO, "Info"),
                new Pair(RemoteKey.PLAY, "Play"),
                new Pair(RemoteKey.PAUSE, "Pause"),
                new Pair(RemoteKey.RECORD, "Record"),
                new Pair(RemoteKey.RED, "RedColour"),
                new Pair(RemoteKey.GREEN, "GreenColour"),
                new Pair(RemoteKey.YELLOW, "YellowColour"),
                new Pair(RemoteKey.BLUE, "BlueColour")
        );
        // Gives N0→"Digit0"…N9→"Digit9".
        LinkedHashMap<RemoteKey, String> digitDigits = prefixedDigitKeys("Digit");
        LinkedHashMap<RemoteKey, String> digitAll = new LinkedHashMap<>(digit);
        digitAll.putAll(digitDigits);
        digitNames = digitAll;

        // POWER, SOURCE and RECORD have no entry, so this table returns null for them while still
        // covering the digits.
        Map<RemoteKey, String> upper = MapsKt.mapOf(
                new Pair(RemoteKey.MUTE, "MUTE"),
                new Pair(RemoteKey.VOL_UP, "VOLUMEUP"),
                new Pair(RemoteKey.VOL_DOWN, "VOLUMEDOWN"),
                new Pair(RemoteKey.CH_UP, "CHANNELUP"),
                new Pair(RemoteKey.CH_DOWN, "CHANNELDOWN"),
                new Pair(RemoteKey.UP, "UP"),
                new Pair(RemoteKey.DOWN, "DOWN"),
                new Pair(RemoteKey.LEFT, "LEFT"),
                new Pair(RemoteKey.RIGHT, "RIGHT"),
                new Pair(RemoteKey.OK, "ENTER"),
                new Pair(RemoteKey.BACK, "BACK"),
                new Pair(RemoteKey.HOME, "HOME"),
                new Pair(RemoteKey.MENU, "MENU"),
                new Pair(RemoteKey.EXIT, "EXIT"),
                new Pair(RemoteKey.INFO, "INFO"),
                new Pair(RemoteKey.PLAY, "PLAY"),
                new Pair(RemoteKey.PAUSE, "PAUSE"),
                new Pair(RemoteKey.RED, "RED"),
                new Pair(RemoteKey.GREEN, "GREEN"),
                new Pair(RemoteKey.YELLOW, "YELLOW"),
                new Pair(RemoteKey.BLUE, "BLUE")
        );
        // An empty prefix makes each value just the digit, e.g. N4→"4".
        LinkedHashMap<RemoteKey, String> upperDigits = prefixedDigitKeys("");
        LinkedHashMap<RemoteKey, String> upperAll = new LinkedHashMap<>(upper);
        upperAll.putAll(upperDigits);
        upperCaseNames = upperAll;

        // Both EXIT and BACK map to 174, so a reverse lookup from code to key is ambiguous. N1…N9
        // map to 2…10 and N0 to 11, so zero follows nine. This field keeps the map mapOf returns
        // instead of copying it into a LinkedHashMap.
        keyCodes = MapsKt.mapOf(
                new Pair(RemoteKey.POWER, 116),
                new Pair(RemoteKey.UP, 103),
                new Pair(RemoteKey.DOWN, 108),
                new Pair(RemoteKey.LEFT, 105),
                new Pair(RemoteKey.RIGHT, 106),
                new Pair(RemoteKey.OK, 352),
                new Pair(RemoteKey.EXIT, 174),
                new Pair(RemoteKey.BACK, 174),
                new Pair(RemoteKey.MENU, 139),
                new Pair(RemoteKey.INFO, 358),
                new Pair(RemoteKey.VOL_UP, 115),
                new Pair(RemoteKey.VOL_DOWN, 114),
                new Pair(RemoteKey.MUTE, 113),
                new Pair(RemoteKey.CH_UP, 402),
                new Pair(RemoteKey.CH_DOWN, 403),
                new Pair(RemoteKey.RED, 398),
                new Pair(RemoteKey.GREEN, 399),
                new Pair(RemoteKey.YELLOW, 400),
                new Pair(RemoteKey.BLUE, 401),
                new Pair(RemoteKey.PLAY, 207),
                new Pair(RemoteKey.PAUSE, 119),
                new Pair(RemoteKey.RECORD, 167),
                new Pair(RemoteKey.HOME, 102),
                new Pair(RemoteKey.SOURCE, 392),
                new Pair(RemoteKey.N1, 2),
                new Pair(RemoteKey.N2, 3),
                new Pair(RemoteKey.N3, 4),
                new Pair(RemoteKey.N4, 5),
                new Pair(RemoteKey.N5, 6),
                new Pair(RemoteKey.N6, 7),
                new Pair(RemoteKey.N7, 8),
                new Pair(RemoteKey.N8, 9),
                new Pair(RemoteKey.N9, 10),
                new Pair(RemoteKey.N0, 11)
        );
    }

    /** Builds `[prefix + "0"…"9"]` names for the ten numeric keys. */
    public static LinkedHashMap<RemoteKey, String> prefixedDigitKeys(String prefix) {
        // Iterates 0 through 9 inclusive, which fixes both the key set and the insertion order N0,
        // N1, …, N9 of the returned map.
        IntProgression range = new IntRange(0, 9);
        // The range is not a Collection, so its size falls back to 10, and mapCapacity sizes the
        // map for that many entries.
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(range, 10));
        // For ten entries the computed capacity stays under 16, so the map starts at 16 buckets,
        // which holds all ten below the default 0.75 load factor.
        LinkedHashMap<RemoteKey, String> out = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        Iterator<Integer> it = range.iterator();
        while (it.hasNext()) {
            int d = it.next();
            // Resolves the enum constant by its name, e.g. prefix "Num" with d = 3 stores
            // N3→"Num3". A missing N constant throws IllegalArgumentException instead of skipping
            // that digit.
            out.put(RemoteKey.valueOf("N" + d), prefix + d);
        }
        // Each call returns a new map, so a caller that changes one result leaves the other tables
        // unchanged.
        return out;
    }
}
