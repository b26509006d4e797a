package text

/** Case-sensitive suffix test used by the host checks: "news.feedsite.example" ends with ".feedsite.example". */
fun endsWith(text: String, suffix: String): Boolean = text.endsWith(suffix)
