/*
 * Marks an item for editing by writing it into the given Compose state.
 */
package com.brarirex.ui.screens

import androidx.compose.runtime.MutableState

import com.brarirex.data.entities.FinishedStock

internal fun setEditTarget(editTarget: MutableState<FinishedStock?>, item: FinishedStock) { editTarget.value = item }
