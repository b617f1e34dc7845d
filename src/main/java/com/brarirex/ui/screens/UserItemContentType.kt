package com.brarirex.ui.screens

import com.brarirex.ui.vm.AppUser

// Maps a list index to the content type of the user at that position.
private class UserItemContentType(
    private val contentType: (AppUser) -> Any?,
    private val items: List<AppUser>
) : (Int) -> Any? {
    /**
     * May return null; an index outside items throws, as in UserItemKey.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
