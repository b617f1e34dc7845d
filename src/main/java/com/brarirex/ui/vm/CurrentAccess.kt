package com.brarirex.ui.vm

/** Shared holder for the active access level. */
object CurrentAccess {
    /**
     * Volatile makes a write from one thread visible to readers on others; it starts at NONE.
     */
    @Volatile
    var value: Access = Access.NONE
}
