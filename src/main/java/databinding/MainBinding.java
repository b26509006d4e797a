/*
 * Holds the four views of the main screen so the activity and its listeners reach them by field.
 * The chrome client lays full-screen views over root, and the web view client drives progressBar
 * and swipeRefresh.
 */
package databinding;

import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The views of layout 2131427356, as MainActivity.onCreate finds them.
 */
public final class MainBinding {
   public final FrameLayout root;
   public final ProgressBar progressBar;
   public final SwipeRefreshLayout swipeRefresh;
   public final WebView webView;

   public MainBinding(FrameLayout root, ProgressBar progressBar, SwipeRefreshLayout swipeRefresh, WebView webView) {
      this.root = root;
      this.progressBar = progressBar;
      this.swipeRefresh = swipeRefresh;
      this.webView = webView;
   }
}
