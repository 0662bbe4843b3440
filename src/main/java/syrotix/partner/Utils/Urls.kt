package syrotix.partner.Utils

object Urls {

    /**
     * Ends with a slash, so relative paths appended to it should not start with one.
     */
    val APP_URL_PREFIX = "https://app.example/"

}
