package com.brarirex.ui.components

/** What to do with a document: send it to the printer, or save it as a PDF or an image. */
enum class SheetAction { PRINT, PDF, IMAGE }
