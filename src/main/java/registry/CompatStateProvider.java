package registry;

import android.app.Activity;
import android.os.Bundle;

import androidx.savedstate.SavedStateRegistry;

/**
 * The activity's "androidx:appcompat" saved state. Its night-mode delegate holds no state of its
 * own: it applies the app's default mode again when the activity comes back, so the bundle is
 * empty.
 */
public final class CompatStateProvider implements SavedStateRegistry.SavedStateProvider {
   public final Activity activity;

   public CompatStateProvider(Activity activity) {
      this.activity = activity;
   }

   @Override
   public Bundle saveState() {
      return new Bundle();
   }
}
