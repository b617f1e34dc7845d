/*
 * Wraps a per-group key function so keys can be looked up by list index.
 */
package com.brarirex.ui.screens

import com.brarirex.ui.vm.SewnGroup

private class SewingGroupItemKey(
    private val key: (SewnGroup) -> Any,
    private val items: List<SewnGroup>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
