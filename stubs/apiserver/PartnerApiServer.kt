// A replacement for the partner API server, for local runs and tests. It serves the endpoints the
// app calls (HomeApis, MultipartApis, WebViewActivity) on 127.0.0.1, keeps its data in memory
// (loaded from a JSON data file) and computes every reply from the request and that data.
package apiserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.util.Date

/** Usage: PartnerApiServerKt PORT DATA_FILE (port 0 picks a free one). */
fun main(args: Array<String>) {
    require(args.size == 2) { "usage: apiserver.PartnerApiServerKt PORT DATA_FILE" }
    val server = PartnerApiServer(File(args[1]))
    val port = server.start(args[0].toInt())
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    println("Partner API stub serving http://127.0.0.1:$port/ with data from ${args[1]}")
}

class Upload(val filename: String, val bytes: ByteArray)

/** One request's form fields and files, and the URL prefix the app used to reach this server. */
class Req(val params: Map<String, String>, val files: Map<String, Upload>, val base: String) {
    operator fun get(key: String) = params[key] ?: ""
}

class PartnerApiServer(dataFile: File) {
    companion object {
        val PROFILE_FIELDS = listOf("entity_type", "full_name", "company_name", "email", "address", "state_id", "city", "postal_code", "phone_no", "work_type")
        val BANK_FIELDS = listOf("beneficiary_name", "account_no", "bank_name", "account_type", "ifsc_code", "pan_no", "gst_no")
    }

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val data: PartnerData = gson.fromJson(dataFile.readText(), PartnerData::class.java)
    private val filesDir: File = Files.createTempDirectory("partner-api-files").toFile()
    private var server: HttpServer? = null

    init {
        data.files.forEach { (name, text) -> File(filesDir, name).writeText(text) }
    }

    /** Binds 127.0.0.1:[port] (0 = any free port) and returns the port bound. */
    fun start(port: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return s.address.port
    }

    fun stop() {
        server?.stop(0)
        server = null
        filesDir.deleteRecursively()
    }

    /** The current data as JSON, for tests to look at what requests changed (e.g. fcm_token). */
    @Synchronized
    fun snapshot(): String = GsonBuilder().setPrettyPrinting().create().toJson(data)

    // ---- HTTP plumbing ----

