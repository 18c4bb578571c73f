/*
 * Contact name, number, search key, id and image URI, as a ContactsListItems entry.
 */
package co.quadano.sdk.utils

data class ContactDetails(
    val contactName: String,
    val number: String,
    val searchKey: String,
    val contactId: String,
    val imgURI: String,
    override val itemType: Int
) : ContactsListItems
