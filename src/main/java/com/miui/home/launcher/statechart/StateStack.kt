package com.miui.home.launcher.statechart

/**
 * A stack of states sharing one context. Each state is entered by its own enter event, which is
 * also its entry parameter, and left by its exit event. Any event first goes to the entered states
 * from the top down until one handler takes it; then, if it is a state's enter or exit event, that
 * state is pushed or removed.
 */
class StateStack private constructor(
    private val name: String,
    private val context: Any,
    private val eventLogger: EventLogger?,
    private val entries: List<Entry>,
) {
    private val stack = ArrayList<State<*, *>>()

    fun sendEvent(event: Event) {
        for (i in stack.indices.reversed()) {
            val state = stack[i]
            if (state.handleEvent(event)) {
                log("$event handled by ${state.name}")
                break
            }
        }
        for (entry in entries) {
            if (entry.enterEvent == event.javaClass) {
                if (entry.state in stack) {
                    log("${entry.state.name} already entered, $event ignored")
                } else {
                    stack.add(entry.state)
                    log("push ${entry.state.name} by $event")
                    @Suppress("UNCHECKED_CAST")
                    (entry.state as State<Any, Any>).enter(event, context)
                }
            } else if (entry.exitEvent == event.javaClass && entry.state in stack) {
                stack.remove(entry.state)
                log("remove ${entry.state.name} by $event")
                entry.state.exit(Reason.default)
            }
        }
    }

    /** Exits every entered state from the top down with [reason]. */
    fun release(reason: Reason) {
        while (stack.isNotEmpty()) {
            stack.removeAt(stack.size - 1).exit(reason)
        }
        log("released")
    }

    private fun log(msg: String) {
        eventLogger?.logEvent("[$name] $msg")
    }

    private class Entry(
        val state: State<*, *>,
        val enterEvent: Class<out Event>,
        val exitEvent: Class<out Event>,
    )

    class Builder<C : Any>(private val name: String) {
        private var contextFactory: (() -> C)? = null
        private var eventLogger: EventLogger? = null
        private val entries = ArrayList<Entry>()

        fun context(factory: () -> C): Builder<C> = apply { contextFactory = factory }

        fun eventLogger(logger: EventLogger): Builder<C> = apply { eventLogger = logger }

        fun <E : Event> state(state: State<E, C>, enterEvent: Class<E>, exitEvent: Class<out Event>): Builder<C> =
            apply { entries.add(Entry(state, enterEvent, exitEvent)) }

        fun build(): StateStack {
            val factory = checkNotNull(contextFactory) { "state stack $name has no context" }
            return StateStack(name, factory(), eventLogger, entries.toList())
        }
    }
}
