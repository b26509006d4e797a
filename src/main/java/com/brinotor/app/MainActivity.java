/*
 * Hosts one WebView inside a swipe-to-refresh layout and connects it to a single site. The
 * constructor registers three activity-result launchers and builds the WebView client, Chrome
 * client and back callback, each given this activity. onCreate binds the views and configures the
 * WebView, then registers a document-start script and may ask for notification permission. It then
 * either restores saved WebView state or loads a launch URL that passes a host check. onNewIntent
 * applies the same check to later intents, and the lifecycle overrides forward pause, resume, save
 * and destroy to the WebView.
 */
package com.brinotor.app;

import databinding.MainBinding;

import kotlin.text.StringsKt;

import compat.CompatCallbacks;
import androidx.core.view.ViewCompat;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.webkit.WebViewFeature;

import registry.CompatStateProvider;

import androidx.activity.ComponentActivity;
import compatui.ContextReadyListener;

import browser.MainActivityListener;
import browser.MainBackCallback;
import browser.MainWebChromeClient;
import browser.MainWebViewClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import androidx.webkit.ScriptHandler;
import androidx.webkit.internal.ScriptHandlerImpl;
import androidx.webkit.internal.WebViewFeatureInternal;
import androidx.webkit.internal.WebViewGlueCommunicator;

import androidx.core.content.ContextCompat;

import util.AppUtils;

public final class MainActivity extends ComponentActivity {
   public static final int DEFAULT_FLAGS = 0;
   /**
    * Assigned in onCreate only after all three child views are found; getWebView and every
    * lifecycle override dereference it, so they rely on onCreate having completed.
    */
   public MainBinding binding;
   /**
    * Receives the result of the chooser launched by openFileChooser, delivered to a
    * MainActivityListener built with this activity and 0.
    */
   public final ActivityResultLauncher<Intent> chooserLauncher;
   /**
    * Content URI of the temporary video file offered for capture; set back to null when creating
    * the file or its URI throws.
    */
   public Uri cameraImageUri;
   /**
    * Handle of the currently registered document-start script, kept so the next
    * injectNotificationScript call can remove it first.
    */
   public ScriptHandler documentStartScript;
   public View customView;
   public WebChromeClient.CustomViewCallback customViewCallback;
   /**
    * Pending file-selection callback; openFileChooser answers it with null and clears it when the
    * chooser cannot be launched.
    */
   public ValueCallback<Uri[]> filePathCallback;
   public final ActivityResultLauncher<String> fileLauncher;
   public boolean loadingFlag;
   public final ActivityResultLauncher<String> permissionLauncher;
   public final MainBackCallback backCallback;
   public final MainWebChromeClient webChromeClient;
   public final MainWebViewClient webViewClient;

