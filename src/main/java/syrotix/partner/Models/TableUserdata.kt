/*
 * Holds one user or partner record as mutable properties; all of them are Strings that default to
 * an empty string, so a fresh instance has no null fields.
 */
package syrotix.partner.Models

public class TableUserdata {
    public var id: String = ""
    public var admin_name: String = ""
    public var admin_email: String = ""
    public var admin_contact: String = ""
    public var entity_type: String = ""
    public var   full_name: String = ""
    public var   company_name: String = ""
    public var   email: String = ""
    public var   address: String = ""
    public var   state_id: String = ""
    public var   city: String = ""
    public var   postal_code: String = ""
    public var   phone_no: String = ""
    public var   work_type: String = ""
    public var status: String = ""
    /**
     * Timestamps stay as raw strings, and nothing here parses them.
     */
    public var    created: String = ""
    public var    modified: String = ""
    public var   admin_id: String = ""
    public var   partner_id: String = ""

}
