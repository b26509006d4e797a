package util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.brinotor.app.FeedCheckWorker;

import java.util.concurrent.TimeUnit;

public final class AppUtils {
   /**
    * The unique name of the periodic feed check; the notification toggle cancels it by this name.
    */
   public static final String FEED_WORK = "feed_check";

   /**
    * Finds the view below the root's children; the root itself is not matched. Null when absent.
    */
   public static View findChildViewById(View rootView, int id) {
      if (!(rootView instanceof ViewGroup)) {
         return null;
      }

      ViewGroup group = (ViewGroup)rootView;
      for (int i = 0; i < group.getChildCount(); i++) {
         View view = group.getChildAt(i).findViewById(id);
         if (view != null) {
            return view;
         }
      }

      return null;
   }

   /**
    * Schedules the periodic feed check while a network is connected. Work already scheduled is kept.
    */
   public static void enableNotifications(Context context) {
      Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
      PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(FeedCheckWorker.class, 30, TimeUnit.MINUTES)
            .setConstraints(constraints).build();
      WorkManager.getInstance(context).enqueueUniquePeriodicWork(FEED_WORK, ExistingPeriodicWorkPolicy.KEEP, request);
   }
}