   /**
    * All launchers are registered here, during construction, because registerForActivityResult
    * must be called before the activity reaches STARTED.
    */
   public MainActivity() {
      this.getSavedStateRegistry().registerSavedStateProvider("androidx:appcompat", new CompatStateProvider(this));
      this.addOnContextAvailableListener(new ContextReadyListener(this));
      this.chooserLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MainActivityListener(this, 0));
      this.fileLauncher = this.registerForActivityResult(new ActivityResultContracts.RequestPermission(), new MainActivityListener(this, 1));
      this.permissionLauncher = this.registerForActivityResult(new ActivityResultContracts.RequestPermission(), new CompatCallbacks(3));
      this.webViewClient = new MainWebViewClient(this);
      this.webChromeClient = new MainWebChromeClient(this);
      this.backCallback = new MainBackCallback(this);
   }

   /**
    * Throws NullPointerException if called before onCreate assigns binding.
    */
   public final WebView getWebView() {
      return this.binding.webView;
   }

   /**
    * Registers a document-start script that renders the floating notification toggle.
    */
   public final void injectNotificationScript() {
      // Without the feature, the method returns before touching the stored handler, so no toggle
      // button is injected at all.
      if (!WebViewFeature.isFeatureSupported("DOCUMENT_START_SCRIPT")) {
         return;
      }

      // Removing the old handler first keeps at most one copy of the script registered across
      // repeated calls.
      ScriptHandler previousHandler = this.documentStartScript;
      if (previousHandler != null) {
         previousHandler.remove();
      }

      WebView webView = this.getWebView();
      // A missing preference counts as enabled, the same key and default that MarcioApp checks at
      // startup.
      boolean notificationsEnabled = this.getSharedPreferences("site_feed", MODE_PRIVATE).getBoolean("notif_enabled", true);
      // With notifications on, the script begins "window.__SITE_NOTIF=true;". It creates the
      // button once, sets its icon and title from that flag on each render, and navigates to a
      // custom-scheme toggle URL when tapped.
      StringBuilder scriptBuilder = new StringBuilder("window.__SITE_NOTIF=");
      String flag = notificationsEnabled ? "true" : "false";

      scriptBuilder.append(flag);
      scriptBuilder.append(";\n(function(){\n  function render(){\n    var on = !!window.__SITE_NOTIF;\n    var b = document.getElementById('site-notif-btn');\n    if(!b){\n      b = document.createElement('button');\n      b.id = 'site-notif-btn';\n      b.setAttribute('style','position:fixed;right:12px;bottom:12px;z-index:2147483647;'+\n        'width:44px;height:44px;border-radius:50%;border:0;cursor:pointer;padding:0;'+\n        'background:rgba(40,42,46,.82);color:#fff;font-size:20px;line-height:44px;'+\n        'box-shadow:0 2px 8px rgba(0,0,0,.45)');\n      b.onclick = function(){ location.href = '");
      // If the body does not exist yet, render waits for DOMContentLoaded; it is also stored on
      // window, so code outside the closure can call it again.
      scriptBuilder.append("siteapp://notifications/toggle'; };\n      (document.body||document.documentElement).appendChild(b);\n    }\n    b.textContent = on ? '🔔' : '🔕';\n    b.title = on ? 'Notifiche attive — tocca per spegnere'\n                 : 'Notifiche spente — tocca per accendere';\n  }\n  if (document.body) render();\n  else document.addEventListener('DOMContentLoaded', render);\n  window.__siteRenderNotif = render;\n})();");
      String script = scriptBuilder.toString();
      // The script runs only in frames whose origin is in this single-entry set.
      Set allowedOrigins = Collections.singleton("https://feedsite.example");
      if (!WebViewFeatureInternal.DOCUMENT_START_SCRIPT.isSupportedByWebView()) {
         throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
      }

      // The returned handler is kept in documentStartScript so that a later call can remove it.
      this.documentStartScript = ScriptHandlerImpl.toScriptHandler(
            WebViewGlueCommunicator.getFactory().createWebView(webView).addDocumentStartJavaScript(script, (String[])allowedOrigins.toArray(new String[0])));
   }

   /**
    * Opens a video picker; a camera capture option is offered only when both flags are set.
    */
   public final void openFileChooser(boolean allowCapture, boolean captureSupported) {
      Intent pickIntent = new Intent("android.intent.action.GET_CONTENT");
      pickIntent.addCategory("android.intent.category.OPENABLE");
      pickIntent.setType("*/*");
      pickIntent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"video/mp4", "video/quicktime"});
      ArrayList extraIntents = new ArrayList();
      if (allowCapture && captureSupported) {
         try {
            // The file is created in the cache directory before capture, and the camera app writes
            // into it through the FileProvider URI whose authority is the package name plus
            // ".fileprovider".
            File videoFile = File.createTempFile("site_", ".mp4", this.getCacheDir());
            this.cameraImageUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", videoFile);
            Intent captureIntent = new Intent("android.media.action.VIDEO_CAPTURE");
            captureIntent.putExtra("output", this.cameraImageUri);
            captureIntent.putExtra("android.intent.extra.videoQuality", 1);
            // The capture intent is offered only when some activity can handle it.
            if (captureIntent.resolveActivity(this.getPackageManager()) != null) {
               extraIntents.add(captureIntent);
            }
         } catch (Exception e) {
            // Any failure here drops only the capture option; the picker itself still opens.
            this.cameraImageUri = null;
         }
      }

      Intent chooser = Intent.createChooser(pickIntent, this.getString(2131689518));
      if (!extraIntents.isEmpty()) {
         // INITIAL_INTENTS shows the capture intent alongside the apps that can answer the pick
         // intent.
         chooser.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[])extraIntents.toArray(new Intent[0]));
      }

      try {
         this.chooserLauncher.launch(chooser);
      } catch (Exception e) {
         ValueCallback callback = this.filePathCallback;
         if (callback != null) {
            // Passing null tells the WebView the selection was cancelled, so the page's file input
            // can be used again.
            callback.onReceiveValue(null);
         }

         this.filePathCallback = null;
         Toast.makeText(this, 2131689628, Toast.LENGTH_LONG).show();
      }
   }

   @Override
   public final void onCreate(Bundle savedState) {
      super.onCreate(savedState);
      View rootView = this.getLayoutInflater().inflate(2131427356, null, false);
      // missingId tracks which lookup is in progress; if any lookup returns null, control falls
      // out of the nested ifs and the exception at the end names that ID.
      int missingId = 2131231039;
      ProgressBar progressBar = (ProgressBar)AppUtils.findChildViewById(rootView, 2131231039);
      if (progressBar != null) {
         missingId = 2131231108;
         SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout)AppUtils.findChildViewById(rootView, 2131231108);
         if (swipeRefresh != null) {
            missingId = 2131231170;
            WebView webView = (WebView)AppUtils.findChildViewById(rootView, 2131231170);
            if (webView != null) {
               this.binding = new MainBinding((FrameLayout)rootView, progressBar, swipeRefresh, webView);
               this.setContentView(rootView);
               MainBinding currentBinding = this.binding;
               FrameLayout root = (FrameLayout)currentBinding.root;
               CompatCallbacks insetsListener = new CompatCallbacks(4);
               ViewCompat.setOnApplyWindowInsetsListener(root, insetsListener);
               // File and content access are off; mixed content mode 1 is
               // MIXED_CONTENT_NEVER_ALLOW and cache mode -1 is LOAD_DEFAULT.
               WebSettings settings = this.getWebView().getSettings();
               settings.setJavaScriptEnabled(true);
               settings.setDomStorageEnabled(true);
               settings.setDatabaseEnabled(true);
               settings.setLoadWithOverviewMode(true);
               settings.setUseWideViewPort(true);
               settings.setMediaPlaybackRequiresUserGesture(true);
               settings.setAllowFileAccess(false);
               settings.setAllowContentAccess(false);
               settings.setMixedContentMode(1);
               settings.setCacheMode(-1);
               // The stock agent string is kept and an app marker is appended, so the server
               // receives both.
               String userAgent = settings.getUserAgentString() + " FeedSiteApp/1.0";
               settings.setUserAgentString(userAgent);
               // Both clients are installed before any URL is loaded, so the first navigation
               // already goes through them.
               this.getWebView().setWebViewClient(this.webViewClient);
               this.getWebView().setWebChromeClient(this.webChromeClient);
               this.getWebView().setBackgroundColor(ContextCompat.getColor(this, 2131034644));
               currentBinding = this.binding;
               ((SwipeRefreshLayout)currentBinding.swipeRefresh).setOnRefreshListener(new MainActivityListener(this, 2));
               this.getWebView();
               // The script is registered before the first loadUrl, so it already applies to the
               // first page.
               this.injectNotificationScript();
               // POST_NOTIFICATIONS is a runtime permission only from API 33; its result goes to a
               // CompatCallbacks built with 3.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                  this.permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
               }

               // On recreation the WebView's history saved by onSaveInstanceState is restored
               // instead of loading a URL.
               if (savedState != null) {
                  this.getWebView().restoreState(savedState);
               } else {
                  WebView targetView = this.getWebView();
                  Intent launchIntent = this.getIntent();
                  String openUrl;
                  if (launchIntent != null) {
                     openUrl = launchIntent.getStringExtra("open_url");
                  } else {
                     openUrl = null;
                  }

                  // Only URLs on the site's own host or its subdomains are opened.
                  if (openUrl != null) {
                     String host = Uri.parse(openUrl).getHost();
                     boolean hostAllowed = false;
                     // The suffix includes the leading dot, and endsWith with false compares
                     // case-sensitively, so a host that only shares the trailing text without the
                     // dot is rejected; a URL without a host gives null and falls back to the
                     // start page.
                     if (host != null && (host.equals("feedsite.example") || StringsKt.endsWith(host, ".feedsite.example", false))) {
                        hostAllowed = true;
                     }

                     if (!hostAllowed) {
                        openUrl = null;
                     }
                  }

                  String urlToLoad = openUrl;
                  if (openUrl == null) {
                     urlToLoad = "https://feedsite.example/";
                  }

                  targetView.loadUrl(urlToLoad);
               }

               // Tied to this activity's lifecycle, the callback is active only while the activity
               // is at least STARTED and is removed when it is destroyed.
               this.getOnBackPressedDispatcher().addCallback(this, this.backCallback);
               return;
            }
         }
      }

      // The exception names the resource of whichever view was being looked up when the search
      // failed.
      String resourceName = rootView.getResources().getResourceName(missingId);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   @Override
   public final void onDestroy() {
      // The WebView is destroyed before super.onDestroy releases the activity.
      this.getWebView().destroy();
      super.onDestroy();
   }

   @Override
   public final void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // setIntent makes later getIntent calls return this intent rather than the launch one.
      this.setIntent(intent);
      String openUrl = intent.getStringExtra("open_url");
      String host;
      if (openUrl != null) {
         host = Uri.parse(openUrl).getHost();
      } else {
         host = null;
      }

      boolean hostAllowed = false;
      String url = openUrl;
      if (host != null) {
         if (host.equals("feedsite.example") || StringsKt.endsWith(host, ".feedsite.example", false)) {
            hostAllowed = true;
         }
      }

      // Unlike onCreate, a missing or rejected URL leaves the current page in place instead of
      // loading the start page.
      if (!hostAllowed) {
         url = null;
      }

      if (url != null) {
         this.getWebView().loadUrl(url);
      }
   }

   @Override
   public final void onPause() {
      // The WebView is paused before super.onPause, and resumed only after super.onResume,
      // mirroring each other.
      this.getWebView().onPause();
      super.onPause();
   }

   @Override
   public final void onResume() {
      super.onResume();
      this.getWebView().onResume();
   }

   @Override
   public final void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // History goes into the same bundle that onCreate passes to restoreState.
      this.getWebView().saveState(outState);
   }
}
