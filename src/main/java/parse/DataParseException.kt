/*
 * The error that parsing throws when server data is missing or unusable, carrying a readable
 * message.
 */
package parse

class DataParseException(message: String) : Exception(message)
