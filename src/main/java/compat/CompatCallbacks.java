package compat;

import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Kind 3: the result of the POST_NOTIFICATIONS request. Kind 4: pads the root by the system bars.
 */
public final class CompatCallbacks implements ActivityResultCallback<Boolean>, OnApplyWindowInsetsListener {
   public final int kind;

   public CompatCallbacks(int kind) {
      this.kind = kind;
   }

   @Override
   public void onActivityResult(Boolean granted) {
      // Nothing to keep: FeedCheckWorker checks the permission each time it posts.
   }

   @Override
   public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
      Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
      view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
      return insets;
   }
}
