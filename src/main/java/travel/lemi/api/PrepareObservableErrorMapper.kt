package travel.lemi.api

import android.util.Log
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import retrofit2.HttpException

object PrepareObservableErrorMapper: Function<Throwable, ObservableSource<*>>{
	override fun apply(throwable: Throwable): ObservableSource<*> {
		// Always re-emits as an error: WeirdError passes through unchanged, and every other
		// throwable becomes an ApiException.
		return Observable.error<Any>(
				when (throwable) {
					is WeirdError -> throwable

					else -> {
						Log.e("message", "" + throwable.message)
						Log.e("message", "" + throwable)
						if (throwable is HttpException) {
							// The range is inclusive, so statuses 400 through 500 give
							// SERVER_ERROR and any other HTTP status gives UNAUTHORIZED.
							if (throwable.code() in 400..500) {
								ApiException(ApiException.Reason.SERVER_ERROR)
							} else {
								ApiException(ApiException.Reason.UNAUTHORIZED)
							}
						} else {
							// Any failure that is not an HttpException lands here.
							ApiException(ApiException.Reason.NETWORK_ERROR)
						}
					}
				}
				)
	}
}
