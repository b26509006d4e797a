/*
 * Connects the WebView's page events to the activity's shared fields. Load progress moves the
 * progress bar. A file request parks the page's callback in filePathCallback, where
 * MainActivityListener answers it. A full-screen view is laid over the root and kept in customView
 * and customViewCallback, which MainBackCallback reads to leave full screen on Back.
 */
package browser;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.brinotor.app.MainActivity;

public final class MainWebChromeClient extends WebChromeClient {
   public final MainActivity activity;

   public MainWebChromeClient(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onProgressChanged(WebView view, int progress) {
      this.activity.binding.progressBar.setProgress(progress);
   }

   /**
    * The camera option needs the CAMERA permission; when it is not granted yet, it is asked for and
    * MainActivityListener(1) opens the chooser with the answer.
    */
   @Override
   public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
      // An earlier request still waiting is answered first, so the page never waits forever.
      if (this.activity.filePathCallback != null) {
         this.activity.filePathCallback.onReceiveValue(null);
      }

      // Stored before a path is chosen, so the chooser's result and the permission's answer both
      // find it on the activity.
      this.activity.filePathCallback = callback;
      if (!params.isCaptureEnabled()) {
         this.activity.openFileChooser(false, false);
      } else if (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
         this.activity.openFileChooser(true, true);
      } else {
         this.activity.fileLauncher.launch(Manifest.permission.CAMERA);
      }

      // True tells the WebView the app has taken the callback and will call it itself, so each
      // path above must end in one answer.
      return true;
   }

   @Override
   public void onShowCustomView(View view, CustomViewCallback callback) {
      // Only one full-screen view is shown at a time: a second one is turned down at once and the
      // first stays.
      if (this.activity.customView != null) {
         callback.onCustomViewHidden();
         return;
      }

      this.activity.customView = view;
      this.activity.customViewCallback = callback;
      this.activity.binding.root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
   }

   @Override
   public void onHideCustomView() {
      if (this.activity.customView == null) {
         return;
      }

      // Removed first, then the callback is told, then the fields are cleared; after that, a
      // repeat call stops at the null check.
      this.activity.binding.root.removeView(this.activity.customView);
      this.activity.customViewCallback.onCustomViewHidden();
      this.activity.customView = null;
      this.activity.customViewCallback = null;
   }
}
