package app.util

fun log(tag: String, msg: String) = Logger2.log(tag, msg)
