package com.brarirex.lan

/**
 * Strings that already fit are returned as they are; "abcdef".cap(4) gives "abcd".
 */
fun String.cap(n: Int): String = if (length <= n) this else take(n)

@JvmName("capOf")
fun cap(s: String, n: Int): String = s.cap(n)

// Typed reads from parsed JSON objects: a missing key or a value of another type gives null
// (lists: an empty list, with entries of another type dropped). Numbers read as whole numbers
// only; an Int read outside the Int range gives null.

fun Map<String, *>.jStr(key: String): String? = this[key] as? String

fun Map<String, *>.jLong(key: String): Long? =
    (this[key] as? Number)?.takeIf { it !is Double && it !is Float }?.toLong()

fun Map<String, *>.jInt(key: String): Int? =
    jLong(key)?.takeIf { it in Int.MIN_VALUE..Int.MAX_VALUE }?.toInt()

fun Map<String, *>.jBool(key: String): Boolean? = this[key] as? Boolean

fun Map<String, *>.jObj(key: String): Map<String, Any?>? = LanJson.asObject(this[key])

fun Map<String, *>.jObjects(key: String): List<Map<String, Any?>> =
    (this[key] as? List<*>)?.mapNotNull { LanJson.asObject(it) } ?: emptyList()

fun Map<String, *>.jStrings(key: String): List<String> =
    (this[key] as? List<*>)?.filterIsInstance<String>() ?: emptyList()

@JvmName("jStrOf")
fun jStr(o: Map<String, *>, key: String): String? = o.jStr(key)

@JvmName("jLongOf")
fun jLong(o: Map<String, *>, key: String): Long? = o.jLong(key)

@JvmName("jIntOf")
fun jInt(o: Map<String, *>, key: String): Int? = o.jInt(key)

@JvmName("jBoolOf")
fun jBool(o: Map<String, *>, key: String): Boolean? = o.jBool(key)

@JvmName("jObjOf")
fun jObj(o: Map<String, *>, key: String): Map<String, Any?>? = o.jObj(key)

@JvmName("jObjectsOf")
fun jObjects(o: Map<String, *>, key: String): List<Map<String, Any?>> = o.jObjects(key)

@JvmName("jStringsOf")
fun jStrings(o: Map<String, *>, key: String): List<String> = o.jStrings(key)

fun jList(o: Map<String, *>, key: String): List<Any?>? = (o[key] as? List<*>)?.toList()
