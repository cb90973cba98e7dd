package d;

/**
 * Stand-in for AppCompat's activity, the base of the app's screens (TitledActivity). No reachable
 * registry serves AppCompat, and the screens use nothing of it beyond android.app.Activity.
 */
public class k_2 extends android.app.Activity {}
