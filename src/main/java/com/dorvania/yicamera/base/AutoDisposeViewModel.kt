/*
 * Lets AutoDispose scope Rx subscriptions to a ViewModel: the lifecycle is a BehaviorSubject that
 * starts at CREATED and receives CLEARED in onCleared, and the events function maps CREATED to
 * CLEARED as the ending event. Streams bound while the model is alive end when it is cleared, and
 * binding afterwards reaches the LifecycleEndedException branch.
 */
package com.dorvania.yicamera.base

import androidx.lifecycle.ViewModel
import com.uber.autodispose.lifecycle.CorrespondingEventsFunction
import com.uber.autodispose.lifecycle.LifecycleEndedException
import com.uber.autodispose.lifecycle.LifecycleScopeProvider
import com.uber.autodispose.lifecycle.LifecycleScopes
import io.reactivex.CompletableSource
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

open class AutoDisposeViewModel : ViewModel(), LifecycleScopeProvider<AutoDisposeViewModel.ViewModelEvent> {
    enum class ViewModelEvent {
        CREATED, CLEARED
    }

    private object ClearedEventMapper : CorrespondingEventsFunction<ViewModelEvent> {
        override fun apply(event: ViewModelEvent): ViewModelEvent {
            return when (event) {
                ViewModelEvent.CREATED -> ViewModelEvent.CLEARED
                else -> throw LifecycleEndedException("Cannot bind to ViewModel lifecycle after onCleared.")
            }
        }
    }

    /**
     * Starting with CREATED lets peekLifecycle report a state from construction on, before any
     * event is emitted.
     */
    private val lifecycleEvents: BehaviorSubject<ViewModelEvent> = BehaviorSubject.createDefault(ViewModelEvent.CREATED)

    override fun lifecycle(): Observable<ViewModelEvent> =
        lifecycleEvents.hide()

    override fun correspondingEvents(): CorrespondingEventsFunction<ViewModelEvent> =
        ENDING_LIFECYCLE

    override fun requestScope(): CompletableSource =
        LifecycleScopes.resolveScopeFromLifecycle(this)

    override fun onCleared() {
        // Emitting before super.onCleared ends the scoped subscriptions before the base class
        // clean-up runs.
        lifecycleEvents.onNext(ViewModelEvent.CLEARED)
        super.onCleared()
    }

    override fun peekLifecycle(): ViewModelEvent? =
        lifecycleEvents.value

    companion object {
        private val ENDING_LIFECYCLE: CorrespondingEventsFunction<ViewModelEvent> = ClearedEventMapper
    }
}
