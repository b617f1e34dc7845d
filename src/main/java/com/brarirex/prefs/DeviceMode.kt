package com.brarirex.prefs

/** This computer's part in the workshop link: on its own, the hub (main), or a linked worker device. */
enum class DeviceMode { STANDALONE, MAIN, WORKER }
