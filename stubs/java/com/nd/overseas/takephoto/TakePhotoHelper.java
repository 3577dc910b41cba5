// Stand-in for the vendor account SDK's photo picker: a headless fragment starts the system image
// picker and reports 0 + the picked image URI, -12 when cancelled, -1 when no picker exists.
package com.nd.overseas.takephoto;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.nd.overseas.sdk.NdCallbackListener;

public class TakePhotoHelper {

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void takePhoto(Activity activity, final NdCallbackListener cb) {
        PickFragment f = new PickFragment();
        f.cb = cb;
        activity.getFragmentManager().beginTransaction().add(f, "nd_take_photo").commitAllowingStateLoss();
    }

    public static class PickFragment extends Fragment {
        NdCallbackListener cb;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            try {
                startActivityForResult(pick, 0x6e64);
            } catch (Exception e) {
                finish(-1, null);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                finish(0, data.getData().toString());
            } else {
                finish(-12, null);
            }
        }

        @SuppressWarnings("unchecked")
        private void finish(int code, String value) {
            if (cb != null) {
                cb.callback(code, value);
                cb = null;
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
