/*
 * Bank account record for a partner: account number, beneficiary, bank, account type, IFSC, PAN
 * and GST, all held as strings, plus attachments.
 */
package syrotix.partner.Models

import java.util.ArrayList

class TableBankDetails {

    var id: String = ""
    var account_no: String = ""
    var beneficiary_name: String = ""
    var bank_name: String = ""
    var account_type: String = ""
    var ifsc_code: String = ""
    var pan_no: String = ""
    var gst_no: String = ""
    var partner_id: String = ""
    var attachments = ArrayList<TableAttachment>()
}
