/*
 * Orders tailor loads largest in-hand count first, by comparing b's count against a's.
 */
package com.brarirex.data

import com.brarirex.work.DeliveryForecast

import java.util.Comparator

class MostInHandFirst : Comparator<DeliveryForecast.TailorLoad> {
    override fun compare(a: DeliveryForecast.TailorLoad, b: DeliveryForecast.TailorLoad): Int = compareValues(b.inHand, a.inHand)
}
