package com.ralroria.agecompliance;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.google.android.play.agesignals.model.SignificantChangeStatus;
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager;

/**
 * Checks Google Play Age Signals and tracks whether the current user is blocked.
 *
 * Behavior:
 *   - Calls AgeSignalsManager.checkAgeSignals() and inspects the
 *     significant change status to decide blocking direction.
 *   - Designed to FAIL OPEN: if the check throws, fails, or times out,
 *     the user is treated as allowed and a warning is logged. Blocking is
 *     only ever enabled by an explicit DECLINED/PENDING result. This
 *     avoids a false-positive lockout if the API is unavailable.
 *   - A timeout guards against a hung/delayed callback.
 */
public final class AgeGate {

    private static final String LOG_TAG = "AgeGate";

    /** Max time to wait for a determination before failing open. */
    private static final long RESOLVE_TIMEOUT_MS = 4000L;

    /**
     * DEBUG-ONLY forced status, applied only in debuggable builds. Negative values
     * simulate an API error code; others are used as the significant change status.
     */
    private static final Integer DEBUG_FORCED_STATUS = SignificantChangeStatus.DECLINED;


    /** Callback for when age compliance determination completes. */
    public interface Listener {
        /**
         * Called when the age gate has been resolved.
         *
         * @param blocked True if the user is blocked from the app
         * @param outcome Short outcome label: "allowed", "blocked_denied",
         *                "blocked_pending", "timeout", "error"
         * @param rawStatus Raw status label from the API
         */
        void onAgeGateResolved(boolean blocked, String outcome, String rawStatus);
    }

    private final Listener listener;

    /**
     * The watchdog runs on the main looper. The Tasks success and failure listeners also run on
     * the main thread when no executor is given. That is why resolved, blocked and timeoutTask
     * need no locking, and it is why begin must also be called on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Once set, resolved stays true. blocked only has meaning after resolved is true.
     */
    private boolean resolved = false;
    private boolean blocked = false;
    private Runnable timeoutTask = null;

    public AgeGate(Listener listener) {
        this.listener = listener;
    }

    /**
     * Builds the AgeSignalsManager, swapping in the fake for DEBUG-ONLY
     * testing when DEBUG_FORCED_STATUS is set and the app is debuggable.
     */
    private static AgeSignalsManager createManager(Context appContext) {
        // The fake is used only in debuggable builds. Release builds always use the real factory.
        // For example, the value 3 makes the fake report declined, so a debuggable build is
        // blocked.
        Integer forced = DEBUG_FORCED_STATUS;
        if (forced != null
                && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            FakeAgeSignalsManager fake = new FakeAgeSignalsManager();
            // A negative value goes through FailureHandler and fails open as "error"/"failure".
            if (forced < 0) {
                // Negative values simulate an API error code.
                fake.setNextAgeSignalsException(new AgeSignalsException(forced));
            } else {
                fake.setNextAgeSignalsResult(
                        AgeSignalsResult.builder()
                                .setSignificantChangeStatus(forced)
                                .build());
            }
            Log.i(LOG_TAG, "DEBUG: using FakeAgeSignalsManager with forced value " + forced);
            return fake;
        }
        return AgeSignalsManagerFactory.create(appContext);
    }

    /**
     * Evaluates whether the user should be blocked, based on the
     * significant change status from the signals result.
     *
     * Declined (3) and pending (2) are both treated as blocked; a null
     * status is allowed.
     */
    private static boolean isBlockingStatus(AgeSignalsResult result) {
        Integer status = result.significantChangeStatus();
        // Only 2 and 3 block. Null, 0, 1 and any unknown code all allow, so a new status code
        // fails open.
        return status != null
                && (status == SignificantChangeStatus.DECLINED
                || status == SignificantChangeStatus.PENDING);
    }

    /**
     * Derives the outcome label from a resolved status (pending is 2).
     */
    private static String outcomeFor(Integer rawStatus, boolean blocked) {
        if (!blocked) return "allowed";
        // blocked is only true for status 2 or 3, so any status other than 2 here is labelled
        // denied.
        if (rawStatus != null && rawStatus == SignificantChangeStatus.PENDING) {
            return "blocked_pending";
        }
        return "blocked_denied";
    }

