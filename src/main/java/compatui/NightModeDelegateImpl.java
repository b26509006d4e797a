package compatui;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

public final class NightModeDelegateImpl extends NightModeDelegate {
   public final Activity activity;

   public NightModeDelegateImpl(Activity activity) {
      this.activity = activity;
   }

   /**
    * Brings the activity's configuration to defaultNightMode. When the mode differs, the activity is
    * recreated if allowRecreate is set, else its resources take the mode in place if updateResources
    * is set.
    */
   public void applyNightMode(boolean allowRecreate, boolean updateResources) {
      if (defaultNightMode != 1 && defaultNightMode != 2) {
         return;
      }

      int night = defaultNightMode == 2 ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO;
      Resources resources = this.activity.getResources();
      Configuration config = new Configuration(resources.getConfiguration());
      if ((config.uiMode & Configuration.UI_MODE_NIGHT_MASK) == night) {
         return;
      }

      if (allowRecreate) {
         this.activity.recreate();
      } else if (updateResources) {
         config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | night;
         resources.updateConfiguration(config, resources.getDisplayMetrics());
      }
   }
}
