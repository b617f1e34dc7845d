/*
 * Wraps the experimental Kotlin Uuid API and opts in, so callers need not opt in themselves.
 */
package com.brarirex.util

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

@OptIn(ExperimentalUuidApi::class)
typealias UUID = Uuid

@OptIn(ExperimentalUuidApi::class)
fun randomUuid(): Uuid = Uuid.random()

/**
 * Throws IllegalArgumentException for malformed text.
 */
@OptIn(ExperimentalUuidApi::class)
fun uuidOf(text: String): Uuid = Uuid.parse(text)
