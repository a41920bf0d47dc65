package cn.melrenia.qjm.common

/**
 * Fills each {name} of the text with its value.
 */
fun String.formatByNameValue(vararg values: Pair<String, Any?>): String =
    values.fold(this) { text, (name, value) -> text.replace("{$name}", value.toString()) }
