package co.quadano.sdk.network

/**
 * The backend's address: the system property melreren.backend.url, when set, takes the place of the
 * scheme and host of the given URL.
 */
internal fun backendUrl(url: String): String =
    System.getProperty("melreren.backend.url")?.let { url.replaceFirst(Regex("^https://[^/]+/"), it) } ?: url
