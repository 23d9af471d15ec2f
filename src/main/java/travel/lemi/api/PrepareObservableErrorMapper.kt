/*
 * RxJava error mapper that turns any throwable into an error Observable. A WeirdError is passed on
 * unchanged. Any other error becomes an ApiException whose reason depends on the HTTP status, or
 * on there being none.
 */
package travel.lemi.api

import android.util.Log
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import retrofit2.HttpException

object PrepareObservableErrorMapper: Function<Throwable, ObservableSource<*>>{
	override fun apply(throwable: Throwable): ObservableSource<*> {
		return Observable.error<Any>(
				when (throwable) {
					is WeirdError -> throwable

					else -> {
						// Logs both the message and the full throwable before wrapping, since the
						// ApiException keeps only a reason.
						Log.e("message", "" + throwable.message)
						Log.e("message", "" + throwable)
						if (throwable is HttpException) {
							// Statuses 401 and 403 give UNAUTHORIZED and any other
							// HTTP status gives SERVER_ERROR.
							if (throwable.code() == 401 || throwable.code() == 403) {
								ApiException(ApiException.Reason.UNAUTHORIZED)
							} else {
								ApiException(ApiException.Reason.SERVER_ERROR)
							}
						} else {
							// Any throwable that is not an HttpException lands here, whatever its
							// actual cause.
							ApiException(ApiException.Reason.NETWORK_ERROR)
						}
					}
				}
				)
	}
}
