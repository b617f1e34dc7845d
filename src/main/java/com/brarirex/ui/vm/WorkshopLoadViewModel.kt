package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.brarirex.data.repo.Repo
import com.brarirex.util.nowMillis
import com.brarirex.work.DeliveryForecast
import com.brarirex.work.WorkshopLoad

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * نمای [WorkshopLoad] و پیش‌بینیِ تحویلِ کارگاه.
 * سفارش‌ها و سپردن‌ها را می‌خواند و خودِ عدد را
 * همان [WorkshopLoad.of] می‌سازد.
 */
class WorkshopLoadViewModel(repo: Repo) : ViewModel() {

    /** با هر تغییرِ سفارش‌ها یا سپردن‌ها تازه می‌شود. */
    val ui: StateFlow<WorkshopLoad.Result> = combine(
        repo.observeAllOrders(),
        repo.observeAllAssignments(),
    ) { orders, assignments ->
        WorkshopLoad.of(orders, assignments, nowMillis())
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000L),
        WorkshopLoad.of(emptyList(), emptyList(), nowMillis()),
    )

    /** همان [forecastFlow] با ساعتِ پیش‌فرض. */
    val forecast: StateFlow<DeliveryForecast.Result> =
        forecastFlow(repo).stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000L),
            DeliveryForecast.of(emptyList(), emptyList(), nowMillis()),
        )
}
