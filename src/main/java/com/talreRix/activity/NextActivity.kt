/*
 * onCreate adds a fragment only on a first creation, choosing it through screenFor, and closes the
 * activity when the value matches no screen. onActivityResult forwards every result to whatever
 * fragment currently sits in frame_next.
 */
package com.talreRix.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.talreRix.R
import com.talreRix.appdata.Keys
import com.talreRix.appdata.structure.BaseActivity
import com.talreRix.fragments.ExpertProfileFragment
import com.talreRix.fragments.ScheduleFragment
import com.talreRix.fragments.booking.BookingDetailFragment
import com.talreRix.fragments.homepage.groupSessions.SessionDetailFragment
import com.talreRix.fragments.packages.AllPackagesFragment
import com.talreRix.fragments.packages.PackageDoneFragment
import com.talreRix.fragments.packages.SchedulePackagesFragment

/**
 * Hosts one screen in frame_next, picked by the "profileScreenOpen" extra (Keys.SCREEN_TYPES);
 * the intent's extras become that fragment's arguments.
 */
class NextActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.screens_activity_next)
        // On re-creation the fragment manager restores the screen itself.
        if (savedInstanceState != null) return
        // A missing extra reads as 0, which matches no screen, so the activity finishes.
        val fragment = screenFor(intent.getIntExtra("profileScreenOpen", 0))
        if (fragment == null) {
            finish()
            return
        }
        // With no extras the fragment still gets an empty Bundle rather than null arguments.
        fragment.arguments = intent.extras ?: Bundle()
        // add is enough here because the container is empty on a first creation; re-creations
        // returned earlier.
        addFragmentToActivity(supportFragmentManager, fragment, R.id.frame_next)
    }

    private fun screenFor(type: Int): Fragment? = when (type) {
        Keys.SCREEN_TYPES.BOOKING_DETAIL -> BookingDetailFragment()
        Keys.SCREEN_TYPES.SESSION_DETAIL -> SessionDetailFragment()
        Keys.SCREEN_TYPES.SCHEDULE_PACKAGES -> SchedulePackagesFragment()
        Keys.SCREEN_TYPES.all_PACKAGES -> AllPackagesFragment()
        Keys.SCREEN_TYPES.PACKAGES_DONE -> PackageDoneFragment()
        Keys.SCREEN_TYPES.EXPERT_PROFILE -> ExpertProfileFragment()
        Keys.SCREEN_TYPES.SCHEDULE -> ScheduleFragment()
        else -> null
    }

    /** The screens start other activities from this activity, so their results are handed on. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // super keeps the framework's own routing, and the explicit call below also reaches
        // screens that started activities through this activity.
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.findFragmentById(R.id.frame_next)
            ?.onActivityResult(requestCode, resultCode, data)
    }
}
