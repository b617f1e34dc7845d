/*
 * Marks an item for selling by writing it into the given Compose state.
 */
package com.brarirex.ui.screens

import androidx.compose.runtime.MutableState

import com.brarirex.data.entities.FinishedStock

internal fun setSellTarget(sellTarget: MutableState<FinishedStock?>, item: FinishedStock) { sellTarget.value = item }
