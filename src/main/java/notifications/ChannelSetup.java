package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * The channel FeedCheckWorker posts to. MarcioApp builds it in three steps and registers it.
 */
public final class ChannelSetup {
   public static final String CHANNEL_ID = "marcio_new_content";
   private static CharSequence name;

   /**
    * Picks the name the system shows for the channel.
    */
   public static void prepare() {
      name = "Nuovi marci";
   }

   public static NotificationChannel createChannel() {
      return new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
   }

   public static void configure(NotificationChannel channel) {
      channel.setDescription("Avvisi quando il sito pubblica nuovi contenuti");
   }
}
