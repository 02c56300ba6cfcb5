/*
 * Reads the overlay resource id from the materialThemeOverlay attribute, resolved through the view
 * attributes, the default style attribute and the default style resource. When that id is nonzero,
 * the context is wrapped in a d built with it, and the theme taken from the view's own attributes
 * is then applied on top with force. When the id is zero, or the context is already a d whose c()
 * returns the same id, the original context is returned unchanged.
 */
package com.google.android.material.theme.a;

import a.a.n.d;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.google.android.material.R;

public class a_2 {
    private static final int[] THEME_ATTRS = new int[]{android.R.attr.theme, R.attr.theme};
    private static final int[] OVERLAY_ATTRS = new int[]{R.attr.materialThemeOverlay};

    /**
     * Returns android:theme (index 0) when it is set, otherwise the app theme attribute (index 1),
     * otherwise 0; for example, a tag with only the app theme set to X yields X.
     */
    private static int getThemeId(Context context, AttributeSet attributeSet) {
        TypedArray array = context.obtainStyledAttributes(attributeSet, THEME_ATTRS);
        int androidTheme = array.getResourceId(0, 0);
        int theme = array.getResourceId(1, 0);
        array.recycle();
        if (androidTheme == 0)
            androidTheme = theme;
        return androidTheme;
    }

    private static int getOverlayId(Context context, AttributeSet attributeSet,
            int defStyleAttr, int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(attributeSet, OVERLAY_ATTRS, defStyleAttr,
                defStyleRes);
        int resourceId = array.getResourceId(0, 0);
        array.recycle();
        return resourceId;
    }

    public static Context c(Context context, AttributeSet attributeSet,
            int defStyleAttr, int defStyleRes) {
        int overlay = getOverlayId(context, attributeSet, defStyleAttr, defStyleRes);
        boolean applied = false;
        // A context that is already a d reporting the same overlay id is returned as is, so
        // calling this again on its own result does not add a second wrapper.
        if (context instanceof d) {
            if (((d) context).c() == overlay)
                applied = true;
        }
        if (overlay != 0 && !applied) {
            Context wrapper = new d(context, overlay);
            int theme = getThemeId(context, attributeSet);
            if (theme != 0)
                wrapper.getTheme().applyStyle(theme, true);
            return wrapper;
        }
        return context;
    }
}
