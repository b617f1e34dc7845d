package com.brarirex.platform

import androidx.compose.ui.graphics.ImageBitmap

/** The program's store of photos; a photo is known by the file name the store gives it. */
interface Photos {
    /** Lets the user choose a picture, keeps a copy and returns its name; null when none was chosen. */
    fun pick(): String?

    /** The stored photo [file], or null when it cannot be read. */
    fun load(file: String): ImageBitmap?

    fun delete(file: String)
}
