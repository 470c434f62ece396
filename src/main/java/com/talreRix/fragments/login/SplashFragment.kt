package com.talreRix.fragments.login

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talreRix.R
import com.talreRix.appdata.structure.BaseFragment

/**
 * First screen of LoginSignUpActivity: after a short pause it hands on to the login step that
 * LoginSignUpActivity.goTOLogin picks, with this fragment's arguments.
 */
class SplashFragment : BaseFragment() {
    private val handler = Handler(Looper.getMainLooper())
    private val goToLogin = Runnable {
        (activity as? LoginSignUpActivity)?.goTOLogin(arguments ?: Bundle())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.screens_splash, container, false)

    // Counted while the screen is in front only, so the hand-over never runs on a stopped activity.
    override fun onResume() {
        super.onResume()
        handler.postDelayed(goToLogin, SPLASH_MS)
    }

    override fun onPause() {
        handler.removeCallbacks(goToLogin)
        super.onPause()
    }

    companion object {
        const val SPLASH_MS = 1500L
    }
}
