/*
 * Adapts a Kotlin function into a LiveData Observer, passing every onChanged value straight to
 * that function.
 */
package co.quadano.sdk.ui.fragments

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class MoreSettingsObserver(
    private val function: Function1<Any?, Unit?>
) : Observer<Any?>, FunctionAdapter {
    /**
     * Equality follows the wrapped function, so two adapters around one function count as the same
     * observer; hashCode below agrees.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter
                && getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }

    override fun onChanged(value: Any?) {
        function(value)
    }
}
