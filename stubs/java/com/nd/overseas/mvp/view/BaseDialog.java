// Stand-in for the vendor account SDK's dialog base: a dialog owned by an Activity whose
// back key and close icon (nd_iv_dialog_close, when the layout has one) go to onBack().
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.nd.overseas.r.Res;

public abstract class BaseDialog extends Dialog {
    private final Activity activity;
    protected android.view.View mRootView;

    public BaseDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public Activity getActivityContext() {
        return activity;
    }

    public void closeDialog() {
        dismiss();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        View close = findViewById(Res.id.nd_iv_dialog_close);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBack();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    public void onBack() {
        closeDialog();
    }
}
