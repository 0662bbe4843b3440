/*
 * Holds a TableStates list; unlike the other Api classes here, it has no BaseModel fields.
 */
package syrotix.partner.Models

import java.util.ArrayList

class ApiStates {

    var states: ArrayList<TableStates> = ArrayList()
}
