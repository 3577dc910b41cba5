// Stand-in for the pay SDK's extra-action result callback (product query answers in the Bundle key
// "data" as a JSON array string).
package com.nd.paysdk;

import android.os.Bundle;

public interface IExtraActionCallBack {
    void onResult(Bundle bundle);
}
