/*
 * Single-method callback through which a String result is handed back to the implementer.
 */
package syrotix.partner.Interfaces

interface NetworkInterface {
    fun callback(result: String)
}
