/*
 * Models the launcher's window layout as a sealed set of states used by LauncherSoscStateMachine.
 * Each concrete state answers an SoscEvent by asking the machine for a transition
 * AnimationStrategy, from its own LauncherWindowState to the one that
 * LauncherWindowState.fromEvent derives from the event. Initial instead has the machine initialise
 * itself, then delegates to whatever state the machine reports as current.
 */
package com.miui.home.launcher.sosc

import com.miui.home.launcher.sosc.anim.AnimationStrategy
import com.miui.home.launcher.sosc.config.LauncherWindowState
import com.miui.launcher.sosc.module.SoscEvent

sealed class State {
    /**
     * Returns the animation for moving from this state to the one the event describes; the state
     * objects never change the machine's state themselves.
     */
    abstract fun transitionTo(stateMachine: LauncherSoscStateMachine, soscEvent: SoscEvent): AnimationStrategy


    object FullScreen : State() {
        override fun transitionTo(
            stateMachine: LauncherSoscStateMachine,
            soscEvent: SoscEvent,
        ): AnimationStrategy {
            // For example, FullScreen receiving an event whose state maps to SPLIT_LEFT asks for
            // the strategy from FULLSCREEN to SPLIT_LEFT.
            return stateMachine.getTransitionStrategy(
                soscEvent,
                convertMachineStateToLauncherState(this),
                LauncherWindowState.fromEvent(soscEvent.state)
            )
        }
    }

    object SplitLeft : State() {
        override fun transitionTo(
            stateMachine: LauncherSoscStateMachine,
            soscEvent: SoscEvent,
        ): AnimationStrategy {
            return stateMachine.getTransitionStrategy(
                soscEvent,
                convertMachineStateToLauncherState(this),
                LauncherWindowState.fromEvent(soscEvent.state)
            )
        }

    }

    object SplitRight : State() {
        override fun transitionTo(
            stateMachine: LauncherSoscStateMachine,
            soscEvent: SoscEvent,
        ): AnimationStrategy {
            return stateMachine.getTransitionStrategy(
                soscEvent,
                convertMachineStateToLauncherState(this),
                LauncherWindowState.fromEvent(soscEvent.state)
            )
        }

    }

    object SplitFull : State() {
        override fun transitionTo(
            stateMachine: LauncherSoscStateMachine,
            soscEvent: SoscEvent,
        ): AnimationStrategy {
            return stateMachine.getTransitionStrategy(
                soscEvent,
                convertMachineStateToLauncherState(this),
                LauncherWindowState.fromEvent(soscEvent.state)
            )
        }

    }

    object FreeForm : State() {
        override fun transitionTo(
            stateMachine: LauncherSoscStateMachine,
            soscEvent: SoscEvent,
        ): AnimationStrategy {
            return stateMachine.getTransitionStrategy(
                soscEvent,
                convertMachineStateToLauncherState(this),
                LauncherWindowState.fromEvent(soscEvent.state)
            )
        }

    }

    object Initial : State() {
        override fun transitionTo(
            stateMachine: LauncherSoscStateMachine,
            soscEvent: SoscEvent,
        ): AnimationStrategy {
            // initialState must leave the machine on a concrete state. If getCurrentLauncherState
            // still returned Initial, this call would recurse without end.
            stateMachine.initialState()
            return stateMachine.getCurrentLauncherState()
                .transitionTo(stateMachine, soscEvent)
        }

    }


    companion object{
        fun convertMachineStateToLauncherState(machineState: State): LauncherWindowState {
            return when (machineState) {
                FullScreen -> LauncherWindowState.FULLSCREEN
                SplitLeft -> LauncherWindowState.SPLIT_LEFT
                SplitRight -> LauncherWindowState.SPLIT_RIGHT
                SplitFull -> LauncherWindowState.SPLIT_FULL
                FreeForm -> LauncherWindowState.FREEFORM
                else -> LauncherWindowState.FULLSCREEN
            }
        }
    }

}
