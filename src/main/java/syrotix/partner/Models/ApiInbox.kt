/*
 * Response model holding TableInbox rows plus BaseModel's status code and message.
 */
package syrotix.partner.Models

import java.util.ArrayList

class ApiInbox : BaseModel() {

    var inbox: ArrayList<TableInbox> = ArrayList()

}
