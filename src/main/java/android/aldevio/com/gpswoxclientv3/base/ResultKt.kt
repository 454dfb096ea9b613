@file:JvmName("ResultKt")

package android.aldevio.com.gpswoxclientv3.base

import retrofit2.Response

fun <T: Any> Response<T>.toResult(): Result<T> {
    if (isSuccessful) {
        // A successful response with a null body becomes a Failure instead of a Success.
        return body()?.let { body -> Result.success(body) } ?: Result.failure(Throwable("No response body"))
    }else {
        // The HTTP status code is not passed on, so errorCode stays at -1.
        return Result.failure(Throwable("Response Fail"))
    }
}
