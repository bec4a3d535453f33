// Stand-in for the vendor reactive library's Android schedulers (outside library not served by any registry).
package rx.rxandroid.schedulers;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/** Schedulers bound to Android threads. */
public final class AndroidSchedulers {

    private static final Scheduler MAIN_THREAD = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    });

    private AndroidSchedulers() {
    }

    /** Runs the work by posting it to the main Looper. */
    public static Scheduler mainThread() {
        return MAIN_THREAD;
    }
}
