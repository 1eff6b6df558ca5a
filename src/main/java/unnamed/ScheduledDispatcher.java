/*
 * Coroutine dispatcher singleton that hands each block to the shared scheduler in DispatcherHolder
 * with the default flags from DispatchGlobals.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

final class ScheduledDispatcher extends CoroutineDispatcher {

    public static final ScheduledDispatcher INSTANCE = new ScheduledDispatcher();

    private ScheduledDispatcher() {
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        DispatcherHolder.scheduler.schedule(block, DispatchGlobals.DEFAULT_FLAGS, false);
    }
}
