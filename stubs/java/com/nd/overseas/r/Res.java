// Stand-in for the vendor account SDK's resource table: the names the SDK code uses, mapped to
// the app's own resource ids (com.Tq.CQ2ClientAndroid.R), so view ids compare equal to getId().
package com.nd.overseas.r;

import com.Tq.CQ2ClientAndroid.R;

public final class Res {

    public static final class string {
        public static int nd_error_arg_incorrect = R.string.nd_error_arg_incorrect;
        public static int nd_not_bind_facebook_content = R.string.nd_not_bind_facebook_content;
        public static int nd_not_login = R.string.nd_not_login;
        public static int nd_uc_un_bind_confirm_text = R.string.nd_uc_un_bind_confirm_text;
        public static int nd_id_login_title = R.string.nd_id_login_title;
        public static int nd_login_account_empty = R.string.nd_login_account_empty;
        public static int nd_login_password_empty = R.string.nd_login_password_empty;
        public static int nd_login_no_guest = R.string.nd_login_no_guest;
        public static int nd_login_no_third = R.string.nd_login_no_third;
        public static int nd_login_no_browser = R.string.nd_login_no_browser;
        public static int nd_login_failed = R.string.nd_login_failed;
        public static int nd_login_cancelled = R.string.nd_login_cancelled;
        public static int nd_login_not_ready = R.string.nd_login_not_ready;
        public static int nd_login_third_more = R.string.nd_login_third_more;
        public static int nd_bind_email_title = R.string.nd_bind_email_title;
        public static int nd_bind_email_hint = R.string.nd_bind_email_hint;
        public static int nd_bind_email_invalid = R.string.nd_bind_email_invalid;
        public static int nd_dialog_confirm = R.string.nd_dialog_confirm;
        public static int nd_dialog_cancel = R.string.nd_dialog_cancel;
    }

    public static final class id {
        public static int nd_dialog_main = R.id.nd_dialog_main;
        public static int nd_iv_logo = R.id.nd_iv_logo;
        public static int nd_tv_dialog_title = R.id.nd_tv_dialog_title;
        public static int nd_iv_dialog_close = R.id.nd_iv_dialog_close;
        public static int nd_et_login_account = R.id.nd_et_login_account;
        public static int nd_iv_pull_down = R.id.nd_iv_pull_down;
        public static int nd_et_login_password = R.id.nd_et_login_password;
        public static int nd_forget_pwd = R.id.nd_forget_pwd;
        public static int nd_tv_confirm_btn_confirm = R.id.nd_tv_confirm_btn_confirm;
        public static int nd_tv_fast_register_link = R.id.nd_tv_fast_register_link;
        public static int nd_tv_fast_register_link_button = R.id.nd_tv_fast_register_link_button;
        public static int nd_tv_guest_link = R.id.nd_tv_guest_link;
        public static int nd_tv_guest_link_button = R.id.nd_tv_guest_link_button;
        public static int nd_ll_fb = R.id.nd_ll_fb;
        public static int nd_ll_google = R.id.nd_ll_google;
        public static int nd_ll_vk = R.id.nd_ll_vk;
        public static int nd_layout_buttons = R.id.nd_layout_buttons;
        public static int nd_login_third_login = R.id.nd_login_third_login;
        public static int nd_login_third_login_button = R.id.nd_login_third_login_button;
        public static int nd_user_login = R.id.nd_user_login;
        public static int nd_login_tv_version = R.id.nd_login_tv_version;
        public static int nd_layout_login_history = R.id.nd_layout_login_history;
        public static int nd_lv_login_history = R.id.nd_lv_login_history;
        public static int nd_tv_login_history_no_content = R.id.nd_tv_login_history_no_content;
        public static int nd_other_account_login = R.id.nd_other_account_login;
        public static int iv_login_item_icon = R.id.iv_login_item_icon;
        public static int tv_login_item_label = R.id.tv_login_item_label;
        public static int nd_login_third_party_button = R.id.nd_login_third_party_button;
    }

    public static final class layout {
        public static int nd_bottom_item_third_login = R.layout.nd_bottom_item_third_login;
    }

    public static final class drawable {
        public static int nd_logo = R.drawable.nd_logo;
    }
}
