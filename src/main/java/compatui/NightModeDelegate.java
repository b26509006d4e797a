package compatui;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The app-wide default night mode (1 day, 2 night, -100 not set) and every delegate that applies
 * it to an activity.
 */
public abstract class NightModeDelegate {
   public static int defaultNightMode = -100;
   public static final Object lock = new Object();
   public static final List<WeakReference<NightModeDelegate>> activeDelegates = new ArrayList<>();

   protected NightModeDelegate() {
      synchronized (lock) {
         activeDelegates.add(new WeakReference<>(this));
      }
   }
}
