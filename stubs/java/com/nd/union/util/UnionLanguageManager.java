// Stand-in for the vendor union SDK's language manager: the SDK language is the locale of the
// app's resources (the account SDK applies its language there).
package com.nd.union.util;

import android.content.Context;

import java.util.Locale;

public class UnionLanguageManager {
    private static final UnionLanguageManager INSTANCE = new UnionLanguageManager();

    public static UnionLanguageManager getInstance() {
        return INSTANCE;
    }

    public Locale getNdLanguage(Context context) {
        return context == null ? Locale.getDefault() : context.getResources().getConfiguration().locale;
    }
}
