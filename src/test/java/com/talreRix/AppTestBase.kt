package com.talreRix

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.hippo.HippoConfig
import com.hippocall.HippoCallConfig
import com.talreRix.appdata.Dependencies
import com.talreRix.models.AppConfig.AppConfig
import com.talreRix.models.CustomerDetail.CustomerData
import com.talreRix.models.CustomerDetail.CustomerModel
import com.talreRix.stubserver.MarketServer
import io.paperdb.Paper
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Each test gets the app with a fresh marketplace server replacement (the seed) on a free port. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var server: MarketServer
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = MarketServer.launch(0)
        Paper.init(app); Paper.book().destroy() // Paper's books are static: no test sees another's data
        HippoConfig.getInstance().apply { chats.clear(); calls.clear(); payments.clear() }
        HippoCallConfig.getInstance().calls.clear()
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the main looper, and the clock, until [done] holds (network answers arrive on other threads). */
    fun waitUntil(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /**
     * Waits until the server has had [n] calls in all, none is still in flight (OkHttp names its
     * thread after the call it runs) and the app has handled the answers.
     */
    fun waitForCalls(n: Int) {
        waitUntil("$n server calls") {
            server.requests.size >= n && Thread.getAllStackTraces().keys.none { it.name.startsWith("OkHttp http") }
        }
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
    }

    fun calls(name: String) = server.requests.filter { it["_call"] == name }

    /** Saves the seed user's login as PasswordFragment does after a right password. */
    fun loginAs(personId: String, token: String) {
        val data = Gson().fromJson("""{"person_id":"$personId","session_token":"$token","is_admin":0}""", CustomerData::class.java)
        Dependencies.saveCustomerInfo(app, CustomerModel().apply { this.data = data })
    }

    fun config(change: AppConfig.() -> Unit) {
        val config = Dependencies.getConfig(app).apply(change)
        Paper.init(app); Paper.book().write(Dependencies.KEY_CONFIG, config)
    }

    fun <T : Activity> start(cls: Class<T>, extras: Bundle = Bundle()): ActivityController<T> =
        Robolectric.buildActivity(cls, Intent(app, cls).putExtras(extras)).setup()

    fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, Any>): T = start(cls, bundle(*extras)).get()

    fun bundle(vararg extras: Pair<String, Any>) = Bundle().apply {
        extras.forEach { (k, v) -> when (v) { is Int -> putInt(k, v); is Boolean -> putBoolean(k, v); else -> putString(k, v.toString()) } }
    }

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()
    fun Activity.shown(id: Int): Boolean = findViewById<View>(id).visibility == View.VISIBLE
    fun Activity.click(id: Int) { findViewById<View>(id).performClick(); shadowOf(Looper.getMainLooper()).idle() }
    fun Activity.nextStarted(): Intent? = shadowOf(this).nextStartedActivityForResult?.intent ?: shadowOf(this).nextStartedActivity
    fun FragmentActivity.fragmentIn(id: Int) = supportFragmentManager.findFragmentById(id)

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** The texts shown under [view], in order (snackbars and dialogs included when given their root). */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun snackbar(activity: Activity): String? =
        activity.findViewById<TextView?>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
}
