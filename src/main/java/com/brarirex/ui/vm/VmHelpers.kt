package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarirex.data.repo.RequestRefused
import com.brarirex.licence.LicenceRefused
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Runs a Repo write in the view model's scope; [message] then holds [done] or, when refused, the reason. */
internal fun ViewModel.launchWrite(message: MutableStateFlow<String?>, done: String? = null, block: suspend () -> Unit) {
    viewModelScope.launch {
        message.value = try {
            block(); done
        } catch (e: RequestRefused) {
            e.reason
        } catch (e: LicenceRefused) {
            e.message
        }
    }
}

/** This flow as the view model's state, alive while watched and 5 s after. */
internal fun <T> Flow<T>.stateFor(vm: ViewModel, initial: T): StateFlow<T> =
    stateIn(vm.viewModelScope, SharingStarted.WhileSubscribed(5_000), initial)
