/*
 * Defines the base for workers that do synchronous background work in doWork, and builds the
 * foreground-info future from the worker's background executor and a WorkerLambda1 body.
 */
package androidx.work

import android.content.Context
import androidx.camera.camera2.interop.CaptureRequestOptionsLambda0
import androidx.concurrent.futures.CallbackToFutureAdapter.SafeFuture
import java.util.concurrent.Executor
import kotlin.io.CloseableKt

public abstract class Worker(context: Context, params: WorkerParameters) :
  ListenableWorker(context, params) {
  /**
   * Override this method to do your actual background processing.
   *
   * @return The result of the computation
   */
  public abstract fun doWork(): ListenableWorker.Result.Success

  /**
   * A plain [Worker] provides no foreground info; the future is resolved on the
   * background executor through [WorkerLambda1], which rejects expedited work.
   */
  public final override fun getForegroundInfoAsync(): SafeFuture<*> {
    val backgroundExecutor: Executor = mWorkerParams.mBackgroundExecutor
    // WorkerLambda1(this) gets classId 0, and invoking that body always throws
    // IllegalStateException; the constructor does not keep the worker reference.
    return CloseableKt.getFuture(CaptureRequestOptionsLambda0(backgroundExecutor, WorkerLambda1(this), 8))
  }
}
