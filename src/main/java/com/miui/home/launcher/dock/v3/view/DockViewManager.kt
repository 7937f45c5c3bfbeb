/*
 * Moves the dock view's alpha, scale and translation through transactions. A caller builds one
 * with makeTransaction, which starts from the current target state, edits it and calls execute.
 * executeTransaction records it as the new state, queues it, sometimes split into two steps by
 * smoothTransaction, and notifies listeners. It then posts one animation-frame callback that tells
 * DockAnimationRunner to play the queue, which the runner shares with this manager. pushState and
 * popState keep a stack of saved recordable states keyed by tag objects, so callers can restore an
 * earlier state.
 */
package com.miui.home.launcher.dock.v3.view

import android.util.Log
import android.view.View
import com.miui.home.launcher.dock.v3.ListenerDispatcher
import java.util.LinkedList
import java.util.concurrent.LinkedBlockingQueue

/**
 * dockMaxTranslationY is called each time smoothing runs, so it can follow layout changes; a
 * result of 0 turns off every rule in smoothTransaction that depends on it.
 */
class DockViewManager(
    initialState: DockState,
    private val dockMaxTranslationY: () -> Float,
    internal val dockView: View,
    private val dockWindowManager: DockWindowManager
) {

    companion object {
        private const val TAG = "Dock_ViewManager"
    }

    @Volatile
    private var transacting = false

    private val listeners: ListenerDispatcher<TransactionListener> = ListenerDispatcher()

    /**
     * Target of the last executed transaction, which may still be animating, not necessarily what
     * the view shows now.
     */
    private var state: DockState = initialState
    /**
     * Changes only when a recordable transaction executes; this is the value pushState saves.
     */
    private var recordableState: DockState = initialState

    /**
     * Each entry pairs a tag with the recordableState captured when that tag was pushed; tags are
     * matched by identity.
     */
    private val stateStack = LinkedList<Pair<TransactionTag, DockState>>()

    /**
     * Also handed to animationRunner, which takes transactions from it, so clearing it here drops
     * steps the runner has not yet started.
     */
    private val pendingTransactions = LinkedBlockingQueue<Transaction>()

    private val animationRunner = DockAnimationRunner(dockView, dockWindowManager, pendingTransactions)

    /**
     * Applies initialState straight to the view with no animation, so view and state agree from
     * the start.
     */
    init {
        // 设置指定的initialState
        with(dockView) {
            alpha = initialState.alpha
            scaleX = initialState.scale
            scaleY = initialState.scale
            translationX = initialState.translationX
            translationY = initialState.translationY
        }
    }

    /**
     * Drops queued work, releases the runner and resets the view to identity values; state,
     * recordableState and the stack are left unchanged.
     */
    @Synchronized
    fun release() {
        pendingTransactions.clear()
        animationRunner.release()
        // reset to default values
        with(dockView) {
            alpha = 1f
            scaleX = 1f
            scaleY = 1f
            translationX = 0f
            translationY = 0f
        }
    }

    fun state(): DockState = state

    fun addListener(listener: TransactionListener) {
        listeners.add(listener)
    }

    @Synchronized
    fun pushState(): TransactionTag {
        val tag = TransactionTag()
        stateStack.offerLast(tag to recordableState)
        Log.d(TAG, "pushState{$tag}: stack: $stateStack")
        return tag
    }

    /**
     * Throws IllegalStateException if the tag is not on the stack. Only the top entry returns its
     * state; any other entry returns null. Example: with [A:s0, B:s1, C:s2], popping A removes B's
     * entry and A's slot becomes B:s0, giving [B:s0, C:s2]. B then restores s0, the state from
     * before A was pushed.
     */
    fun popState(tag: TransactionTag): DockState? {
        synchronized(this) {
            val lastIndex = stateStack.indexOfLast { it.first === tag }
            check(lastIndex != -1) { "state not found" }

            // True only when the tag is the top entry.
            if (lastIndex >= stateStack.size - 1) {
                val previous = stateStack.pollLast()!!.second
                Log.d(TAG, "popState{$tag}: $lastIndex stack: $stateStack")
                return previous
            } else {
                // 如果当前状态非栈顶状态，则由下一个状态的tag接管当前保存的状态
                stateStack[lastIndex] = stateStack.removeAt(lastIndex + 1).first to stateStack[lastIndex].second
                Log.d(TAG, "popState{$tag}: noTop $lastIndex stack: $stateStack")
            }

            return null
        }
    }

    /**
     * Only translation, alpha, scale and dockLayer come from state; flags start false and tag
     * null. Nothing runs until the caller invokes execute().
     */
    fun makeTransaction(transform: Transaction.() -> Unit): Transaction {
        val transaction = TransactionImpl()
        transaction.copyFrom(state)
        transaction.transform()
        return transaction
    }

    fun isAnimationRunning(): Boolean {
        return animationRunner.runningTransaction != null
    }

    /**
     * Drops queued steps and moves state to what the runner is playing or last played, so the next
     * makeTransaction starts from there rather than from a target that was thrown away.
     */
    @Synchronized
    fun clearTransactions() {
        pendingTransactions.clear()
        state = (animationRunner.runningTransaction ?: animationRunner.lastTransaction ?: state) as DockState
    }

    @Synchronized
    private fun executeTransaction(transaction: TransactionImpl) {
        // Uses TransactionImpl.equals when state is one, so a transaction that differs only in
        // animated, cancelPendings, skipSmooth or tag is ignored.
        if (state != transaction) {
            state = transaction
            if (transaction.recordable) recordableState = transaction
            val hashcode = transaction.hashCode()
            Log.d(TAG, "executeTransaction $transaction, transaction.hashCode = $hashcode")
            // Clears earlier steps first; smoothing is tried only when the transaction is animated
            // and skipSmooth is not set.
            if (transaction.cancelPendings) {
                pendingTransactions.clear()
                if (transaction.animated && !transaction.skipSmooth) {
                    pendingTransactions.addAll(smoothTransaction(transaction))
                } else {
                    pendingTransactions.offer(transaction)
                }
            } else {
                pendingTransactions.offer(transaction)
            }
            listeners.dispatch { onExecuteTransaction(transaction) }

            if (!transacting) {
                transacting = true
                // Runs on the next animation frame. Only the head of the queue is checked, so the
                // running animation is cancelled only if the first queued step asks for it.
                dockView.postOnAnimation {
                    transacting = false
                    Log.d(TAG, "pendingTransactions.firstOrNull = ${pendingTransactions.firstOrNull()}, hashcode = ${pendingTransactions.firstOrNull()?.hashCode()}")
                    if (pendingTransactions.firstOrNull()?.cancelPendings == true) {
                        Log.d(
                            TAG,
                            "cancel runningTransaction[${animationRunner.runningTransaction?.hashCode()}]"
                        )
                        animationRunner.cancel()
                    }
                    animationRunner.triggerAnimations()
                }
            }
        } else {
            Log.d(TAG, "same transaction, ignore")
        }
    }

    /**
     * Compares against the view's live values, which may be mid-animation, not against state.
     * Either returns two steps that run in order, or the original alone, sometimes with animation
     * turned off.
     */
    private fun smoothTransaction(transaction: TransactionImpl): List<Transaction> {
        val needTranslationX = dockView.translationX != transaction.translationX
        val needTranslationY = dockView.translationY != transaction.translationY
        // maxTranslationY需要获取实时的值
        val maxTranslationY = dockMaxTranslationY()

        Log.d(
            TAG, "smoothTransaction: needTranslationX = $needTranslationX, needTranslationY = $needTranslationY, " +
                    "maxTranslationY = $maxTranslationY, dockView.translationY = ${dockView.translationY}"
        )

        if (needTranslationX && needTranslationY) {
            // Case 1: the dock sits at or past maxTranslationY. Example: max 200, view Y 200,
            // target x 50, Y 0. The dock first jumps to x 50 while staying at Y 200, cancelling
            // earlier work, then animates up to Y 0. The second step has cancelPendings off so it
            // does not cancel the first.
            if (maxTranslationY != 0f && dockView.translationY >= maxTranslationY) {
                // 当前yTransition处在maxTranslationY及以下

                // 先在当前的translationY处移动x轴
                val xTransaction = transaction.copy(
                    translationY = dockView.translationY,
                    dockLayer = DockLayer.Current,
                    animated = false,
                    recordable = false,
                    cancelPendings = true
                )
                // 再移动到目标
                transaction.cancelPendings = false
                Log.d(
                    TAG,
                    "divide type 1: xTransaction = [${xTransaction.hashCode()}] $xTransaction, transaction = [${transaction.hashCode()}] $transaction"
                )
                return listOf(xTransaction, transaction)
            }
            // Case 2: the target is below the top (Y > 0). The first step keeps the current X and
            // scale and inherits animated and cancelPendings from the original, so only Y
            // animates. The target then follows, with no animation if it ends at or past
            // maxTranslationY.
            if (transaction.translationY > 0f) {
                // 当前正在往底下走
                // 先保持当前的translationX和scale移动y轴
                val xTransaction = transaction.copy(
                    translationX = dockView.translationX,
                    scale = dockView.scaleX,
                    dockLayer = DockLayer.Current
                )
                transaction.cancelPendings = false
                if (maxTranslationY != 0f && transaction.translationY >= maxTranslationY) {
                    // 如果目标位置处在maxTranslationY及以下，则关闭动画
                    transaction.animated = false
                }
                Log.d(
                    TAG,
                    "divide type 2: yTransaction = [${xTransaction.hashCode()}] $xTransaction, transaction = [${transaction.hashCode()}] $transaction"
                )
                return listOf(xTransaction, transaction)
            }
            // 当前至少是往上走的
            val runningTransaction = animationRunner.runningTransaction
            // Case 3: moving up while the running step is at or past maxTranslationY. X jumps at
            // the running step's Y without cancelling it, then the original plays.
            if (runningTransaction != null && maxTranslationY != 0f && runningTransaction.translationY >= maxTranslationY) {
                // 正在执行的transaction的yTransition处在maxTranslationY及以下
                val xTransaction = transaction.copy(
                    translationY = runningTransaction.translationY,
                    dockLayer = DockLayer.Current,
                    animated = false,
                    cancelPendings = false
                )
                transaction.cancelPendings = false
                Log.d(
                    TAG,
                    "divide type 3: xTransaction = [${xTransaction.hashCode()}] $xTransaction, transaction = [${transaction.hashCode()}] $transaction"
                )
                return listOf(xTransaction, transaction)
            }
        } else if (needTranslationX && maxTranslationY != 0f && dockView.translationY >= maxTranslationY) {
            // 只需移动x轴且Dock处在maxTranslationY及以下时，无需动画
            transaction.animated = false
            Log.d(TAG, "change animated to false")
        }

        Log.d(TAG, "no need to divide transaction: [${transaction.hashCode()}] $transaction")

        return listOf(transaction)
    }

    /**
     * Inner class, so execute() reaches this manager; it is both a DockState and a Transaction,
     * which lets executeTransaction store it directly as state.
     */
    inner class TransactionImpl(
        // Dock的位移。
        override var translationX: Float = 0f,
        override var translationY: Float = 0f,
        // Dock的透明度。
        override var alpha: Float = 1f,
        // Dock的尺寸。
        override var scale: Float = 1F,
        // 目标配置位置
        override var dockLayer: DockLayer = DockLayer.BelowLauncher(),
        // 临时记录一个tag
        override var tag: Any? = null,
        // 是否需要动画
        override var animated: Boolean = false,
        // 是否可以存储当前配置
        override var recordable: Boolean = false,
        // 是否取消掉之前的所有配置
        override var cancelPendings: Boolean = false,
        // 是否不执行小动画
        override var skipSmooth: Boolean = false
    ) : DockState(), Transaction {
        /**
         * Copies only the five visual fields; flags and tag keep their current values.
         */
        fun copyFrom(state: DockState) {
            translationX = state.translationX
            translationY = state.translationY
            alpha = state.alpha
            scale = state.scale
            dockLayer = state.dockLayer
        }

        /**
         * Returns a new independent instance; any argument left out keeps this transaction's
         * value.
         */
        fun copy(
            translationX: Float = this.translationX,
            translationY: Float = this.translationY,
            alpha: Float = this.alpha,
            scale: Float = this.scale,
            dockLayer: DockLayer = this.dockLayer,
            tag: Any? = this.tag,
            animated: Boolean = this.animated,
            recordable: Boolean = this.recordable,
            cancelPendings: Boolean = this.cancelPendings,
            skipSmooth: Boolean = this.skipSmooth
        ): TransactionImpl {
            return TransactionImpl(
                translationX = translationX,
                translationY = translationY,
                alpha = alpha,
                scale = scale,
                dockLayer = dockLayer,
                tag = tag,
                animated = animated,
                recordable = recordable,
                cancelPendings = cancelPendings,
                skipSmooth = skipSmooth
            )
        }

        override fun execute() = executeTransaction(this)

        /**
         * Only translation, alpha, scale, recordable and dockLayer count, and only against another
         * TransactionImpl, which is what lets executeTransaction skip repeats.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as TransactionImpl

            if (translationX != other.translationX) return false
            if (translationY != other.translationY) return false
            if (alpha != other.alpha) return false
            if (scale != other.scale) return false
            if (recordable != other.recordable) return false
            if (dockLayer != other.dockLayer) return false

            return true
        }

        /**
         * Uses the same fields as equals, so the hash codes shown in logs are identical for
         * transactions that compare equal.
         */
        override fun hashCode(): Int {
            var result = translationX.hashCode()
            result = 31 * result + translationY.hashCode()
            result = 31 * result + alpha.hashCode()
            result = 31 * result + scale.hashCode()
            result = 31 * result + recordable.hashCode()
            result = 31 * result + dockLayer.hashCode()
            return result
        }

        override fun toString(): String {
            return "Transaction(translationX=$translationX, translationY=$translationY, alpha=$alpha, scale=$scale, dockLayer=$dockLayer, animated=$animated, recordable=$recordable, cancelPendings=$cancelPendings, skipSmooth=$skipSmooth, tag=$tag)"
        }

    }
}
