/*
 * Holds a name, header and optional code from JSON; code1 reads the code with null replaced by an
 * empty string.
 */
package co.quadano.sdk.pojo

import com.google.gson.annotations.SerializedName

class LteDataObj(@SerializedName("name") val name: String, @SerializedName("header") val header: String, @SerializedName("code") val code: String?) {
  val code1: String
  get() {
    return code ?: ""
  }
}