    /**
     * Resolves the gate exactly once. Subsequent calls are ignored, all resolution
     * paths (success, failure, timeout) converge here.
     */
    private void resolve(boolean isBlocked, String outcome, String rawStatus) {
        // The first resolution wins. A success arriving after the timeout is dropped, and a
        // pending timeout is cancelled below. resolved is set before the listener runs, so a
        // listener that throws or re-enters cannot resolve a second time.
        if (resolved) return;
        resolved = true;
        blocked = isBlocked;

        // Stop the watchdog; no longer needed once resolved.
        if (timeoutTask != null) {
            // Dequeues the watchdog so it does not fire later or keep this gate referenced for the
            // rest of the 4000 ms.
            mainHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }

        Log.i(LOG_TAG, "Age gate resolved: blocked=" + isBlocked
                + " outcome=" + outcome + " status=" + rawStatus);

        if (listener != null) {
            listener.onAgeGateResolved(isBlocked, outcome, rawStatus);
        }
    }

    /**
     * Translates a raw significantChangeStatus int (nullable) to a label.
     * null means the API reported no determination.
     */
    private static String statusLabel(Integer status) {
        if (status == null) return "null";
        switch (status) {
            case SignificantChangeStatus.APPROVED:
                return "approved";
            case SignificantChangeStatus.DECLINED:
                return "declined";
            case SignificantChangeStatus.PENDING:
                return "pending";
            case SignificantChangeStatus.UNSPECIFIED:
                return "unspecified";
            default:
                // Unknown codes keep their number, for example 5 becomes "status_5".
                return "status_" + status;
        }
    }

    /**
     * Kicks off the age signals check. The listener is called with the result,
     * or with an allowed result if the check fails or times out.
     */
    public void begin(Context context) {
        // Start the watchdog. If nothing resolves it in time, fail open.
        timeoutTask = new TimeoutTask(this);
        // The watchdog is posted before the check starts. A check that never calls back therefore
        // still resolves as "timeout" after 4000 ms.
        mainHandler.postDelayed(timeoutTask, RESOLVE_TIMEOUT_MS);

        try {
            AgeSignalsManager manager = createManager(context.getApplicationContext());
            manager.checkAgeSignals(AgeSignalsRequest.builder().build())
                    .addOnSuccessListener(new SuccessHandler(this))
                    .addOnFailureListener(new FailureHandler(this));
        } catch (Throwable t) {
            // Never crash the app over a missing age-signals provider. Fail open.
            Log.w(LOG_TAG, "checkAgeSignals threw - allowing access.", t);
            // This catches a synchronous throw, including errors such as a missing class. It
            // resolves at once, and resolve cancels the watchdog posted above.
            resolve(false, "error", "exception");
        }
    }

    /** @return true if the current user is blocked */
    public boolean isBlocked() {
        // This returns false until resolution, so callers need isResolved to tell allowed apart
        // from not yet known.
        return blocked;
    }

    /** @return true if the determination has completed */
    public boolean isResolved() {
        return resolved;
    }

    private static final class TimeoutTask implements Runnable {
        private final AgeGate gate;
        TimeoutTask(AgeGate gate) { this.gate = gate; }
        @Override public void run() {
            gate.resolve(false, "timeout", "timeout");
        }
    }

    private static final class SuccessHandler implements OnSuccessListener<AgeSignalsResult> {
        private final AgeGate gate;
        SuccessHandler(AgeGate gate) { this.gate = gate; }
        @Override
        public void onSuccess(AgeSignalsResult result) {
            Integer rawStatus = result.significantChangeStatus();
            boolean isBlocked = isBlockingStatus(result);
            // Allowed results still carry the raw label, so analytics can tell "approved",
            // "unspecified" and "null" apart.
            gate.resolve(isBlocked, outcomeFor(rawStatus, isBlocked), statusLabel(rawStatus));
        }
    }

    private static final class FailureHandler implements OnFailureListener {
        private final AgeGate gate;
        FailureHandler(AgeGate gate) { this.gate = gate; }
        @Override
        public void onFailure(Exception e) {
            // Fail open on any API error.
            Log.w(LOG_TAG, "checkAgeSignals failed - allowing access.", e);
            gate.resolve(false, "error", "failure");
        }
    }
}
