/*
 * Stand-in for Material's attribute ids (obfuscated as b.a.a.b.b_2; material is not reachable
 * here): the attributes that the theme overlay helper reads, declared in res/values/attrs.xml.
 */
package b.a.a.b;

import jp.co.pelvodex.map.position.R;

public final class b_2 {
    public static final int A = R.attr.theme;
    public static final int r = R.attr.materialThemeOverlay;
}
