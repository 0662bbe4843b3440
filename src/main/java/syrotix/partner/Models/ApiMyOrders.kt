/*
 * Orders response with a quote_id and a TableOrderData list, defaulting to 0 and empty.
 */
package syrotix.partner.Models

import java.util.ArrayList

class ApiMyOrders : BaseModel() {

    var quote_id: Int = 0
    var data: ArrayList<TableOrderData> = ArrayList()

}
