/*
 * Sealed wrapper for Loading, Success or Failure states; toResult turns a Retrofit response into
 * Success or Failure, using errorCode -1 by default.
 */
package android.aldevio.com.gpswoxclientv3.base

import retrofit2.Response

sealed class Result<T> {

    data class Success<T>(val data: T) : Result<T>()

    data class Failure<T>(val message: Throwable, val errorCode: Int = -1) : Result<T>()

    class Loading<T> : Result<T>()

    companion object {
        fun <T> loading(): Result<T> {
            return Loading()
        }

        fun <T> success(data: T): Result<T> {
            return Success(data)
        }

        fun <T> failure(message: Throwable, errorCode: Int = -1): Result<T> {
            return Failure(message, errorCode)
        }
    }
}

fun <T: Any> Response<T>.toResult(): Result<T> {
    if (isSuccessful) {
        // A successful response with a null body still becomes a Failure with the message "No
        // response body".
        return body()?.let { body -> Result.success(body) } ?: Result.failure(Throwable("No response body"))
    }else {
        return Result.failure(Throwable("Response Fail"))
    }
}
