package scheduling

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** Runs [block] after [initialDelayMs], then every [periodMs], until the scope or the job is cancelled. */
fun CoroutineScope.launchRepeat(initialDelayMs: Long, periodMs: Long, block: suspend () -> Unit): Job = launch {
    delay(initialDelayMs)
    while (isActive) {
        block()
        delay(periodMs)
    }
}
