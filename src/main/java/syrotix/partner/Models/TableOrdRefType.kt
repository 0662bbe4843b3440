/*
 * Pairs an id with a name, both mutable strings that start empty.
 */
package syrotix.partner.Models

class TableOrdRefType {

    var id = ""
    var name = ""
}
