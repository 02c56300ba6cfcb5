/*
 * Builds an attribute set whose materialThemeOverlay names the platform Material theme, then
 * checks the contexts returned by a_2.c against it. d.c() reports the theme resource a wrapper was
 * built with.
 */
package jp.co.pelvodex.map.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.util.AttributeSet;

import a.a.n.d;
import com.google.android.material.theme.a.a_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeOverlayTest {
    @Test
    public void wrapsTheContextInTheNamedOverlayOnce() {
        Context context = RuntimeEnvironment.getApplication();
        AttributeSet overlay = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@android:style/Theme.Material").build();

        Context wrapper = a_2.c(context, overlay, 0, 0);
        // The returned context must be a d wrapper built with Theme_Material.
        assertEquals(android.R.style.Theme_Material, ((d) wrapper).c());
        // Passing the wrapper back must return the same object, not a second wrapper.
        assertSame(wrapper, a_2.c(wrapper, overlay, 0, 0));
        // With no overlay attribute, the original context must come back.
        assertSame(context, a_2.c(context, Robolectric.buildAttributeSet().build(), 0, 0));
    }
}
