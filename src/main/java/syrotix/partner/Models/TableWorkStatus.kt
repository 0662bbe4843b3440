/*
 * Holds one work-status record, with every property a String that defaults to empty.
 */
package syrotix.partner.Models

public class TableWorkStatus {
    public var work_status_id = ""
    public var work_status_name = ""
    public var work_action = ""
    public var completed_action = ""
    public var  syrotix =""
    public var rta =""

}
