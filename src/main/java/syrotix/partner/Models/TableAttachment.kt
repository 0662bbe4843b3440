/*
 * One attachment record: the document, its attachment and document ids, and the file name, all
 * empty strings by default.
 */
package syrotix.partner.Models

class TableAttachment {

    var document: String = ""
    var attachment_id: String = ""
    var document_id: String = ""
    var file_name:String = ""
}
