/*
 * On a start command carrying the nodes-start action, walks the active window's node tree,
 * translates each non-blank text with the key and secret from GlobalTranslateApi, and opens
 * MultiTranslateActivity with the collected nodes as a parcelable list. Accessibility events and
 * interrupts are ignored.
 */
package com.cylerex.overlay.service

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.graphics.Rect
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.cylerex.media.projection.ui.MultiTranslateActivity
import com.cylerex.open.global.GlobalTranslateApi
import model.TranslateNode
import translate.Translator

class AccessService : AccessibilityService() {

    override fun onAccessibilityEvent(event: AccessibilityEvent?) = Unit

    override fun onInterrupt() = Unit

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == "com.cylerex.overlay.core.AccessService#ACTION_NODES_START") {
            val nodes = ArrayList<TranslateNode>()
            // With no active window root, the activity still opens with an empty list.
            rootInActiveWindow?.let { addNodes(it, nodes) }
            val screen = Intent(this, MultiTranslateActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(screen.putParcelableArrayListExtra("nodes", nodes))
        }
        return START_NOT_STICKY
    }

    /**
     * Depth-first, parent before children, so list order follows tree order; blank texts are
     * skipped.
     */
    private fun addNodes(node: AccessibilityNodeInfo, nodes: ArrayList<TranslateNode>) {
        val text = node.text?.toString()
        if (!text.isNullOrBlank()) {
            val api = GlobalTranslateApi.instance
            val translation = Translator.translate(api.getAppKey(), api.getAppSecret(), text)
            if (null == translation) api.callback(GlobalTranslateApi.ERROR_CODE_UNKNOWN, "Translation refused.")
            // A refused text is still kept, with null translation and status 0, where 1 marks a
            // translation.
            nodes += TranslateNode(text, translation, if (null == translation) 0 else 1, Rect().also(node::getBoundsInScreen))
        }
        for (i in 0 until node.childCount) node.getChild(i)?.let { addNodes(it, nodes) }
    }
}
