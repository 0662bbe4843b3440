/*
 * Holds three lookup lists used with order comments: predefined messages, order reference types
 * and work statuses, each starting empty.
 */
package syrotix.partner.Models

import java.util.ArrayList

class ApiOrdComEssential : BaseModel() {

    var predefine_messages: ArrayList<TablePreDefMsg> = ArrayList()
    var order_ref_type: ArrayList<TableOrdRefType> = ArrayList()
    var work_status: ArrayList<TableWorkStatus> = ArrayList()

}
