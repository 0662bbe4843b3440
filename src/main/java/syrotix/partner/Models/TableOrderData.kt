/*
 * Holds one order's data as mutable fields, all empty strings except price.
 */
package syrotix.partner.Models

class TableOrderData {

    /**
     * Price is the only numeric field here and defaults to 0.0, while the price fields in
     * TablePayments are strings.
     */
    var price = 0.0
    var orderid = ""
    var order_date = ""
    var user_name = ""
    var pname = ""
    var mobile_no = ""
    var product_id = ""
    var order_working_status = ""
    var user_email = ""
    var ticket_no = ""
    var link_user = ""
    var partner_id = ""
    var remarks = ""
    var quote_id = ""
}
