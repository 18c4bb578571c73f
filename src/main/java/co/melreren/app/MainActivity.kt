package co.melreren.app

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import co.quadano.sdk.ui.ShareG

/**
 * The launcher: it shows the SDK's host fragment, which runs every screen of the app.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.main_container })
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction()
                .replace(R.id.main_container, ShareG.getInstance(0)).commit()
    }
}
