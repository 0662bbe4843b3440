/*
 * Login response: bank details and user data, each null when absent, plus contact and attachment
 * strings.
 */
package syrotix.partner.Models

class ApiLogin : BaseModel() {

    var bankDetails: TableBankDetails? = null
    var userdata: TableUserdata? = null
    var contact: String = ""
    var attachment: String = ""
    var attachment_id: String = ""

}
