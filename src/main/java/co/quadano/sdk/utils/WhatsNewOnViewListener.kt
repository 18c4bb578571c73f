/*
 * Click callback that receives a list position and a WhatsNewEvent.
 */
package co.quadano.sdk.utils

import co.quadano.sdk.pojo.WhatsNewEvent

interface WhatsNewOnViewListener {
    fun onClickToViewDiscription(position: Int, whatsNewEvent : WhatsNewEvent)
}
