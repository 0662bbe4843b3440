package syrotix.partner.Utils

object Urls {

    /**
     * Ends with a slash, so relative paths appended to it should not start with one. The system
     * property partner.api.url, when set (ending with a slash too), replaces the given address.
     */
    val APP_URL_PREFIX = System.getProperty("partner.api.url") ?: "https://app.example/"

}
