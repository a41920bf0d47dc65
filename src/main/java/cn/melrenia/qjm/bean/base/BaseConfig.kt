package cn.melrenia.qjm.bean.base

/**
 * Base of the configs read from the server: equal when of the same class; subclasses compare
 * their fields.
 */
open class BaseConfig {
    override fun equals(other: Any?): Boolean = other != null && other.javaClass == javaClass

    override fun hashCode(): Int = javaClass.hashCode()
}
