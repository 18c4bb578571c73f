/*
 * Enables the Done button only when the watched text is exactly "true"; every other value, empty
 * included, disables it, and only afterTextChanged acts.
 */
package co.quadano.sdk.ui.fragments

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button

class MyDataPlansFragmentFilterWatcher(private val btnDone: Button) : TextWatcher {

    override fun afterTextChanged(s: Editable) {
        // Case matters: "True" leaves the button disabled.
        if(s.toString().isEmpty()){
            btnDone.isEnabled = false
        }else if(s.toString() == "true"){
            btnDone.isEnabled = true
        }else{
            btnDone.isEnabled = false
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

}
