package syrotix.partner.Models

/**
 * Holds one payment row, and even the price and is_paid fields are strings starting empty.
 */
class TablePayments {
    var order_date = ""
    var orderid = ""
    var pname = ""
    var order_working_status = ""
    var quote_price = ""
    var assigned_price = ""
    var quote_status = ""
    var is_paid = ""
}
