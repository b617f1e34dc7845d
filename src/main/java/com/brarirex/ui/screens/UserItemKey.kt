package com.brarirex.ui.screens

import com.brarirex.ui.vm.AppUser

// Maps a list index to the key of the user at that position.
private class UserItemKey(
    private val key: (AppUser) -> Any,
    private val items: List<AppUser>
) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException from the list read.
     */
    override fun invoke(index: Int) = key(items[index])
}
