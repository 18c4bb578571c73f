package co.quadano.sdk.utils

import java.io.File

/**
 * Told when an attachment is removed from a support request.
 */
interface AttachmentDeleteListener {
    /**
     * position is the attachment's place in the list; file may be null.
     */
    fun onDeleteAttachment(position: Int, file: File?)
}
