// Stand-in for the vendor account SDK's themed resource table. The app ships one (unthemed)
// login layout, so every theme maps to it.
package com.nd.overseas.r;

import com.Tq.CQ2ClientAndroid.R;

public final class ThemeRes {

    public static final class layout {
        public static int nd_dialog_account_login = R.layout.nd_dialog_account_login;
    }
}
