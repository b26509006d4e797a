package feed

/** One item of the site's feed; guid falls back to the link when the feed gives none. */
data class FeedItem(val guid: String, val title: String, val link: String)
