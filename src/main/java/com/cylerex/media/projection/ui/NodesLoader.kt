/*
 * Reads the parcelable node list from the activity intent's "nodes" extra, logs each node's text,
 * translation, success flag (status 1) and rect, then posts the list to the holder; a missing
 * extra posts nothing.
 */
package com.cylerex.media.projection.ui

import android.util.Log
import model.NodesHolder
import model.TranslateNode

class NodesLoader(
    private val activity: MultiTranslateActivity,
    private val nodesHolder: NodesHolder,
) {
    fun load() {
        val nodes = activity.intent.getParcelableArrayListExtra<TranslateNode>("nodes")
        if (null == nodes) return

        nodes.forEach {
            Log.i(
                "Test_Sky", "onChangeItems:" +
                        "text:${it.text}, " +
                        "translation:${it.translation}, " +
                        "isSuccess:${it.status == 1}, " +
                        "rect:${it.rect}"
            )
        }
        nodesHolder.nodes.postValue(nodes)
    }
}
