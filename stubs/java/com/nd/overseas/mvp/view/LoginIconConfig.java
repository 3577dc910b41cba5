// Stand-in for the vendor account SDK's login logo setting.
package com.nd.overseas.mvp.view;

import android.widget.ImageView;

import com.nd.overseas.r.Res;

public class LoginIconConfig {

    /** Puts the login logo into the view; a layout without a logo view passes null. */
    public static void display(ImageView logo) {
        if (logo != null) {
            logo.setImageResource(Res.drawable.nd_logo);
        }
    }
}
