package com.talreRix.activity

import android.os.Bundle
import android.widget.TextView
import com.talreRix.R
import com.talreRix.appdata.structure.BaseActivity

/**
 * A plain screen that shows only its title. The given code opens these activities but holds none
 * of their content, so none is made up here.
 */
abstract class ShellActivity(private val titleRes: Int) : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.screens_shell)
        findViewById<TextView>(R.id.screensTitleTV).setText(titleRes)
    }
}
