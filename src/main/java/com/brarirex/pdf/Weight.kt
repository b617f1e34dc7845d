/*
 * Font weight used both for measuring text and for drawing it.
 */
package com.brarirex.pdf

enum class Weight { Regular, Bold }
