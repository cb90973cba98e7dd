/*
 * Picks the view-bounds implementation by API level once, at class load, and forwards
 * setLeftTopRightBottom to it.
 */
package app.codec;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

public abstract class ViewPropCompat {
  public static void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
    impl.setLeftTopRightBottom(view, left, top, right, bottom);
  }

  public static final ViewUtilsBase impl = Build.VERSION.SDK_INT >= 29 ? new ViewUtilsApi29() : new ViewUtilsBase();

  public static final ViewProperty translationAlphaProperty = new ViewProperty(Float.class, "translationAlpha", 5);

  static {
    new ViewProperty(Rect.class, "clipBounds", 6);
  }
}
