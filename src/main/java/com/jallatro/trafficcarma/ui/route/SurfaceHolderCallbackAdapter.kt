/*
 * Connects an Android surface callback to coroutine work on the Default dispatcher, handing each
 * job the holder that last reported a size change. addJob wraps a job as a lazy Deferred and
 * queues it on an unlimited channel. One runner coroutine, started at construction, takes queued
 * jobs in order, starts and awaits each, then pauses 125 ms, so queued jobs run one at a time.
 * Each queued job first polls every 250 ms until a holder exists. Repeating jobs run beside this
 * queue, and cancelAll cancels the shared scope that runs them all.
 */
package com.jallatro.trafficcarma.ui.route

import android.view.SurfaceHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

/**
 * Every launch and async here is a child of this scope's job, so cancelling the adapter reaches
 * all of them.
 */
class SurfaceHolderCallbackAdapter: SurfaceHolder.Callback, CoroutineScope by CoroutineScope(Dispatchers.Default)
{
    /**
     * Null until the first surfaceChanged call; jobs and waits read it.
     */
    var surfaceHolder: SurfaceHolder? = null
    var log = LoggerFactory.getLogger(SurfaceHolderCallbackAdapter::class.java.simpleName)

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int)
    {
        log.debug("surface Changed called width:$width height:$height")
        surfaceHolder = holder
    }

    override fun surfaceDestroyed(holder: SurfaceHolder)
    {
        log.debug("surface Destroyed called, exiting")
    }

    override fun surfaceCreated(holder: SurfaceHolder)
    {
        log.debug("surface Created called")
    }

    /**
     * Polls every 250 ms until a holder is set or the adapter scope is cancelled, then waits a
     * further delay ms.
     */
    suspend fun waitForHolder(threadName: String, delay: Long){
        while(isActive && surfaceHolder == null)
        {
            log.debug("waitForHolder: $threadName is waiting for Holder ${surfaceHolder}")
            kotlinx.coroutines.delay(250)
        }
        log.debug("waitForHolder: holder ready for $threadName")
        kotlinx.coroutines.delay(delay)
    }

    // launches a job that runs every delay ms until its scope is cancelled
    fun addRepeatingJob(delay: Long = 1000, jobName: String? = null, repeatingJob: suspend (SurfaceHolder?) -> Unit): SurfaceHolderCallbackAdapter
    {
        async { }
        launch {
            val s = if (jobName != null) jobName + "-" + Thread.currentThread().name
            else Thread.currentThread().name
            try
            {
                while (this.isActive)
                {
                    // The pause comes before each run, so with the default the first run starts
                    // 1000 ms after the call; the holder may still be null then.
                    kotlinx.coroutines.delay(delay)
                    repeatingJob.invoke(surfaceHolder)
                }
            } finally
            {
                log.debug("$s exiting")
            }
        }
        return this
    }

    internal suspend fun waitForSurfaceHolder()
    {
        log.debug("Checking for SurfaceHolder")
        while(this.isActive && surfaceHolder == null)
        {
            log.debug("Waiting for SurfaceHolder")
            delay(250L)
        }
        log.debug("Got SurfaceHolder")

    }

    internal suspend fun makeDeferredJob(newJob: suspend (SurfaceHolder?) -> Unit): Deferred<Unit>
    {
        // Lazy start keeps the job idle until the runner starts it, so jobs run in the order they
        // were queued.
        return async(start = CoroutineStart.LAZY) {
            val s = Thread.currentThread().name
            log.debug("job, tid: " + s)
            // wait for SurfaceHolder
            waitForSurfaceHolder()
            newJob.invoke(surfaceHolder)

        }
    }

    var myChannel = Channel<Deferred<Unit>>(Channel.UNLIMITED)

    internal suspend fun addDeferredJob(deferredJob: Deferred<Unit>)
    {
        // The channel buffers without limit, so send does not suspend and the caller returns at
        // once.
        myChannel.send(deferredJob)
    }

    /**
     * Returns as soon as the job is queued, not when it finishes.
     */
    suspend fun addJob(newJob: suspend (SurfaceHolder?) -> Unit)
    {
        withContext(Dispatchers.Default) {
        // make a deferred job, then push it on the channel
        val deferred = makeDeferredJob(newJob)
        addDeferredJob(deferred)
        }
    }

    private fun runner()
    {
        launch {
            val s = Thread.currentThread().name

            log.debug("entering runner, tid: " + s)
            try
            {
                while (this.isActive)
                {
                    // Suspends while the channel is empty.
                    val job = myChannel.receive()
                    job.start()
                    // A job that throws makes await rethrow here, which ends the runner loop.
                    job.await()
                    kotlinx.coroutines.delay(125)
                }
            }
            finally
            {
                log.debug("exiting runner, tid: " + s)
            }
        }
    }

    init
    {
        // Starting the runner here means jobs queued right after construction are taken without
        // any further call.
        runner()
    }

    fun cancelAll()
    {
        this.cancel()
    }
}
