package com.brarirex.ui.vm

import com.brarirex.data.repo.Repo
import com.brarirex.work.DeliveryForecast

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * جریانِ زندهٔ پیش‌بینیِ تحویلِ کارگاه: با هر تغییرِ سفارش‌ها،
 * سپردن‌ها یا تیکِ ساعتِ [now] دوباره حساب می‌شود.
 */
fun forecastFlow(
    repo: Repo,
    now: Flow<Long> = clockTicks(),
): Flow<DeliveryForecast.Result> =
    combine(
        repo.observeAllOrders(),
        repo.observeAllAssignments(),
        now,
    ) { orders, assignments, nowMs ->
        DeliveryForecast.of(orders, assignments, nowMs)
    }
