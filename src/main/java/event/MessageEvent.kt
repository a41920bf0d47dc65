package event

/**
 * An app-wide event on EventBus; posted when the signed-in account changes.
 */
class MessageEvent(val message: String)
