package com.brarirex.lan

/** What came back from one request: the status code and the body. */
class HttpReply(val status: Int, val body: String)
