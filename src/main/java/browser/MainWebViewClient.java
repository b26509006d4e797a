package browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.work.WorkManager;

import com.brinotor.app.MainActivity;

import util.AppUtils;

public final class MainWebViewClient extends WebViewClient {
   public final MainActivity activity;

   public MainWebViewClient(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onPageStarted(WebView view, String url, Bitmap favicon) {
      this.activity.loadingFlag = true;
      this.activity.binding.progressBar.setVisibility(View.VISIBLE);
   }

   @Override
   public void onPageFinished(WebView view, String url) {
      this.activity.loadingFlag = false;
      this.activity.binding.progressBar.setVisibility(View.GONE);
      this.activity.binding.swipeRefresh.setRefreshing(false);
   }

   /**
    * siteapp:// addresses are the page's calls into the app and are never loaded; every other page
    * loads in the WebView. The request form of this method hands its URL to this one.
    */
   @Override
   public boolean shouldOverrideUrlLoading(WebView view, String url) {
      Uri uri = Uri.parse(url);
      if (!"siteapp".equals(uri.getScheme())) {
         return false;
      }

      if ("notifications".equals(uri.getHost()) && "/toggle".equals(uri.getPath())) {
         SharedPreferences prefs = this.activity.getSharedPreferences("site_feed", Context.MODE_PRIVATE);
         boolean enabled = !prefs.getBoolean("notif_enabled", true);
         prefs.edit().putBoolean("notif_enabled", enabled).apply();
         if (enabled) {
            AppUtils.enableNotifications(this.activity);
         } else {
            WorkManager.getInstance(this.activity).cancelUniqueWork(AppUtils.FEED_WORK);
         }

         // New pages get the new state from the script; the open page is re-rendered here.
         this.activity.injectNotificationScript();
         view.evaluateJavascript("window.__SITE_NOTIF=" + enabled + ";if(window.__siteRenderNotif)window.__siteRenderNotif();", null);
      }

      return true;
   }
}
