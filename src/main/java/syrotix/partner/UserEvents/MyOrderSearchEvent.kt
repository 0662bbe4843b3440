package syrotix.partner.UserEvents

/**
 * Posted on the default EventBus with the search box's text (empty when the search opens); the
 * order and payment list fragments filter their lists on message.
 */
class MyOrderSearchEvent(val message: String)
