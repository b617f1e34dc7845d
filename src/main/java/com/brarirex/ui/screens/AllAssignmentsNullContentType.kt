/*
 * Content-type function that returns null for every sewing assignment it is given.
 */
package com.brarirex.ui.screens

import com.brarirex.data.entities.SewingAssignment

private object AllAssignmentsNullContentType : (SewingAssignment) -> Nothing? {
    override fun invoke(item: SewingAssignment): Nothing? = null
}
