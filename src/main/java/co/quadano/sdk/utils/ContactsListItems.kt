package co.quadano.sdk.utils

interface ContactsListItems {
    /**
     * Lets one list mix rows and headers, telling them apart by this value.
     */
    val itemType: Int

    companion object {
        /**
         * The item types of a contacts list entry.
         */
        val TYPE_ITEM = 0
        /**
         * Must differ from TYPE_ITEM, or headers and rows become indistinguishable.
         */
        val TYPE_HEADER = 1
    }
}
