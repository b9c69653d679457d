package com.zaldetra.global.myuconnect.connect.request.gson.base

/** A failed backend call: the error name the backend gave, and the underlying exception. */
class ApiException(val errorName: String?, val exception: Throwable?) : Exception(errorName, exception)
