package syrotix.partner.Models

/**
 * Pairs a name with a state_code, both mutable strings that start empty.
 */
class TableStates {

    var name = ""
    var state_code = ""
}
