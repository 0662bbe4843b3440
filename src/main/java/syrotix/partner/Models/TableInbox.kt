/*
 * Holds one inbox entry as eight mutable string fields, each starting as an empty string until
 * assigned.
 */
package syrotix.partner.Models

class TableInbox {

    var sender_name = ""
    var subject = ""
    var seen = ""
    var date = ""
    var message_id = ""
    var has_attachment = ""
    var fromname = ""
    var id = ""
}
