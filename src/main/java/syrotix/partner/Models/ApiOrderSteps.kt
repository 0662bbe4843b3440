/*
 * Response pairing a product name with a list of TableOrderSteps, both starting empty.
 */
package syrotix.partner.Models

import java.util.ArrayList

class ApiOrderSteps : BaseModel() {

    var product_name: String = ""
    var order_steps: ArrayList<TableOrderSteps> = ArrayList()

}
