/*
 * Wraps an outcome as a status plus nullable data and message, built through the companion
 * factories so that only SUCCESS carries data and only ERROR carries a message.
 */
package co.quadano.sdk.utils

data class Result<out T>(val status: Status, val data: T?, val message: String?) {

    enum class Status {
        SUCCESS,
        ERROR,
        SESSION_EXPIRE,
        SHOW_LOADING,
        DISMISS_LOADING
    }

    companion object {

        fun <T> success(data: T): Result<T> {
            return Result(Status.SUCCESS, data, null)
        }

        fun <T> error(message: String): Result<T> {
            return Result(Status.ERROR, null, message)
        }

        fun <T> sessionExpired(): Result<T> {
            return Result(Status.SESSION_EXPIRE, null, null)
        }

        fun <T> showLoading(): Result<T> {
            return Result(Status.SHOW_LOADING, null, null)
        }

        fun <T> dismissLoading(): Result<T> {
            return Result(Status.DISMISS_LOADING, null, null)
        }
    }

    /**
     * Takes Result<*> so one listener can receive results of any data type, including the loading
     * signals that carry neither data nor message.
     */
    interface CallBack {
        fun callBack(result: Result<*>)
    }
}
