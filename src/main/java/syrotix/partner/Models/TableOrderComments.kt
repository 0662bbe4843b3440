/*
 * Holds one order comment's data as mutable fields, all strings starting empty except the files
 * list.
 */
package syrotix.partner.Models

class TableOrderComments {

    var comment_id = ""
    var comments = ""
    var comment_order_id = ""
    var comment_ticket_id = ""
    var comment_date = ""
    var comment_show_to_client = ""
    var comment_email_to_client = ""
    var comment_fee = ""
    var comment_file = ""
    var comment_admin = ""
    var admin_name = ""
    var user_name = ""
    var comment_user = ""
    var comment_work_status = ""
    var user_id = ""
    var email_message_id = ""
    /**
     * Each instance gets its own new empty list, so items added to one object never show up in
     * another.
     */
    var files = arrayListOf<String>()
}
