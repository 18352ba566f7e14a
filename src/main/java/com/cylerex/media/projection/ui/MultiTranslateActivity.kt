/*
 * Shows the translate screen on a transparent surface and ties the activity's lifetime to local
 * broadcasts. It registers for the exit action when created and finishes when that action arrives.
 * When destroyed, it unregisters and sends the finish action, so listeners learn the screen has
 * closed however it ended.
 */
package com.cylerex.media.projection.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.Surface
import androidx.compose.ui.graphics.Color
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import screen.TranslateScreen

class MultiTranslateActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LocalBroadcastManager
            .getInstance(applicationContext)
            .registerReceiver(overlayExitReceiver, IntentFilter("com.cylerex.overlay.BROADCAST_ACTION_FLOATING_EXIT_MULTI"))

        setContent {
            TranslateScreen {
                Surface(color = Color.Transparent) { TranslateContent(this) }
            }
        }
    }

    override fun onDestroy() {
        LocalBroadcastManager
            .getInstance(applicationContext)
            .unregisterReceiver(overlayExitReceiver)
        // The finish broadcast is sent after unregistering and on every destroy, whether the
        // activity closed because of an exit broadcast or for any other reason.
        LocalBroadcastManager
            .getInstance(applicationContext)
            .sendBroadcast(Intent().setAction("com.cylerex.overlay.BROADCAST_ACTION_FLOATING_FINISH_MULTI"))
        super.onDestroy()
        Log.e("Test_Sky", "onDestroy")
    }

    /**
     * Created at construction, so it exists before onCreate registers it; any action other than
     * the exit action is ignored.
     */
    private val overlayExitReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.cylerex.overlay.BROADCAST_ACTION_FLOATING_EXIT_MULTI" -> {
                    finish()
                }

            }
        }
    }
}
