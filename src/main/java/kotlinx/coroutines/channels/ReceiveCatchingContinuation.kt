package kotlinx.coroutines.channels

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Continuation of the suspending `receiveCatching()`; wraps the raw received value into a ChannelResult on resumption.
internal class ReceiveCatchingContinuation<E>(
    private val channel: BufferedChannel<E>,
    continuation: Continuation<Any?>
) : ContinuationImpl(continuation) {
    var result: Any? = null
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The sign bit marks this call as a resumption, so the implementation continues from its
        // saved label instead of starting a new receive.
        this.label = label or (1 shl 31)
        val res = channel.receiveCatchingSuspendImpl(this)
        // The suspension marker must pass through unwrapped; only a completed value becomes a
        // ChannelResult.
        return if (res === COROUTINE_SUSPENDED) res else ChannelResult(res)
    }
}
