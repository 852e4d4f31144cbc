/*
 * Top-level shortcut for Logger.log, which logs at debug level.
 */
package app.util

fun log(tag: String, msg: String) = Logger.log(tag, msg)
