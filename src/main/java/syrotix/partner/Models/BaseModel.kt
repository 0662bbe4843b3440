/*
 * Base class giving each extending response a responseCode, default 0, and a message, default
 * empty.
 */
package syrotix.partner.Models

open class BaseModel {

    var responseCode: Int = 0
    var message: String = ""
}
