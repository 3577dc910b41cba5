// Stand-in for the vendor union SDK's extra-action manager: only the system locale is used here.
package com.nd.union.util;

import android.content.res.Resources;

import java.util.Locale;

public class ExtraActionManager {
    public static Locale getSysLocale() {
        Locale locale = Resources.getSystem().getConfiguration().locale;
        return locale != null ? locale : Locale.getDefault();
    }
}