    @Synchronized
    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            val host = "http://" + (ex.requestHeaders.getFirst("Host") ?: "127.0.0.1")
            val route = publicRoutes.keys.plus(partnerRoutes.keys).find { path.endsWith("/$it") }
            when {
                // The app may put the API under any path prefix; files are served under the same one.
                // Replies are 200 even for refusals: the app's networking drops the body of any other status.
                route != null -> reply(ex, 200, answer(route, readRequest(ex, host + path.removeSuffix(route))))
                path.contains("/files/") -> serveFile(ex, path.substringAfterLast("/files/"))
                path.endsWith("/terms-and-conditions") -> reply(ex, 200, page("Terms & Conditions",
                    "<p>Partners quote for orders, complete the stages of the orders assigned to them and are paid the assigned price.</p>" +
                        "<p>Questions? Call support at ${esc(data.support_contact)}.</p>"))
                path.endsWith("/shareapp") -> reply(ex, 200, page("SyroTix Partner", "<p>Install the SyroTix Partner app to work with us.</p>"))
                else -> reply(ex, 404, fail("Unknown endpoint $path"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            reply(ex, 500, fail("Server error: ${e.message}"))
        } finally {
            ex.close()
        }
    }

    private fun readRequest(ex: HttpExchange, base: String): Req {
        val params = LinkedHashMap<String, String>()
        val files = LinkedHashMap<String, Upload>()
        ex.requestURI.rawQuery?.let { parseForm(it, params) }
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        if (type.startsWith("multipart/", true)) {
            val boundary = type.substringAfter("boundary=", "").substringBefore(';').trim('"', ' ')
            parseMultipart(body, boundary, params, files)
        } else {
            parseForm(String(body, Charsets.UTF_8), params)
        }
        return Req(params, files, base)
    }

    private fun parseForm(text: String, into: MutableMap<String, String>) {
        for (pair in text.split('&')) if (pair.isNotEmpty()) {
            into[URLDecoder.decode(pair.substringBefore('='), "UTF-8")] = URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
        }
    }

    /** Splits the body on the boundary; ISO-8859-1 maps bytes 1:1, so file bytes survive. */
    private fun parseMultipart(body: ByteArray, boundary: String, params: MutableMap<String, String>, files: MutableMap<String, Upload>) {
        if (boundary.isEmpty()) return
        for (part in String(body, Charsets.ISO_8859_1).split("--$boundary")) {
            val headerEnd = part.indexOf("\r\n\r\n")
            if (headerEnd < 0) continue
            val headers = part.substring(0, headerEnd)
            val bytes = part.substring(headerEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val name = Regex("[;\\s]name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: continue
            val filename = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
            if (filename != null) files[name] = Upload(filename, bytes) else params[name] = String(bytes, Charsets.UTF_8)
        }
    }

    private fun reply(ex: HttpExchange, status: Int, body: Any) {
        val (bytes, type) = if (body is String) body.toByteArray() to "text/html; charset=utf-8"
        else gson.toJson(body).toByteArray() to "application/json; charset=utf-8"
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun serveFile(ex: HttpExchange, name: String) {
        val file = File(filesDir, name)
        if (name.contains('/') || name.contains("..") || !file.isFile) return reply(ex, 404, fail("No such file"))
        ex.responseHeaders.set("Content-Type", URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream")
        val bytes = file.readBytes()
        ex.sendResponseHeaders(200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    // ---- routing ----

    /** Answers with responseCode 0 "Invalid Session" unless session_key is a partner's userdata.id. */
    private fun answer(route: String, r: Req): Any {
        publicRoutes[route]?.let { return it(r) }
        val p = data.partners.find { it.userdata.id == r["session_key"] && r["session_key"] != "" } ?: return fail("Invalid Session")
        if (r["partner_id"] != "" && r["partner_id"] != p.userdata.partner_id) return fail("partner_id does not belong to this session")
        return partnerRoutes.getValue(route)(r, p)
    }

    private val publicRoutes: Map<String, (Req) -> Any> = mapOf(
        "apiusers/login" to ::login,
        "apiusers/register" to ::register,
        "apiget/states" to { _ -> ok("", "states" to data.states) },
    )

    private val partnerRoutes: Map<String, (Req, Partner) -> Any> = mapOf(
        "apiorders/orders" to ::orders,
        "apiorders/order_request" to ::orderRequest,
        "apiorders/order_details" to ::orderDetails,
        "apiorders/update_order_stages" to ::updateOrderStage,
        "apiget/order_work_status" to { _, _ ->
            ok("", "work_status" to data.work_status, "predefine_messages" to data.predefine_messages, "order_ref_type" to data.order_ref_type)
        },
        "apiorders/order_comments" to ::orderComments,
        "apiorders/save_comments" to ::saveComment,
        "apiget/click_to_call" to ::clickToCall,
        "apiget/inbox" to ::inbox,
        "apiget/read_email" to ::readEmail,
        "apiusers/payments" to ::payments,
        "apiusers/edit_profile" to ::editProfile,
        "apiusers/edit_bank_details" to ::editBankDetails,
        "apiusers/upload" to ::upload,
        "apiusers/add_fcm_id" to ::addFcmId,
    )

    // ---- endpoints ----

    private fun login(r: Req): Any {
        val email = r["email"].trim()
        val p = data.partners.find { it.userdata.email.equals(email, true) || it.userdata.admin_email.equals(email, true) }
        return when {
            email == "" || p == null || p.password == "" || p.password != r["password"] -> fail("Invalid email or password")
            p.userdata.status != "active" -> fail("Your account is not active yet. Please contact support at ${data.support_contact}")
            else -> {
                if (r["device_id"] != "") p.device_id = r["device_id"]
                ok("Welcome ${p.userdata.full_name}", "userdata" to p.userdata, "bankDetails" to bankReply(p, r.base), "contact" to data.support_contact)
            }
        }
    }

    private fun register(r: Req): Any {
        val email = r["email"].trim()
        profileProblem(r["full_name"], email, r["phone_no"], r["state_id"], null)?.let { return fail(it) }
        val u = withFields(Userdata(), r, PROFILE_FIELDS)
        u.id = nextId(data.partners.map { it.userdata.id }).toString()
        u.partner_id = nextId(data.partners.map { it.userdata.partner_id }).toString()
        u.status = "pending"; u.created = now(); u.modified = u.created
        u.admin_email = u.email; u.admin_name = u.full_name; u.admin_contact = u.phone_no
        data.partners.add(Partner().apply { userdata = u })
        return ok("Thank you for registering, ${u.full_name}. We will verify your details and contact you to activate your account.",
            "contact" to data.support_contact)
    }

    private fun orders(r: Req, p: Partner): Any {
        val pid = p.userdata.partner_id
        val list = when (r["order_working_status"]) {
            "1" -> data.orders.filter { it.status == "open" }
            "0" -> data.orders.filter { it.assigned_partner_id == pid && (it.status == "assigned" || it.status == "Completed") }
            else -> return fail("order_working_status must be 1 (new) or 0 (mine)")
        }
        val rows = list.sortedByDescending { it.order_date }.map { o ->
            val q = quoteOf(o.orderid, pid)
            val client = clientOf(o)
            linkedMapOf(
                "price" to (if (o.status == "open") q?.price ?: 0.0 else o.assigned_price),
                "orderid" to o.orderid, "order_date" to o.order_date, "user_name" to client.name,
                "pname" to productOf(o).name, "mobile_no" to client.mobile_no, "product_id" to o.product_id,
                "order_working_status" to o.status, "user_email" to client.email, "ticket_no" to o.ticket_no,
                "link_user" to o.link_user, "partner_id" to (if (o.status == "open" && q == null) "" else pid),
                "remarks" to (q?.remarks ?: ""), "quote_id" to (q?.quote_id?.toString() ?: ""))
        }
        return ok(if (rows.isEmpty()) "No orders found" else "${rows.size} orders", "data" to rows)
    }

    private fun orderRequest(r: Req, p: Partner): Any {
        val pid = p.userdata.partner_id
        val o = data.orders.find { it.orderid == r["order_id"] }
        val price = r["price"].toDoubleOrNull()
        var q = if (o == null) null else quoteOf(o.orderid, pid)
        return when {
            o == null || o.status != "open" -> ok("Order ${r["order_id"]} is no longer open for quotes", "quote_id" to 0)
            price == null || price < 1 -> fail("Please quote a valid price")
            r["quote_id"] !in listOf("", "0", q?.quote_id?.toString()) -> fail("Quote ${r["quote_id"]} is not yours for this order")
            else -> {
                val revised = q != null
                if (q == null) {
                    q = Quote().apply { quote_id = nextId(data.quotes.map { it.quote_id.toString() }); order_id = o.orderid; partner_id = pid }
                    data.quotes.add(q)
                }
                q.price = price; q.remarks = r["remarks"]; q.modified = now()
                ok("Your quote of ${money(price)} for order ${o.orderid} has been ${if (revised) "revised" else "submitted"}", "quote_id" to q.quote_id)
            }
        }
    }

    private fun orderDetails(r: Req, p: Partner): Any {
        val o = myOrder(r["order_id"], p) ?: return fail("Order ${r["order_id"]} is not assigned to you")
        if (r["product_id"] != "" && r["product_id"] != o.product_id) return fail("Order ${o.orderid} is not for product ${r["product_id"]}")
        return ok("", "product_name" to productOf(o).name, "order_steps" to stepsOf(o))
    }

    private fun updateOrderStage(r: Req, p: Partner): Any {
        val o = myOrder(r["order_id"], p) ?: return fail("Order ${r["order_id"]} is not assigned to you")
        val steps = productOf(o).steps.sortedBy { it.stage_no.toIntOrNull() ?: 0 }
        val i = steps.indexOfFirst { it.id == r["stage_id"] }
        return when {
            i < 0 || (r["product_id"] != "" && r["product_id"] != o.product_id) -> fail("Stage ${r["stage_id"]} is not a stage of order ${o.orderid}")
            o.status != "assigned" -> fail("Order ${o.orderid} is already completed")
            i != o.stages_done -> fail("Stage ${steps[i].stage_name} is not the current stage of order ${o.orderid}")
            r["stage_no"] != "" && r["stage_no"] != steps[i].stage_no -> fail("Stage number ${r["stage_no"]} does not match stage ${steps[i].stage_name}")
            r["status_id"] != "" && r["status_id"] != statusId(o, steps[i]) -> fail("status_id ${r["status_id"]} does not match stage ${steps[i].stage_name}")
            else -> {
                o.stages_done++
                if (o.stages_done >= steps.size) o.status = "Completed"
                ok("Stage ${steps[i].stage_name} done" + if (o.status == "Completed") "; order ${o.orderid} completed" else "",
                    "product_name" to productOf(o).name, "order_steps" to stepsOf(o))
            }
        }
    }

    private fun orderComments(r: Req, p: Partner): Any {
        val o = myOrder(r["order_id"], p) ?: return fail("Order ${r["order_id"]} is not assigned to you")
        val list = data.comments.filter { it.comment_order_id == o.orderid }.sortedByDescending { it.comment_id.toIntOrNull() ?: 0 }
        return ok(if (list.isEmpty()) "No comments yet" else "", "comments" to list.map { commentReply(it, r.base) })
    }

    private fun saveComment(r: Req, p: Partner): Any {
        val o = myOrder(r["orderid"], p) ?: return fail("Order ${r["orderid"]} is not assigned to you")
        if (r["comments"].isBlank()) return fail("Please enter your message")
        if (r["workstatus"] != "" && data.work_status.none { it.asJsonObject["work_action"]?.asString == r["workstatus"] })
            return fail("Unknown work status ${r["workstatus"]}")
        val c = Comment()
        c.comment_id = nextId(data.comments.map { it.comment_id }).toString()
        r.files.filterKeys { it.startsWith("images") }.toSortedMap(compareBy { it.filter(Char::isDigit).toIntOrNull() ?: 0 })
            .values.forEachIndexed { i, f -> c.files.add(saveFile("c${c.comment_id}-$i", f)) }
        c.comments = r["comments"]; c.comment_order_id = o.orderid; c.comment_ticket_id = o.ticket_no; c.comment_date = now()
        c.comment_show_to_client = r["show_to_client"].ifEmpty { "0" }; c.comment_email_to_client = r["email_to_client"].ifEmpty { "0" }
        c.comment_file = c.files.joinToString(","); c.comment_admin = p.userdata.id; c.admin_name = p.userdata.admin_name
        c.comment_work_status = r["workstatus"]; c.reference = r["reference"]; c.select_type = r["selecttype"]
        data.comments.add(c)
        return ok("Comment added to order ${o.orderid}", "comments" to listOf(commentReply(c, r.base)))
    }

    private fun clickToCall(r: Req, p: Partner): Any {
        val client = data.clients.find { it.user_id == r["user_id"] } ?: return fail("Unknown client ${r["user_id"]}")
        val linked = data.orders.any { it.link_user == client.user_id && it.assigned_partner_id == p.userdata.partner_id && it.status == "assigned" }
        return when {
            !linked -> fail("${client.name} has no order assigned to you")
            !client.callable -> fail("${client.name} is not reachable right now")
            else -> ok("Connecting you to ${client.name}; you will get a call on ${p.userdata.phone_no} shortly")
        }
    }

    private fun inbox(r: Req, p: Partner): Any {
        val key = r["searchKey"].trim()
        val page = (r["pageNo"].toIntOrNull() ?: 1).coerceAtLeast(1)
        val size = data.inbox_page_size.coerceAtLeast(1)
        val mine = data.mails.filter { it.partner_id == p.userdata.partner_id }
            .filter { m -> key == "" || listOf(m.subject, m.sender_name, m.fromname, m.date, m.body).any { it.contains(key, true) } }
            .sortedWith(compareByDescending<Mail> { it.date }.thenByDescending { it.id.toIntOrNull() ?: 0 })
        val rows = mine.drop((page - 1) * size).take(size).map { m ->
            linkedMapOf("sender_name" to m.sender_name, "subject" to m.subject, "seen" to m.seen, "date" to m.date,
                "message_id" to m.message_id, "has_attachment" to m.has_attachment, "fromname" to m.fromname, "id" to m.id)
        }
        return ok(if (mine.isEmpty()) "No mails found" else "${mine.size} mails", "inbox" to rows)
    }

    /** Replies with HTML, as WebViewActivity shows the body as it is; the mail becomes seen. */
    private fun readEmail(r: Req, p: Partner): Any {
        val m = data.mails.find { it.id == r["email_id"] && it.partner_id == p.userdata.partner_id }
            ?: return page("Mail not found", "<p>There is no mail ${esc(r["email_id"])} in your inbox.</p>")
        m.seen = "1"
        return page(m.subject, "<p><b>${esc(m.sender_name)}</b> &lt;${esc(m.fromname)}&gt; &middot; ${esc(m.date)}</p><hr>${m.body}")
    }

    @Suppress("UNUSED_PARAMETER")
    private fun payments(r: Req, p: Partner): Any {
        val pid = p.userdata.partner_id
        val rows = data.orders.filter { it.assigned_partner_id == pid && (it.status == "assigned" || it.status == "Completed") }
            .sortedByDescending { it.order_date }.map { o ->
                val q = quoteOf(o.orderid, pid)
                linkedMapOf("order_date" to o.order_date, "orderid" to o.orderid, "pname" to productOf(o).name,
                    "order_working_status" to o.status, "quote_price" to (q?.let { money(it.price) } ?: ""),
                    "assigned_price" to money(o.assigned_price), "quote_status" to if (q != null) "accepted" else "assigned",
                    "is_paid" to o.is_paid)
            }
        return ok(if (rows.isEmpty()) "No payments yet" else "", "payments" to rows)
    }

    private fun editProfile(r: Req, p: Partner): Any {
        val u = withFields(p.userdata, r, PROFILE_FIELDS)
        profileProblem(u.full_name, u.email, u.phone_no, u.state_id, p)?.let { return fail(it) }
        // The admin_* fields name the person who logs in; they follow the profile when they mirrored it.
        val was = p.userdata
        if (was.admin_email.equals(was.email, true)) u.admin_email = u.email
        if (was.admin_name == was.full_name) u.admin_name = u.full_name
        if (was.admin_contact == was.phone_no) u.admin_contact = u.phone_no
        u.modified = now()
        p.userdata = u
        return ok("Profile updated", "userdata" to u)
    }

    private fun editBankDetails(r: Req, p: Partner): Any {
        val old = p.bankDetails
        if (r["bank_detail_id"] != "" && r["bank_detail_id"] != old?.id) return fail("Bank details ${r["bank_detail_id"]} are not yours")
        val b = withFields(old ?: BankDetails(), r, BANK_FIELDS)
        val missing = BANK_FIELDS.filter { gson.toJsonTree(b).asJsonObject[it].asString == "" }
        if (missing.isNotEmpty()) return fail("Please enter ${missing.joinToString(", ") { it.replace('_', ' ') }}")
        b.id = old?.id ?: nextId(data.partners.mapNotNull { it.bankDetails?.id }).toString()
        b.partner_id = p.userdata.partner_id
        p.bankDetails = b
        return ok(if (old == null) "Bank details saved" else "Bank details updated", "bankDetails" to bankReply(p, r.base))
    }

    private fun upload(r: Req, p: Partner): Any {
        val pid = p.userdata.partner_id
        val slot = data.document_slots.find { it.document_id == r["document_required_id"] }
            ?: return fail("Unknown document ${r["document_required_id"]}")
        val file = r.files["attachment"] ?: return fail("Please attach a file")
        val existing = data.attachments.find { it.partner_id == pid && it.document_id == slot.document_id }
        if (r["attachment_id"] != "" && r["attachment_id"] != existing?.attachment_id)
            return fail("Attachment ${r["attachment_id"]} is not your ${slot.document}")
        val a = existing ?: Attachment().apply {
            attachment_id = nextId(data.attachments.map { it.attachment_id }).toString(); partner_id = pid; document_id = slot.document_id
        }.also { data.attachments.add(it) }
        if (a.file != "") File(filesDir, a.file).delete()
        a.file = saveFile("a${a.attachment_id}", file)
        return ok("${slot.document} uploaded", "attachment_id" to a.attachment_id, "attachment" to r.base + "files/" + a.file)
    }

    private fun addFcmId(r: Req, p: Partner): Any {
        if (r["token"] == "") return fail("token is missing")
        val same = p.fcm_token == r["token"]
        p.fcm_token = r["token"]
        if (r["deviceid"] != "") p.device_id = r["deviceid"]
        return ok(if (same) "Token already registered" else "Token updated")
    }

    // ---- helpers ----

    private fun ok(message: String, vararg fields: Pair<String, Any?>): Map<String, Any?> =
        linkedMapOf<String, Any?>("responseCode" to 1, "message" to message).apply { putAll(fields) }

    private fun fail(message: String): Map<String, Any?> = linkedMapOf("responseCode" to 0, "message" to message)

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    private fun nextId(ids: List<String>) = (ids.mapNotNull { it.toIntOrNull() }.maxOrNull() ?: 0) + 1

    private fun money(d: Double) = if (d % 1.0 == 0.0) d.toLong().toString() else d.toString()

    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun page(title: String, body: String) =
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${esc(title)}</title></head><body><h2>${esc(title)}</h2>$body</body></html>"

    private fun quoteOf(orderId: String, pid: String) = data.quotes.find { it.order_id == orderId && it.partner_id == pid }

    private fun productOf(o: Order) = data.products.find { it.id == o.product_id } ?: Product()

    private fun clientOf(o: Order) = data.clients.find { it.user_id == o.link_user } ?: Client()

    /** An order assigned to this partner (in progress or completed). */
    private fun myOrder(id: String, p: Partner) = data.orders.find {
        it.orderid == id && it.assigned_partner_id == p.userdata.partner_id && (it.status == "assigned" || it.status == "Completed")
    }

    private fun statusId(o: Order, s: Step) = "${o.orderid}-${s.id}"

    /** The product's steps for this order: 1 done, 0 current, -1 pending. */
    private fun stepsOf(o: Order): JsonArray {
        val out = JsonArray()
        productOf(o).steps.sortedBy { it.stage_no.toIntOrNull() ?: 0 }.forEachIndexed { i, s ->
            out.add(gson.toJsonTree(s).asJsonObject.apply {
                addProperty("product_id", o.product_id)
                addProperty("status", if (i < o.stages_done) "1" else if (i == o.stages_done) "0" else "-1")
                addProperty("status_id", statusId(o, s))
            })
        }
        return out
    }

    private fun commentReply(c: Comment, base: String): JsonObject = gson.toJsonTree(c).asJsonObject.apply {
        add("files", gson.toJsonTree(c.files.map { base + "files/" + it }))
    }

    /** The partner's bank details (empty ones with id "" if never saved) with every document slot. */
    private fun bankReply(p: Partner, base: String): JsonObject {
        val tree = gson.toJsonTree(p.bankDetails ?: BankDetails().apply { partner_id = p.userdata.partner_id }).asJsonObject
        tree.add("attachments", gson.toJsonTree(data.document_slots.map { s ->
            val a = data.attachments.find { it.partner_id == p.userdata.partner_id && it.document_id == s.document_id }
            linkedMapOf("document" to s.document, "attachment_id" to (a?.attachment_id ?: ""), "document_id" to s.document_id,
                "file_name" to (a?.let { base + "files/" + it.file } ?: ""))
        }))
        return tree
    }

    private fun profileProblem(name: String, email: String, phone: String, state: String, self: Partner?): String? = when {
        name.isBlank() -> "Please enter your name"
        !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email) -> "Please enter a valid email"
        data.partners.any { it !== self && (it.userdata.email.equals(email, true) || it.userdata.admin_email.equals(email, true)) } ->
            "The email $email is already registered"
        phone.filter(Char::isDigit).length < 10 -> "Please enter a valid phone number"
        data.states.none { it.asJsonObject["state_code"]?.asString == state } -> "Please select a valid state"
        else -> null
    }

    /** A copy of [obj] with the listed fields that the request carries set to their (trimmed) values. */
    private inline fun <reified T> withFields(obj: T, r: Req, keys: List<String>): T {
        val tree = gson.toJsonTree(obj).asJsonObject
        keys.filter { it in r.params }.forEach { tree.addProperty(it, r[it].trim()) }
        return gson.fromJson(tree, T::class.java)
    }

    private fun saveFile(prefix: String, f: Upload): String {
        val name = prefix + "-" + f.filename.substringAfterLast('/').substringAfterLast('\\').replace(Regex("[^A-Za-z0-9._-]"), "_")
        File(filesDir, name).writeBytes(f.bytes)
        return name
    }
}
