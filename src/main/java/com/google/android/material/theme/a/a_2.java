package com.google.android.material.theme.a;

import a.a.n.d;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import b.a.a.b.b_2;

public class a_2 {
    private static final int[] a = new int[]{16842752, b_2.A};
    private static final int[] b_4 = new int[]{b_2.r};

    private static int a(Context context, AttributeSet attributeSet) {
        TypedArray array = context.obtainStyledAttributes(attributeSet, a);
        int i = array.getResourceId(0, 0);
        int j = array.getResourceId(1, 0);
        array.recycle();
        if (i == 0)
            i = j;
        return i;
    }

    private static int b(Context context, AttributeSet attributeSet,
            int defStyleAttr, int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(attributeSet, b_4, defStyleAttr,
                defStyleRes);
        int resourceId = array.getResourceId(0, 0);
        array.recycle();
        return resourceId;
    }

    public static Context c(Context context, AttributeSet attributeSet,
            int defStyleAttr, int defStyleRes) {
        int overlay = b(context, attributeSet, defStyleAttr, defStyleRes);
        boolean isWrapper = (context instanceof d);
        boolean applied = false;
        if (isWrapper) {
            if (((d) context).c() == overlay)
                applied = true;
        }
        if (overlay != 0 && !applied) {
            Context wrapper = new d(context, overlay);
            int theme = a(context, attributeSet);
            if (theme != 0)
                wrapper.getTheme().applyStyle(theme, true);
            return wrapper;
        }
        return context;
    }
}
