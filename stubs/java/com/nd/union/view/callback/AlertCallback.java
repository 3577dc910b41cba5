// Stand-in for the vendor union SDK's alert dialog listener.
package com.nd.union.view.callback;

public interface AlertCallback {
    void confirm();

    boolean closable();
}
