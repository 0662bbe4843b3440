package syrotix.partner.UserEvents

/**
 * Posted on the default EventBus when a document row's Attach is tapped; position is that row's
 * index in the attachment list.
 */
class AttachDocumentEvent(val position: Int)
