package com.talreRix.launch

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.talreRix.appdata.Dependencies
import com.talreRix.models.CustomerDetail.CustomerData
import com.talreRix.models.CustomerDetail.CustomerModel
import com.talreRix.stubserver.MarketServer
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app's start under Robolectric, its host here (build-tools/start-app.sh runs it): starts the
 * marketplace server replacement on this machine, opens the activity named by -Dlaunch.activity
 * (the launcher by default) with the extras of -Dlaunch.extras ("key=text,key:int=1,key:bool=true"),
 * logged in as the seed user -Dlaunch.login (an email) if given,
 * lets the app run for -Dlaunch.seconds and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        val server = MarketServer.launch(0)
        // -Dlaunch.login=EMAIL: the seed user is saved as logged in, as the password step does.
        server.list("users").map { it.asJsonObject }.find { it["email"].asString == System.getProperty("launch.login") }?.let {
            val customer = CustomerModel().apply { data = Gson().fromJson(it, CustomerData::class.java) }
            Dependencies.saveCustomerInfo(RuntimeEnvironment.getApplication(), customer)
        }
        val name = System.getProperty("launch.activity", "").ifEmpty { "fragments.login.LoginSignUpActivity" }
        val cls = Class.forName(if (name.startsWith("com.")) name else "com.talreRix.$name")
        val intent = Intent(RuntimeEnvironment.getApplication(), cls)
        System.getProperty("launch.extras", "").split(",").filter { it.contains("=") }.forEach {
            val (key, value) = it.split("=", limit = 2)
            when {
                key.endsWith(":int") -> intent.putExtra(key.removeSuffix(":int"), value.toInt())
                key.endsWith(":bool") -> intent.putExtra(key.removeSuffix(":bool"), value.toBoolean())
                else -> intent.putExtra(key, value)
            }
        }
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(cls as Class<Activity>, intent).setup().get()
        val end = System.currentTimeMillis() + 1000L * System.getProperty("launch.seconds", "4").toInt()
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        println("== screen of ${activity.javaClass.simpleName} ==")
        print(activity.window.decorView)
        shadowOf(activity).nextStartedActivity?.let { println("== started next: ${it.component?.className} ${it.extras}") }
    }

    private fun print(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text.toString().replace("\n", " / "))
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i))
    }
}
