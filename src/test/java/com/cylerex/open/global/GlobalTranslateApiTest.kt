/*
 * Robolectric tests of the GlobalTranslateApi singleton: start refusals in order, the service
 * collecting and translating nodes, the activity rendering them, and exit by local broadcast.
 * Callback codes land in codes, and the singleton is destroyed before each start and after each
 * test so no state leaks between cases.
 */
package com.cylerex.open.global

import android.content.*
import android.graphics.Rect
import android.provider.Settings.Secure
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.*
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cylerex.media.projection.ui.MultiTranslateActivity
import com.cylerex.overlay.service.AccessService
import model.TranslateNode
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class GlobalTranslateApiTest {
    private val api = GlobalTranslateApi.instance
    private val context = RuntimeEnvironment.getApplication()
    private val codes = mutableListOf<Int>()

    @After
    fun tearDown() = api.destroy()

    // Destroys first, because a second init keeps the earlier values.
    private fun start(key: String = "key", secret: String = "secret") {
        api.destroy()
        api.init(key, secret) { code, _ -> codes += code }
        api.startGlobalTranslate(context)
    }

    private fun screen(intent: Intent?) = Robolectric.buildActivity(MultiTranslateActivity::class.java, intent).setup()

    // Runs pending and delayed UI tasks so loaded nodes reach the composition, then returns the
    // first text of every unmerged semantics node under the Compose root.
    private fun shownTexts(screen: MultiTranslateActivity): List<String> {
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
        val root = (screen.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0)
        return (root as RootForTest).semanticsOwner.getAllSemanticsNodes(false)
            .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.first()?.text }
    }

    @Test
    fun initKeepsItsValuesUntilDestroyAndStartRefusesInOrder() {
        api.startGlobalTranslate(context)
        assertNull(api.isAccessibilityEnabled(context))
        start("", "")
        // This init is ignored: the next start reports through the first callback with the empty
        // key, giving the second -102.
        api.init("key", "secret", null)
        api.startGlobalTranslate(context)
        assertTrue(api.isInit())
        start(secret = "")
        start()
        ShadowSettings.setCanDrawOverlays(true)
        start()
        // An empty key gives -102 twice, and an empty secret gives -103. Full credentials give
        // -100 without overlay permission and -101 without the accessibility service.
        assertEquals(listOf(-102, -102, -103, -100, -101), codes)
        assertNull(shadowOf(context).nextStartedService)
        assertEquals(false, api.isAccessibilityEnabled(context))
        api.destroy()
        assertFalse(api.isInit())
    }

    @Test
    fun startGlobalTranslateShowsTheTranslations() {
        val root = AccessibilityNodeInfo()
        // The children have tops 0, 1 and 2; the blank middle one is skipped, leaving tops 0 and
        // 2.
        listOf("Hello", " ", "World").forEachIndexed { i, text ->
            shadowOf(root).addChild(AccessibilityNodeInfo().apply { this.text = text; setBoundsInScreen(Rect(0, i, 9, 9)) })
        }
        ShadowSettings.setCanDrawOverlays(true)
        // Another component comes first, so the match must look past the colon.
        Secure.putString(context.contentResolver, Secure.ENABLED_ACCESSIBILITY_SERVICES,
            "other/.Service:" + ComponentName(context, AccessService::class.java).flattenToString())
        start()
        assertEquals(true, api.isAccessibilityEnabled(context))
        // This service intent is reused for both runs; it must carry the nodes-start action.
        val intent = shadowOf(context).nextStartedService
        // The second run is without init.
        for ((status, texts) in listOf(1 to listOf("HELLO", "WORLD"), 0 to listOf("Hello", "World"))) {
            val service = Robolectric.setupService(AccessService::class.java)
            shadowOf(service).setRootInActiveWindow(root)
            service.onStartCommand(intent, 0, 1)
            val started = shadowOf(context).nextStartedActivity
            assertEquals(MultiTranslateActivity::class.java.name, started.component?.className)
            val nodes = started.getParcelableArrayListExtra<TranslateNode>("nodes")!!.map { it.rect to it.status }
            assertEquals(listOf(Rect(0, 0, 9, 9) to status, Rect(0, 2, 9, 9) to status), nodes)
            assertEquals(texts, shownTexts(screen(started).get()))
            api.destroy()
        }
    }

    @Test
    fun theScreenWithoutNodesShowsNoneAndClosesOnExit() {
        val broadcasts = LocalBroadcastManager.getInstance(context)
        broadcasts.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                codes += 0
            }
        }, IntentFilter("com.cylerex.overlay.BROADCAST_ACTION_FLOATING_FINISH_MULTI"))
        val screen = screen(null)
        assertEquals(emptyList<String>(), shownTexts(screen.get()))
        broadcasts.sendBroadcastSync(Intent("com.cylerex.overlay.BROADCAST_ACTION_FLOATING_EXIT_MULTI"))
        assertTrue(screen.get().isFinishing)
        screen.destroy()
        ShadowLooper.idleMainLooper()
        // After destroy and a main-looper idle, the finish broadcast has arrived exactly once.
        assertEquals(listOf(0), codes)
    }
}
