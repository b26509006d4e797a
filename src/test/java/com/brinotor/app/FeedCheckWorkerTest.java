/*
 * Tests FeedCheckWorker against an HTTPS server simulated inside the JVM. A URL handler answers
 * only the feed address, serving the static feed text with the static status. The tests cover: the
 * first successful fetch as a baseline that posts nothing; notifications for items added after it;
 * the preference that skips fetching; and the parser's guid fallback.
 */
package com.brinotor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.ListenableWorker;
import androidx.work.testing.TestListenableWorkerBuilder;

import feed.FeedItem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedCheckWorkerTest {
   /** What https://feedsite.example/index.xml serves inside this JVM; no other address answers. */
   static volatile String feed;
   /**
    * The response code the simulated connection reports; one test sets 500 to make a run fail.
    */
   static volatile int status = 200;

   static {
      // The factory can be set only once per JVM, so it lives in a static block. Returning null
      // for other protocols keeps the JDK's own handlers.
      URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
         @Override
         protected URLConnection openConnection(URL url) throws IOException {
            // Any other address, or a null feed, fails like a network error.
            if (!url.toString().equals("https://feedsite.example/index.xml") || feed == null) {
               throw new IOException("unreachable: " + url);
            }
            // The body comes from the string, so connecting and disconnecting do nothing.
            return new HttpURLConnection(url) {
               @Override public void connect() {}
               @Override public void disconnect() {}
               @Override public boolean usingProxy() { return false; }
               @Override public int getResponseCode() { return status; }
               @Override public InputStream getInputStream() { return new ByteArrayInputStream(feed.getBytes(StandardCharsets.UTF_8)); }
            };
         }
      });
   }

   private static String rss(String... guids) {
      StringBuilder xml = new StringBuilder("<rss><channel><title>Marcio</title>");
      for (String guid : guids) {
         xml.append("<item><guid>").append(guid).append("</guid><title>Post ").append(guid)
               .append("</title><link>https://feedsite.example/").append(guid).append("</link></item>");
      }
      return xml.append("</channel></rss>").toString();
   }

   private static ListenableWorker.Result run(Context app) throws Exception {
      // get() blocks until the worker ends and returns its Result.
      return TestListenableWorkerBuilder.from(app, FeedCheckWorker.class).build().startWork().get();
   }

   @Test
   public void firstRunIsBaselineLaterRunsNotifyNewItems() throws Exception {
      Context app = RuntimeEnvironment.getApplication();
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
      NotificationManager manager = app.getSystemService(NotificationManager.class);

      // The failing run must not set a baseline: the next fetch of a and b is still taken as the
      // first one and posts nothing.
      status = 500;
      feed = rss("a", "b");
      run(app);
      status = 200;
      assertEquals(ListenableWorker.Result.success(), run(app));
      assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

      // c and d are new. One notification shows the count in its title and joins the titles with "
      // · ". A tap opens MainActivity with the link of the first new item.
      feed = rss("a", "b", "c", "d");
      run(app);
      Notification notification = shadowOf(manager).getAllNotifications().get(0);
      assertEquals("marcio_new_content", notification.getChannelId());
      assertEquals("2 nuovi marci", notification.extras.getString(Notification.EXTRA_TITLE));
      assertEquals("Post c · Post d", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
      Intent open = shadowOf(notification.contentIntent).getSavedIntent();
      assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
      assertEquals("https://feedsite.example/c", open.getStringExtra("open_url"));

      // After one more item, a single notification still shows, so the new one takes the earlier
      // one's place; with one new item, the title is the singular form.
      feed = rss("a", "b", "c", "d", "e");
      run(app);
      assertEquals(1, shadowOf(manager).size());
      notification = shadowOf(manager).getAllNotifications().get(0);
      assertEquals("Nuovo marcio", notification.extras.getString(Notification.EXTRA_TITLE));
      assertEquals("Post e", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
   }

   @Test
   public void disabledNotificationsFetchNothing() throws Exception {
      Context app = RuntimeEnvironment.getApplication();
      // commit() writes at once, so the worker reads false.
      app.getSharedPreferences("site_feed", 0).edit().putBoolean("notif_enabled", false).commit();
      feed = rss("a");
      assertEquals(ListenableWorker.Result.success(), run(app));
      // No stored baseline shows the worker stopped before fetching.
      assertFalse(app.getSharedPreferences("site_feed", 0).contains("feed_baseline"));
   }

   @Test
   public void parseFeedFallsBackToLinkAndSkipsChannelTagsAndEmptyItems() throws Exception {
      // The channel's own title and link must not become an item. An item without a guid uses its
      // link as the guid. An item with neither is dropped. " g2 " is trimmed to "g2".
      String xml = "<rss><channel><title>Canale</title><link>https://feedsite.example/</link>"
            + "<item><title>Solo link</title><link>https://feedsite.example/1</link></item>"
            + "<item><title>Niente</title></item>"
            + "<item><guid> g2 </guid><title>Con guid</title><link>https://feedsite.example/2</link></item>"
            + "</channel></rss>";
      // parseFeed is a Kotlin companion function, reached from Java through Companion.
      List<FeedItem> items = FeedCheckWorker.Companion.parseFeed(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
      assertEquals(Arrays.asList(new FeedItem("https://feedsite.example/1", "Solo link", "https://feedsite.example/1"),
            new FeedItem("g2", "Con guid", "https://feedsite.example/2")), items);
   }
}
