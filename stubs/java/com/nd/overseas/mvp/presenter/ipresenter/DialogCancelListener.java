// Stand-in for the vendor account SDK's confirm/cancel dialog listener (subclasses call super).
package com.nd.overseas.mvp.presenter.ipresenter;

public abstract class DialogCancelListener {
    public void onCancel() {
    }

    public void onConfirm() {
    }
}
