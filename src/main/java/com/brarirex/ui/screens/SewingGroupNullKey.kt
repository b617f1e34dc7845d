/*
 * Key function that returns null for every sewn group it receives.
 */
package com.brarirex.ui.screens

import com.brarirex.ui.vm.SewnGroup

private object SewingGroupNullKey : (SewnGroup) -> Nothing? {
    override fun invoke(item: SewnGroup): Nothing? = null
}
