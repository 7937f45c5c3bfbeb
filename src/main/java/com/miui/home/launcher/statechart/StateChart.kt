package com.miui.home.launcher.statechart

import java.util.ArrayDeque

/**
 * A flat state chart: one state is active at a time. An event first goes to the active state's
 * handlers; if none takes it, the first transition declared for the event's class from the active
 * state is checked, and an allowed one exits the active state and enters its target. Events sent
 * while another is being processed, for example from onEnter, are queued and run after it.
 */
class StateChart private constructor(
    private val name: String,
    private val context: Any,
    private val eventLogger: EventLogger?,
    private val initialState: State<*, *>,
    private val initialParam: () -> Any,
    private val states: List<State<*, *>>,
    private val transitions: List<TransitionEntry<*, *, *>>,
) {
    private val pendingEvents = ArrayDeque<Event>()
    private var dispatching = false
    private var currentState: State<*, *>? = null

    /** The active state, or null before run and after release. */
    val state: State<*, *>?
        get() = currentState

    init {
        states.forEach { it._stateChart = this }
    }

    /** Enters the initial state; does nothing if the chart already runs. */
    fun run() {
        if (currentState != null) return
        log("run, enter ${initialState.name}")
        process { enter(initialState, initialParam()) }
    }

    fun sendEvent(event: Event) {
        pendingEvents.add(event)
        if (!dispatching) process {}
    }

    /** Runs [first], then every queued event, with events sent meanwhile queued behind them. */
    private inline fun process(first: () -> Unit) {
        dispatching = true
        try {
            first()
            while (pendingEvents.isNotEmpty()) {
                dispatch(pendingEvents.poll()!!)
            }
        } finally {
            dispatching = false
        }
    }

    private fun dispatch(event: Event) {
        val active = currentState
        if (active == null) {
            log("drop $event: chart not running")
            return
        }
        if (active.handleEvent(event)) {
            log("$event handled by ${active.name}")
            return
        }
        for (anyEntry in transitions) {
            @Suppress("UNCHECKED_CAST")
            val entry = anyEntry as TransitionEntry<Event, Any, Any>
            @Suppress("UNCHECKED_CAST")
            val from = active as State<*, Any>
            if (entry.eventClass != event.javaClass || from !in entry.from) continue
            val result = entry.guard(event, from, context)
            when (result) {
                is Result.Allow -> {
                    log("transition ${entry.name}: ${active.name} -> ${entry.to.name} by $event")
                    active.exit(result.reason)
                    enter(entry.to, result.param as Any)
                }
                is Result.Disallow -> log("transition ${entry.name} disallowed for $event")
            }
            return
        }
        log("$event ignored in ${active.name}")
    }

    @Suppress("UNCHECKED_CAST")
    private fun enter(state: State<*, *>, param: Any) {
        currentState = state
        (state as State<Any, Any>).enter(param, context)
    }

    /** Exits the active state with [reason] and detaches every state from this chart. */
    fun release(reason: Reason) {
        pendingEvents.clear()
        currentState?.exit(reason)
        currentState = null
        states.forEach { it._stateChart = null }
        log("released")
    }

    /** The states, their handlers and the transitions as a PlantUML state diagram. */
    fun toUmlDiagram(): String {
        val builder = StringBuilder()
        builder.appendLine("@startuml")
        builder.appendLine("title $name")
        builder.appendLine("[*] --> ${initialState.name}")
        states.forEach { builder.append(it.toUmlNode()) }
        transitions.forEach {
            for (from in it.from) {
                builder.appendLine("${from.name} --> ${it.to.name} : ${it.name} (${it.eventClass.simpleName})")
            }
        }
        builder.appendLine("@enduml")
        return builder.toString()
    }

    private fun log(msg: String) {
        eventLogger?.logEvent("[$name] $msg")
    }

    class TransitionEntry<E : Event, P : Any, C : Any>(
        val name: String,
        val from: Set<State<*, C>>,
        val to: State<P, C>,
        val eventClass: Class<E>,
        val guard: (E, State<*, C>, C) -> Result<P>,
    )

    /** Names the chart; [context] then fixes the context type that the transitions are told. */
    class Builder(private val name: String) {
        fun <C : Any> context(factory: () -> C): ContextBuilder<C> = ContextBuilder(name, factory)
    }

    class ContextBuilder<C : Any>(private val name: String, private val contextFactory: () -> C) {
        private var eventLogger: EventLogger? = null
        private var initialState: State<*, C>? = null
        private var initialParam: (() -> Any)? = null
        private val states = LinkedHashSet<State<*, C>>()
        private val transitions = ArrayList<TransitionEntry<*, *, *>>()

        fun eventLogger(logger: EventLogger): ContextBuilder<C> = apply { eventLogger = logger }

        fun <P : Any> initialState(state: State<P, C>, param: () -> P): ContextBuilder<C> = apply {
            initialState = state
            initialParam = param
            states.add(state)
        }

        fun state(state: State<*, C>): ContextBuilder<C> = apply { states.add(state) }

        /**
         * Moves from any of [from] to [to] on an event of exactly [eventClass], when [guard],
         * told the event, the active state and the context, allows it.
         */
        fun <E : Event, P : Any> transition(
            name: String,
            from: Set<State<*, C>>,
            to: State<P, C>,
            eventClass: Class<E>,
            guard: (E, State<*, C>, C) -> Result<P>,
        ): ContextBuilder<C> = apply {
            transitions.add(TransitionEntry(name, from, to, eventClass, guard))
        }

        fun build(): StateChart {
            val initial = checkNotNull(initialState) { "state chart $name has no initial state" }
            return StateChart(
                name, contextFactory(), eventLogger, initial, initialParam!!,
                states.toList(), transitions.toList()
            )
        }
    }
}
