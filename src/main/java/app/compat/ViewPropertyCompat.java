/*
 * Picks one ViewHelper for the whole process at class load (ViewHelperApi29 from API 29 up) and
 * routes every setBounds call through it; it also creates PropertyHandle objects for two view
 * properties.
 */
package app.compat;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

public abstract class ViewPropertyCompat {
    public static final ViewHelper helper;
    public static final PropertyHandle translationAlphaProperty;

    public static void setBounds(View view, int left, int top, int right, int bottom) {
        helper.setBounds(view, left, top, right, bottom);
    }

    static {
        helper = Build.VERSION.SDK_INT >= 29 ? new ViewHelperApi29() : new ViewHelper();
        translationAlphaProperty = new PropertyHandle(Float.class, "translationAlpha", 5);
        new PropertyHandle(Rect.class, "clipBounds", 6);
    }
}
