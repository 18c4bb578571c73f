/*
 * Holds one app-wide counting idling resource, named GLOBAL, that Espresso tests can register and
 * wait on.
 */
package co.quadano.sdk

import androidx.test.espresso.idling.CountingIdlingResource

object EspressoIdlingResource {

    private const val RESOURCE = "GLOBAL"

    @JvmStatic
    val countingIdlingResource = CountingIdlingResource(RESOURCE)

}
