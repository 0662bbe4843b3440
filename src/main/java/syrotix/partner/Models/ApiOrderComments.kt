/*
 * Response model holding TableOrderComments rows plus BaseModel's code and message.
 */
package syrotix.partner.Models

import java.util.ArrayList

class ApiOrderComments : BaseModel() {

    var comments: ArrayList<TableOrderComments> = ArrayList()

}
