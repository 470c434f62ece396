/*
 * Shows a screen for inviting others to install the app. It records a screen event, builds the
 * share text from the stored config, and sends that text through the system share chooser when the
 * share button is pressed.
 */
package com.talreRix.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import com.talreRix.R
import com.talreRix.Utility.Utils
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.structure.BaseActivity

class TellFriendActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)

        Utils.firebaseEvent(this, "2", "TellAFriendScreen", "Tell a friend side menu")

        // The share text is the configured message, a newline, then the configured link, read once
        // when the screen is created.
        val shareAppLink = Dependencies.getConfig(this).getShareAppText() + "\n" + Dependencies.getConfig(this).getShareAppLink()

        findViewById<TextView>(R.id.backTV).setOnClickListener({
            onBackPressed()
        })

        findViewById<Button>(R.id.shareBT).setOnClickListener({
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareAppLink)
            sendIntent.type = "text/plain"
            startActivity(Intent.createChooser(sendIntent, null))

        })
        // Appends a space and a fixed name to whatever text the layout gives the invite label.
        findViewById<TextView>(R.id.invitefrndTV).setText(findViewById<TextView>(R.id.invitefrndTV).text.toString() + " " + "Acme")
    }
}
