package base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** A screen's view model; [viewState] is true while it waits for the repository. */
open class BaseViewModel : ViewModel() {
    @JvmField
    val viewState = MutableLiveData(false)
}
