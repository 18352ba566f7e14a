/*
 * Draws each screen node's translation, or its original text when the translation is null, as
 * white-backed text at the node's top-left screen position, fed by a loader whose LiveData is
 * observed under the activity's lifecycle.
 */
package com.cylerex.media.projection.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntOffset
import model.NodesHolder
import model.TranslateNode

@Composable
fun TranslateContent(activity: MultiTranslateActivity) {
    // The observer is attached before load() runs, so anything the loader posts replaces the
    // initial empty list.
    val nodes by produceState(emptyList<TranslateNode>()) {
        val nodesHolder = NodesHolder()
        nodesHolder.nodes.observe(activity) { value = it }
        NodesLoader(activity, nodesHolder).load()
    }
    Box {
        nodes.forEach {
            Text(it.translation ?: it.text.orEmpty(), Modifier.offset { IntOffset(it.rect.left, it.rect.top) }.background(Color.White))
        }
    }
}
