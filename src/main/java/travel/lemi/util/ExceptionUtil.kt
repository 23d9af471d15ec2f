/*
 * Shows a short toast through App.context for any throwable. It uses the throwable's own message
 * when there is one, otherwise a string resource chosen by the ApiException reason, and otherwise
 * a generic text.
 */
package travel.lemi.util

import android.widget.Toast
import travel.lemi.App
import travel.lemi.R
import travel.lemi.api.ApiException

class ExceptionUtil {

    companion object {
        const val TAG : String = "ExceptionUtil"


        fun handleError(throwable : Throwable) {
            // A non-null message wins even for an ApiException, so the reason-based texts appear
            // only when the message is null.
            if(throwable.message != null) {
                Toast.makeText(
                    App.context,
                    throwable.message,
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                if(throwable is ApiException){
                    // The when is a statement, so any reason not listed below shows no toast.
                    when ((throwable).reason) {
                        ApiException.Reason.UNAUTHORIZED -> {
                            Toast.makeText(
                                App.context,
                                App.context?.getString(R.string.error_unauth),
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        ApiException.Reason.NETWORK_ERROR -> {
                            Toast.makeText(
                                App.context,
                                App.context?.getString(R.string.error_network),
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        ApiException.Reason.SERVER_ERROR -> {
                            Toast.makeText(
                                App.context,
                                App.context?.getString(R.string.error_server),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }else{
                    // Used only for a non-ApiException throwable with no message.
                    Toast.makeText(
                        App.context,
                        App.context?.getString(R.string.something_wrong),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }
}
