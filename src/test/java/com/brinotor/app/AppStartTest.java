/*
 * Robolectric checks of app start. The first expects start-up to have registered the feed channel
 * and enqueued the periodic feed check, and MainActivity to open in night mode on the home page.
 * The second reruns start-up with notifications switched off and expects no live feed work.
 */
package com.brinotor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.res.Configuration;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
   @Test
   public void startCreatesChannelSchedulesFeedCheckAndShowsSiteAtNight() throws Exception {
      MarcioApp app = (MarcioApp)RuntimeEnvironment.getApplication();
      assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("marcio_new_content"));
      // get(0) needs at least one entry under the unique name; enqueueing with KEEP leaves a
      // single live one.
      assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(app).getWorkInfosForUniqueWork(AppUtils.FEED_WORK).get().get(0).getState());

      // setup() runs the activity through create, start and resume, so the first page load has
      // been asked for.
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      assertEquals(Configuration.UI_MODE_NIGHT_YES, activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
      assertEquals("https://feedsite.example/", shadowOf(activity.getWebView()).getLastLoadedUrl());
   }

   @Test
   public void startWithNotificationsOffSchedulesNothing() throws Exception {
      MarcioApp app = (MarcioApp)RuntimeEnvironment.getApplication();
      WorkManager workManager = WorkManager.getInstance(app);
      // Waiting on getResult makes every earlier job finished, so the loop below sees only what
      // the new start does.
      workManager.cancelAllWork().getResult().get();
      app.getSharedPreferences("site_feed", 0).edit().putBoolean("notif_enabled", false).commit();

      // Runs start-up again on the same application, now reading the false flag.
      app.onCreate();

      // An empty list also passes; cancelled work counts as finished.
      for (WorkInfo info : workManager.getWorkInfosForUniqueWork(AppUtils.FEED_WORK).get()) {
         assertTrue(info.getState().isFinished());
      }
   }
}
