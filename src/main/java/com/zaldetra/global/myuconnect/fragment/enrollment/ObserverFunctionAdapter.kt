/*
 * Wraps a one-argument function as a LiveData Observer that forwards each changed value to it;
 * equality and hash code come from the wrapped function, so two adapters around one function
 * compare equal.
 */
package com.zaldetra.global.myuconnect.fragment.enrollment

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionAdapter

class ObserverFunctionAdapter(private val function: Function1<Any?, Unit>) : Observer<Any?>, FunctionAdapter{

    /**
     * Matches any Observer that also exposes a function delegate, comparing by delegate rather
     * than identity.
     */
    override fun equals(other: Any?): Boolean =
            if (other is Observer<*> && other is FunctionAdapter) {
                this.functionDelegate == other.functionDelegate
            } else {
                false
            }

    override fun getFunctionDelegate(): Function<*> = function

    override fun hashCode(): Int = this.functionDelegate.hashCode()

    override fun onChanged(o: Any?) {
        function.invoke(o)
    }
}
