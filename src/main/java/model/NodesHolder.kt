/*
 * Holds the observable node list shared between a loader and the screen.
 */
package model

import androidx.lifecycle.MutableLiveData

class NodesHolder {
    val nodes = MutableLiveData<List<TranslateNode>>()
}
