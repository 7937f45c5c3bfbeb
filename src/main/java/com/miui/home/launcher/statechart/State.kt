/*
 * Base state that keeps its context while entered and dispatches events to public @HandleEvent
 * methods found by reflection. enter stores the context before calling onEnter, and exit clears it
 * after onExit, so context holds only between the two. sendEvent forwards events to the owning
 * chart and is refused while the state is exiting.
 */
package com.miui.home.launcher.statechart

import java.lang.reflect.Method
import java.lang.reflect.Modifier

open class State<Param : Any, Context : Any>(internal val name: String) {
    @Volatile
    private var _context: Context? = null
    internal var _stateChart: StateChart? = null

    // Public methods annotated with @HandleEvent taking a single Event and returning boolean or void
    @Suppress("UNCHECKED_CAST")
    private val eventHandlers: Map<Class<Event>, Method> by lazy {
        // declaredMethods covers only the concrete class, not its superclasses. When two handlers
        // take the same event type, the later one in the list wins.
        this::class.java.declaredMethods
            .filter {
                it.getDeclaredAnnotation(HandleEvent::class.java) != null &&
                        Modifier.isPublic(it.modifiers) &&
                        it.parameterCount == 1 &&
                        Event::class.java.isAssignableFrom(it.parameterTypes.first()) &&
                        (it.returnType == Boolean::class.javaPrimitiveType || it.returnType == Void.TYPE)
            }
            .associateBy {
                it.parameterTypes.first() as Class<Event>
            }
    }


    protected open fun onEnter(param: Param) {}
    protected open fun onExit(reason: Reason) {}

    internal open fun enter(param: Param, context: Context) {
        _context = context
        onEnter(param)
    }

    private var exiting = false

    internal open fun exit(reason: Reason) {
        // While onExit runs, this flag makes sendEvent throw. The context is cleared only after
        // onExit, so onExit can still read it.
        exiting = true
        onExit(reason)
        _context = null
        exiting = false
    }

    internal open fun handleEvent(event: Event): Boolean = try {
        // Handlers are looked up by the event's exact class, so a handler declared for a supertype
        // never matches. A void handler counts as handled (true), and a missing handler gives
        // false.
        eventHandlers[event::class.java]?.let { (it.invoke(this, event) as? Boolean) ?: true } ?: false
    } catch (e: Exception) {
        // Rethrowing the cause lets the handler's own exception surface instead of the reflection
        // wrapper.
        throw (e.cause ?: e)
    }

    open fun sendEvent(event: Event) {
        check(!exiting) { "can't send event[$event] when state exiting!" }
        val chart = _stateChart
        chart?.sendEvent(event)
    }

    @Suppress("UNCHECKED_CAST")
    val context: Context get() = _context as Context

    override fun toString(): String = name

    internal open fun toUmlNode(): String {
        // Writes one "name : method" line per handler; the event type is not included.
        val builder = StringBuilder()
        eventHandlers.forEach { (event, method) ->
            builder.appendLine(
                "$name : ${method.name}"
            )
        }
        return builder.toString()
    }
}
