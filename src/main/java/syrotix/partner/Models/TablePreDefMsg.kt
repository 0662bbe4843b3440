package syrotix.partner.Models

/**
 * Holds two comment-text fields as mutable strings, both empty until assigned.
 */
class TablePreDefMsg {
    var choose_comment = ""
    var auto_comment = ""
}
