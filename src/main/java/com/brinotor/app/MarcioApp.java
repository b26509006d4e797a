/*
 * Sets application-wide state at startup. It sets the default night mode to 2 and re-applies it to
 * live delegates, creates the notification channel on API 26 and later, and enables notifications
 * when the stored preference allows it.
 */
package com.brinotor.app;

import notifications.ChannelSetup;

import util.AppUtils;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import androidx.work.Configuration;

import compatui.NightModeDelegate;
import compatui.NightModeDelegateImpl;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public final class MarcioApp extends Application implements Configuration.Provider {
   @Override
   public void onCreate() {
      super.onCreate();
      // Only a change of mode triggers the locked pass over registered delegates.
      if (NightModeDelegate.defaultNightMode != 2) {
         NightModeDelegate.defaultNightMode = 2;
         Object lock = NightModeDelegate.lock;
         // Apply the new default mode to every registered delegate that is still alive.
         synchronized (lock) {
            Iterator iterator = NightModeDelegate.activeDelegates.iterator();

            while (iterator.hasNext()) {
               // The list holds weak references; delegates already collected yield null and are
               // skipped, not removed.
               NightModeDelegate delegate = (NightModeDelegate)((WeakReference)iterator.next()).get();
               if (delegate != null) {
                  ((NightModeDelegateImpl)delegate).applyNightMode(true, true);
               }
            }
         }
      }

      // Notification channels exist only from API 26, so older versions skip channel setup.
      if (Build.VERSION.SDK_INT >= 26) {
         ChannelSetup.prepare();
         NotificationChannel channel = ChannelSetup.createChannel();
         ChannelSetup.configure(channel);
         ((NotificationManager)this.getSystemService(NotificationManager.class)).createNotificationChannel(channel);
      }

      // Same preference file, key and default true as MainActivity uses for the toggle script.
      if (this.getSharedPreferences("site_feed", MODE_PRIVATE).getBoolean("notif_enabled", true)) {
         AppUtils.enableNotifications(this);
      }
   }

   /**
    * WorkManager starts on demand from this configuration the first time the app asks for it.
    */
   @Override
   public Configuration getWorkManagerConfiguration() {
      return new Configuration.Builder().build();
   }
}
