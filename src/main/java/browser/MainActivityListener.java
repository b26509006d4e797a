package browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brinotor.app.MainActivity;

/**
 * Kind 0: the file chooser's result. Kind 1: the CAMERA permission's result. Kind 2: pull to
 * refresh.
 */
public final class MainActivityListener implements ActivityResultCallback, SwipeRefreshLayout.OnRefreshListener {
   public final MainActivity activity;
   public final int kind;

   public MainActivityListener(MainActivity activity, int kind) {
      this.activity = activity;
      this.kind = kind;
   }

   @Override
   public void onActivityResult(Object result) {
      if (this.kind == 1) {
         // Without the permission the chooser opens with the picker alone.
         this.activity.openFileChooser(true, (Boolean)result);
         return;
      }

      ValueCallback<Uri[]> callback = this.activity.filePathCallback;
      if (callback == null) {
         return;
      }

      ActivityResult chooserResult = (ActivityResult)result;
      Uri[] uris = null;
      if (chooserResult.getResultCode() == Activity.RESULT_OK) {
         Intent data = chooserResult.getData();
         Uri uri = data != null ? data.getData() : null;
         // The camera writes into cameraImageUri and gives no data back.
         if (uri == null) {
            uri = this.activity.cameraImageUri;
         }

         if (uri != null) {
            uris = new Uri[]{uri};
         }
      }

      callback.onReceiveValue(uris);
      this.activity.filePathCallback = null;
   }

   @Override
   public void onRefresh() {
      this.activity.getWebView().reload();
   }
}
