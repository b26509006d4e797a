/*
 * Runs as a background WorkManager job that downloads one fixed RSS feed, compares its items with
 * identifiers kept in the "site_feed" preferences, and posts one notification for items not seen
 * before. doWork reads the on/off flag and calls fetchFeed, which streams the HTTP body into
 * parseFeed. On the first successful run it stores every identifier as a baseline; on later runs
 * it calls showNotification and appends the new identifiers. The keys seen_guids and feed_baseline
 * hold the state shared between runs.
 */
package com.brinotor.app

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Xml
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import feed.FeedItem
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlPullParser

class FeedCheckWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {

    /**
     * Opened lazily, so the preferences are first read on the IO dispatcher inside doWork rather
     * than when the worker is constructed.
     */
    private val prefs by lazy { applicationContext.getSharedPreferences("site_feed", Context.MODE_PRIVATE) }

    /** Whether notifications are on: the key MarcioApp and the toggle in MainActivity use. */
    private fun checkFeed(): Boolean = prefs.getBoolean("notif_enabled", true)

    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            try {
                // When the flag is off, the run ends at once and leaves the seen identifiers and
                // the baseline untouched.
                if (!checkFeed()) return@withContext Result.success()

                val feedId = "https://feedsite.example/index.xml"
                val seenSet = prefs.getStringSet(KEY_SEEN, emptySet())!!
                val seenList = seenSet.toMutableList()
                val baseline = prefs.getBoolean(KEY_FEED_BASELINE, false)

                val items = fetchFeed()

                // ID con prefisso del feed per evitare sovrapposizioni
                val namespacedItems = items.map { it.copy(guid = "$feedId|${it.guid}") }
                val newItems = namespacedItems.filter { it.guid !in seenList }

                // On the first successful run every current item is recorded without notifying, so
                // items already in the feed at that point never trigger a notification. Example:
                // 20 items fetched means 20 stored and no notification; a later run with 2 unseen
                // items notifies "2 nuovi marci".
                if (!baseline) {
                    val allGuids = namespacedItems.map { it.guid }
                    prefs.edit()
                        .putStringSet(KEY_SEEN, allGuids.toSet())
                        .putBoolean(KEY_FEED_BASELINE, true)
                        .apply()
                } else if (newItems.isNotEmpty()) {
                    // The notification is posted before the identifiers are saved. newItems is
                    // non-empty here, which showNotification relies on when it takes the first
                    // item.
                    showNotification(newItems)
                    val updatedSeen = seenList.toMutableList()
                    updatedSeen.addAll(newItems.map { it.guid })
                    prefs.edit()
                        .putStringSet(KEY_SEEN, updatedSeen.toSet())
                        .putLong("last_feed_check", System.currentTimeMillis())
                        .apply()
                }
                Result.success()
            } catch (e: Exception) {
                // Network, HTTP and parse failures also end as success, so WorkManager does not
                // retry this run and the stored state stays as it was.
                Result.success()
            }
        }
    }

    private fun fetchFeed(): List<FeedItem> {
        val conn = URL("https://feedsite.example/index.xml").openConnection() as HttpURLConnection
        conn.apply {
            connectTimeout = 15000
            readTimeout = 15000
            requestMethod = "GET"
            setRequestProperty("User-Agent", "FeedSiteApp")
        }
        try {
            // Any status other than 200 throws, and doWork's catch turns that into a successful
            // run with nothing stored.
            if (conn.responseCode != 200) throw IOException("HTTP ${conn.responseCode}")
            conn.inputStream.use { input ->
                return parseFeed(input)
            }
        } finally {
            // Runs after parseFeed returns or throws, so the connection is released either way.
            conn.disconnect()
        }
    }

    private fun showNotification(newItems: List<FeedItem>) {
        val ctx = applicationContext
        // On Android 13 and up, without the runtime permission, this returns silently, and the
        // caller still marks the items as seen.
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) return

        val first = newItems.first()
        val title = if (newItems.size == 1) "Nuovo marcio" else "${newItems.size} nuovi marci"
        // Example: five new items give the title "5 nuovi marci" and a body made of the first
        // three titles joined by " · ".
        val bodyText = if (newItems.size == 1) first.title else newItems.take(3).joinToString(" · ") { it.title }

        val openIntent = Intent(ctx, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // Il link viene passato solo se appartiene al sito del feed
            val host = try { Uri.parse(first.link).host } catch (_: Exception) { null }
            // A subdomain such as news.feedsite.example passes, while otherfeedsite.example fails
            // because the suffix check includes the dot.
            if (host != null && (host == "feedsite.example" || host.endsWith(".feedsite.example"))) {
                putExtra("open_url", first.link)
            }
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means each call updates the extras of the same
        // pending intent rather than creating another.
        val pi = PendingIntent.getActivity(ctx, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val notification = NotificationCompat.Builder(ctx, "marcio_new_content")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(bodyText)
            .setStyle(NotificationCompat.BigTextStyle().bigText(bodyText))
            .setAutoCancel(true)
            .setContentIntent(pi)
            .build()

        try {
            // The fixed id replaces any earlier notification from this worker instead of stacking
            // them, and a SecurityException is ignored.
            NotificationManagerCompat.from(ctx).notify(NOTIF_ID_CONTENT, notification)
        } catch (_: SecurityException) {
        }
    }

    companion object {
        private const val KEY_SEEN = "seen_guids"
        private const val KEY_FEED_BASELINE = "feed_baseline"
        private const val NOTIF_ID_CONTENT = 1001

        fun parseFeed(stream: InputStream): ArrayList<FeedItem> {
            val parser = Xml.newPullParser()
            // With namespaces off, prefixed tags keep their prefix in the name, so a tag such as
            // dc:title does not match the cases below.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(stream, null)
            val items = ArrayList<FeedItem>()
            var inItem = false
            var itemGuid = ""; var itemLink = ""; var itemTitle = ""
            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        // Names are lowercased, so GUID or Title also match. A title or link
                        // outside an item, such as the channel's own, is ignored because inItem is
                        // false.
                        when (parser.name?.lowercase(Locale.ROOT)) {
                            "item" -> { inItem = true; itemGuid = ""; itemLink = ""; itemTitle = "" }
                            "guid" -> if (inItem) itemGuid = readItemText(parser)
                            "link" -> if (inItem) itemLink = readItemText(parser)
                            "title" -> if (inItem) itemTitle = readItemText(parser)
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        if (parser.name?.equals("item", ignoreCase = true) == true) {
                            inItem = false
                            // Se il GUID è vuoto, usiamo il Link come identificativo unico
                            val finalId = itemGuid.ifEmpty { itemLink }
                            // An item with neither a guid nor a link is dropped, since it would
                            // have no identifier to track.
                            if (finalId.isNotEmpty()) {
                                items.add(FeedItem(finalId, itemTitle, itemLink))
                            }
                        }
                    }
                }
                eventType = parser.next()
            }
            return items
        }

        /**
         * nextText leaves the parser on the element's end tag. If the element holds child tags or
         * is malformed, an empty string is used instead.
         */
        private fun readItemText(parser: XmlPullParser): String = try { parser.nextText().trim() } catch (_: Exception) { "" }
    }
}
