package com.google.android.material.theme.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class a {

  /**
   * Order matters: a() reads index 0 as android:theme and index 1 as the app theme attribute.
   */
  private static final int[] a = {android.R.attr.theme, R.attr.theme};
  private static final int[] b_3 = {R.attr.materialThemeOverlay};

  /**
   * Returns the android:theme set on the view, falling back to the app theme attribute, or 0 when
   * neither is set.
   */
  private static int a(Context context, AttributeSet set) {
    TypedArray arr = context.obtainStyledAttributes(set, a);
    int androidTheme = arr.getResourceId(0, 0);
    int appTheme = arr.getResourceId(1, 0);
    arr.recycle();
    return (androidTheme == 0) ? appTheme : androidTheme;
  }

  /**
   * Resolves materialThemeOverlay from the attribute set, then defStyleAttr, then defStyleRes;
   * returns 0 when none supplies it.
   */
  private static int b(
      Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
    TypedArray arr = context.obtainStyledAttributes(set, b_3, defStyleAttr, defStyleRes);
    int theme = arr.getResourceId(0, 0);
    arr.recycle();
    return theme;
  }

  // Wraps the context with the overlay theme unless it is already wrapped with it.
  public static Context c(
      Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
    int overlayThemeResId = b(context, set, defStyleAttr, defStyleRes);
    boolean alreadyWrapped =
        (context instanceof ContextThemeWrapper) && (((ContextThemeWrapper) context).getThemeResId() == overlayThemeResId);

    if (overlayThemeResId == 0 || alreadyWrapped) {
      return context;
    }

    ContextThemeWrapper wrappedContext = new ContextThemeWrapper(context, overlayThemeResId);

    // Reapplies the view's own theme with force=true on top of the overlay, so values set on the
    // view win over the overlay.
    int themeId = a(context, set);
    if (themeId != 0) {
      wrappedContext.getTheme().applyStyle(themeId, true);
    }
    return wrappedContext;
  }
}
