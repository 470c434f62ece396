package com.talreRix.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talreRix.R
import com.talreRix.appdata.structure.BaseFragment

/**
 * A plain screen that shows only its title. The given code opens these fragments but holds none
 * of their content, so none is made up here.
 */
abstract class ShellFragment(private val titleRes: Int) : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.screens_shell, container, false)
        view.findViewById<TextView>(R.id.screensTitleTV).setText(titleRes)
        return view
    }
}
