package com.brarirex.ui.screens

import com.brarirex.data.entities.Order

/**
 * Default content type function for LazyColumn items.
 */
private object DefaultContentType : Function1<Order, Any?> {
    /**
     * Null for every order places all cards in one shared content type.
     */
    override fun invoke(p1: Order): Any? = null
}
