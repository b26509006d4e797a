/*
 * Drives MainActivity under Robolectric through its listeners: which launch and new-intent links
 * load, Back through history and full screen, the notification toggle's preference, work and
 * script, and file choosing with and without the camera. Each case starts the activity and feeds
 * events through the WebView's clients or the back dispatcher, then checks the WebView shadow, the
 * preferences, WorkManager or the answer the page received.
 */
package com.brinotor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
   /**
    * Passes the link as the open_url extra; null means no link.
    */
   private static MainActivity start(String openUrl) {
      return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("open_url", openUrl)).setup().get();
   }

   /**
    * Only the capture flag changes the chooser's path; the other values are fixed.
    */
   private static WebChromeClient.FileChooserParams chooserParams(boolean capture) {
      return new WebChromeClient.FileChooserParams() {
         public int getMode() { return MODE_OPEN; }
         public String[] getAcceptTypes() { return new String[]{"video/*"}; }
         public boolean isCaptureEnabled() { return capture; }
         public CharSequence getTitle() { return null; }
         public String getFilenameHint() { return null; }
         public Intent createIntent() { return null; }
      };
   }

   @Test
   public void launchOpensSiteLinksOnlyElseHomePage() {
      // A subdomain of the site loads. A host that merely contains the site's name does not, and
      // the home page loads instead.
      assertEquals("https://news.feedsite.example/a", shadowOf(start("https://news.feedsite.example/a").getWebView()).getLastLoadedUrl());
      assertEquals("https://feedsite.example/", shadowOf(start("https://otherfeedsite.example/a").getWebView()).getLastLoadedUrl());
   }

   @Test
   public void newIntentLoadsSiteLinksAndIgnoresOthers() {
      ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
      ShadowWebView webView = shadowOf(controller.get().getWebView());
      // The site's name in the path does not make a link the site's, so the page stays on the home
      // page.
      controller.newIntent(new Intent().putExtra("open_url", "https://evil.example/feedsite.example"));
      assertEquals("https://feedsite.example/", webView.getLastLoadedUrl());
      controller.newIntent(new Intent().putExtra("open_url", "https://feedsite.example/post"));
      assertEquals("https://feedsite.example/post", webView.getLastLoadedUrl());
   }

   @Test
   public void backGoesBackInHistoryThenLeaves() {
      MainActivity activity = start(null);
      ShadowWebView webView = shadowOf(activity.getWebView());
      // With history, Back goes back once and the activity stays.
      webView.setCanGoBack(true);
      activity.getOnBackPressedDispatcher().onBackPressed();
      assertEquals(1, webView.getGoBackInvocations());
      assertFalse(activity.isFinishing());

      // Without history, Back reaches the system and the activity finishes; goBack is not called
      // again.
      webView.setCanGoBack(false);
      activity.getOnBackPressedDispatcher().onBackPressed();
      assertEquals(1, webView.getGoBackInvocations());
      assertTrue(activity.isFinishing());
   }

   @Test
   public void fullScreenVideoShowsOverPageAndBackHidesIt() {
      MainActivity activity = start(null);
      View video = new View(activity);
      AtomicReference<Boolean> hidden = new AtomicReference<>(false);
      // The callback records being told that the view was hidden.
      shadowOf(activity.getWebView()).getWebChromeClient().onShowCustomView(video, () -> hidden.set(true));
      // The full-screen view must be a direct child of the root.
      assertSame(activity.binding.root, video.getParent());

      // Back leaves full screen before anything else: the view is removed, the callback is told,
      // and the activity stays.
      activity.getOnBackPressedDispatcher().onBackPressed();
      assertNull(video.getParent());
      assertTrue(hidden.get());
      assertFalse(activity.isFinishing());
   }

   @Test
   public void toggleTurnsNotificationsOffAndOn() throws Exception {
      MainActivity activity = start(null);
      WebView webView = activity.getWebView();
      WorkManager workManager = WorkManager.getInstance(activity);

      // The stored flag defaults to true, so the first toggle turns notifications off, cancels the
      // feed work and sends the new state to the page. True means the address was handled and not
      // loaded.
      assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "siteapp://notifications/toggle"));
      assertFalse(activity.getSharedPreferences("site_feed", 0).getBoolean("notif_enabled", true));
      assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfosForUniqueWork(AppUtils.FEED_WORK).get().get(0).getState());
      assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("window.__SITE_NOTIF=false;"));

      // The second toggle turns notifications back on, and the feed check is scheduled again.
      shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "siteapp://notifications/toggle");
      assertEquals(WorkInfo.State.ENQUEUED, workManager.getWorkInfosForUniqueWork(AppUtils.FEED_WORK).get().get(0).getState());
      assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("window.__SITE_NOTIF=true;"));
   }

   @Test
   public void pickedVideoReachesPageAndCancelGivesNull() {
      MainActivity activity = start(null);
      WebView webView = activity.getWebView();
      ShadowActivity shadow = shadowOf(activity);
      AtomicReference<Uri[]> answer = new AtomicReference<>();
      Uri video = Uri.parse("content://media/video/7");

      // Without capture, no permission is asked for and the chooser starts at once.
      shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answer::set, chooserParams(false));
      Intent chooser = shadow.getNextStartedActivityForResult().intent;
      assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
      // The picked item's URI reaches the page as a one-element array.
      shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(video));
      assertArrayEquals(new Uri[]{video}, answer.get());

      // Set to a non-null value first, so the null below proves the callback was called on cancel.
      answer.set(new Uri[0]);
      shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answer::set, chooserParams(false));
      shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
      assertNull(answer.get());
   }

   @Test
   public void captureAsksCameraPermissionThenOffersCamera() {
      // Answered before the start, so the notification request does not hold the camera's.
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
      MainActivity activity = start(null);
      WebView webView = activity.getWebView();
      ShadowActivity shadow = shadowOf(activity);
      // Registers a video capture activity so the chooser has a camera to offer.
      ResolveInfo camera = new ResolveInfo();
      camera.activityInfo = new ActivityInfo();
      camera.activityInfo.packageName = "com.example.camera";
      camera.activityInfo.name = "Capture";
      shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("android.media.action.VIDEO_CAPTURE"), camera);
      AtomicReference<Uri[]> answer = new AtomicReference<>();

      shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answer::set, chooserParams(true));
      ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
      assertArrayEquals(new String[]{"android.permission.CAMERA"}, request.requestedPermissions);
      // Sends the grant back through the activity, which hands it to the permission launcher and
      // opens the chooser.
      activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

      Intent chooser = shadow.getNextStartedActivityForResult().intent;
      // The camera intent comes first among the initial intents; its output extra must be
      // cameraImageUri, a FileProvider URI under the app's authority.
      Intent capture = (Intent)chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
      assertEquals(activity.cameraImageUri, capture.getParcelableExtra("output"));
      assertEquals("com.brinotor.app.fileprovider", activity.cameraImageUri.getAuthority());
      // A camera result carries no data, so the page receives cameraImageUri instead.
      shadow.receiveResult(chooser, Activity.RESULT_OK, null);
      assertArrayEquals(new Uri[]{activity.cameraImageUri}, answer.get());
   }
}
