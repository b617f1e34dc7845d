package com.brarirex.lan

/** Why the hub is off. */
enum class HubOff { WAITING, NOT_MAIN, NO_CODE, NEW_NETWORK, OTHER_NETWORK, NO_NETWORK, PORT_BUSY, NO_LEDGER, STOPPED, MOVED, DUPLICATE_HUB }
