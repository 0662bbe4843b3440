/*
 * Response model holding a list of TablePayments, empty until filled.
 */
package syrotix.partner.Models

import java.util.ArrayList

class ApiPayments : BaseModel() {

    var payments: ArrayList<TablePayments> = ArrayList()

}
