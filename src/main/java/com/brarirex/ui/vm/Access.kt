package com.brarirex.ui.vm

/** What a login may do: the owner may do everything, anyone else what their features allow. */
data class Access(val owner: Boolean, val features: Set<Feature>) {
    /** Only the owner manages; no feature grant stands in for it. */
    val isManager: Boolean get() = owner

    fun has(feature: Feature): Boolean = owner || feature in features

    companion object {
        val NONE = Access(owner = false, features = emptySet())
        val OWNER = Access(owner = true, features = Feature.entries.toSet())
    }
}
