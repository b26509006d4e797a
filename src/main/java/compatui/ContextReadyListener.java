package compatui;

import android.app.Activity;
import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

/**
 * Gives the activity its night-mode delegate once its context is ready, before onCreate's body.
 */
public final class ContextReadyListener implements OnContextAvailableListener {
   public final Activity activity;
   /**
    * Held here for the activity's whole life; activeDelegates keeps only a weak reference.
    */
   public NightModeDelegateImpl delegate;

   public ContextReadyListener(Activity activity) {
      this.activity = activity;
   }

   @Override
   public void onContextAvailable(Context context) {
      this.delegate = new NightModeDelegateImpl(this.activity);
      this.delegate.applyNightMode(false, true);
   }
}
