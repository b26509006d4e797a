package browser;

import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import com.brinotor.app.MainActivity;

/**
 * Back: leaves full-screen video, else goes back in the WebView's history, else leaves the
 * activity as the system would.
 */
public final class MainBackCallback extends OnBackPressedCallback {
   public final MainActivity activity;

   public MainBackCallback(MainActivity activity) {
      super(true);
      this.activity = activity;
   }

   @Override
   public void handleOnBackPressed() {
      if (this.activity.customView != null) {
         this.activity.webChromeClient.onHideCustomView();
         return;
      }

      WebView webView = this.activity.getWebView();
      if (webView.canGoBack()) {
         webView.goBack();
         return;
      }

      // Passed on to the system once; enabled again for when the activity comes back.
      this.setEnabled(false);
      this.activity.getOnBackPressedDispatcher().onBackPressed();
      this.setEnabled(true);
   }
}
