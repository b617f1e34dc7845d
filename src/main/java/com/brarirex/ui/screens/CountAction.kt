/*
 * Marks an item for counting by writing it into the given Compose state.
 */
package com.brarirex.ui.screens

import androidx.compose.runtime.MutableState

import com.brarirex.data.entities.FinishedStock

internal fun setCountTarget(countTarget: MutableState<FinishedStock?>, item: FinishedStock) { countTarget.value = item }
