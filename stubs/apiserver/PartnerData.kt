// A replacement for the partner API server, for local runs and tests: the shape of its JSON data
// file. Fields keep the snake_case names the app's syrotix.partner.Models use, so records that
// the app sees as they are (userdata, bank details, steps, comments) go out without renaming.
package apiserver

import com.google.gson.JsonArray

/** Everything the server knows; loaded from the data file and changed in memory by requests. */
class PartnerData {
    var support_contact = ""
    var inbox_page_size = 10
    var states = JsonArray()               // [{name, state_code}]
    var work_status = JsonArray()          // [{work_status_id, work_status_name, work_action, ...}]
    var predefine_messages = JsonArray()   // [{choose_comment, auto_comment}]
    var order_ref_type = JsonArray()       // [{id, name}]
    var partners = ArrayList<Partner>()
    var document_slots = ArrayList<DocumentSlot>()
    var attachments = ArrayList<Attachment>()
    var products = ArrayList<Product>()
    var clients = ArrayList<Client>()
    var orders = ArrayList<Order>()
    var quotes = ArrayList<Quote>()
    var comments = ArrayList<Comment>()
    var mails = ArrayList<Mail>()
    /** Seed files (name to text) written to the upload folder at start, so seeded URLs work. */
    var files = LinkedHashMap<String, String>()
}

/** A partner's login: the app's userdata as it is, plus what only the server keeps. */
class Partner {
    var password = ""
    var device_id = ""
    var fcm_token = ""
    var userdata = Userdata()
    var bankDetails: BankDetails? = null
}

/** Same fields as the app's TableUserdata; id is the session_key the app sends. */
class Userdata {
    var id = ""; var admin_name = ""; var admin_email = ""; var admin_contact = ""
    var entity_type = ""; var full_name = ""; var company_name = ""; var email = ""
    var address = ""; var state_id = ""; var city = ""; var postal_code = ""; var phone_no = ""
    var work_type = ""; var status = ""; var created = ""; var modified = ""
    var admin_id = ""; var partner_id = ""
}

/** Same fields as the app's TableBankDetails, less the attachments, which are computed. */
class BankDetails {
    var id = ""; var account_no = ""; var beneficiary_name = ""; var bank_name = ""
    var account_type = ""; var ifsc_code = ""; var pan_no = ""; var gst_no = ""; var partner_id = ""
}

/** A document every partner is asked for; an Attachment fills it for one partner. */
class DocumentSlot { var document_id = ""; var document = "" }

class Attachment { var attachment_id = ""; var partner_id = ""; var document_id = ""; var file = "" }

class Product { var id = ""; var name = ""; var steps = ArrayList<Step>() }

/** A product's stage; the same fields as the app's TableOrderSteps less the per-order ones. */
class Step {
    var id = ""; var stage_no = ""; var stage_name = ""; var stage_desc = ""
    var stage_client_id = ""; var stage_action_pending_client1_admin2 = ""
    var stage_approver_admin_id = ""; var stage_responsible_admin_id = ""
    var stage_question = ""; var stage_yes_remark = ""; var stage_yes_auto_email = ""
    var stage_yes_go_to_stage = ""; var stage_no_remark = ""; var stage_no_auto_email = ""
    var stage_no_go_to_stage = ""; var stage_allocated_time = ""
}

/** A customer of the company; orders point at one by link_user. */
class Client { var user_id = ""; var name = ""; var email = ""; var mobile_no = ""; var callable = false }

/**
 * status is "open" (taking quotes), "assigned" or "Completed"; stages_done counts the product's
 * steps finished so far, so the step at that index is the current one.
 */
class Order {
    var orderid = ""; var order_date = ""; var product_id = ""; var ticket_no = ""; var link_user = ""
    var status = "open"; var assigned_partner_id = ""; var assigned_price = 0.0; var is_paid = "0"
    var stages_done = 0
}

class Quote { var quote_id = 0; var order_id = ""; var partner_id = ""; var price = 0.0; var remarks = ""; var modified = "" }

/** Same fields as the app's TableOrderComments; files holds names in the upload folder. */
class Comment {
    var comment_id = ""; var comments = ""; var comment_order_id = ""; var comment_ticket_id = ""
    var comment_date = ""; var comment_show_to_client = ""; var comment_email_to_client = ""
    var comment_fee = ""; var comment_file = ""; var comment_admin = ""; var admin_name = ""
    var user_name = ""; var comment_user = ""; var comment_work_status = ""; var user_id = ""
    var email_message_id = ""; var reference = ""; var select_type = ""
    var files = ArrayList<String>()
}

/** An inbox mail for one partner; body is HTML and only read_email returns it. */
class Mail {
    var id = ""; var partner_id = ""; var sender_name = ""; var fromname = ""; var subject = ""
    var date = ""; var seen = "0"; var has_attachment = "0"; var message_id = ""; var body = ""
}
