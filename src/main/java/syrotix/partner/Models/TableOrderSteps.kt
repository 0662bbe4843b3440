/*
 * Holds one stage of a product's steps as mutable strings that all start empty.
 */
package syrotix.partner.Models

class TableOrderSteps {
    var id = ""
    var product_id = ""
    var stage_no = ""
    var stage_name = ""
    var stage_desc = ""
    var stage_client_id = ""
    var stage_action_pending_client1_admin2 = ""
    var stage_approver_admin_id = ""
    var stage_responsible_admin_id = ""
    var stage_question = ""
    /**
     * The yes and no branches each have their own remark, auto-email and go-to-stage field, all
     * stored as strings.
     */
    var stage_yes_remark = ""
    var stage_yes_auto_email = ""
    var stage_yes_go_to_stage = ""
    var stage_no_remark = ""
    var stage_no_auto_email = ""
    var stage_no_go_to_stage = ""
    var stage_allocated_time = ""
    var status = ""
    var status_id = ""
}
