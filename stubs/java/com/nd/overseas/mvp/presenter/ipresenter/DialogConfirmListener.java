// Stand-in for the vendor account SDK's confirm dialog listener.
package com.nd.overseas.mvp.presenter.ipresenter;

public interface DialogConfirmListener {
    boolean onClose();

    void onConfirm();
}
