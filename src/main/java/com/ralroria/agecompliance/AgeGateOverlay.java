package com.ralroria.agecompliance;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Renders a full-screen, modal block overlay when the player is age gated.
 *
 * Why a real window overlay rather than a View added to the game:
 *   - It sits above the game surface, so the game cannot be tapped.
 *   - It consumes all touches and the back key, so nothing underneath
 *     or a back press can dismiss it.
 *
 * Safe to invoke from any thread; all UI work is marshalled to the main
 * thread internally. The shown dialog is kept in a static field.
 */
final class AgeGateOverlay {

    private static final String LOG_TAG = "AgeGate";

    /** The currently showing overlay, if any (guards against duplicates). */
    private static Dialog dialog = null;

    private AgeGateOverlay() {}

    /** @return true if an overlay is currently displayed over a live activity */
    static boolean isShowing() {
        // A dialog whose activity was destroyed (for example recreated on rotation) still reports
        // showing, but no longer covers anything.
        Activity owner = dialog == null ? null : dialog.getOwnerActivity();
        return owner != null && !owner.isFinishing() && !owner.isDestroyed() && dialog.isShowing();
    }

    /**
     * Shows the block overlay over the given activity. No-op if already
     * showing or if the activity is finishing or destroyed.
     *
     * @param activity The current activity (used as the dialog parent)
     * @param message  The block message to display
     */
    static void show(final Activity activity, final CharSequence message) {
        if (activity == null) {
            Log.w(LOG_TAG, "Cannot show block overlay: activity is null.");
            return;
        }

        // runOnUiThread runs immediately when called on the UI thread and posts otherwise. A
        // show() from the UI thread has therefore finished before it returns.
        activity.runOnUiThread(new ShowRunnable(activity, message));
    }

    /**
     * Runnable that displays the overlay on the UI thread.
     */
    private static final class ShowRunnable implements Runnable {
        private final Activity activity;
        private final CharSequence message;

        ShowRunnable(Activity activity, CharSequence message) {
            this.activity = activity;
            this.message = message;
        }

        @Override
        public void run() {
            // Don't stack overlays, or show against a dying activity.
            if (activity.isFinishing() || activity.isDestroyed()) return;
            // There is one static slot. While an overlay is visible, a second show is a no-op. If
            // the stored dialog is no longer showing, or its activity is gone, a new one replaces it.
            if (isShowing()) return;

            // The fullscreen theme removes the title and status bars, so the opaque root covers
            // the whole screen.
            Dialog newDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            newDialog.setOwnerActivity(activity);

            // Full-bleed, opaque backing so nothing of the game shows through
            // and every pixel consumes touches.
            FrameLayout root = new FrameLayout(activity);
            root.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            root.setBackgroundColor(Color.BLACK);
            // Consume touches so nothing passes through to the game beneath.
            root.setClickable(true);
            root.setFocusable(true);

            TextView text = new TextView(activity);
            text.setText(message);
            text.setTextColor(Color.WHITE);
            text.setTextSize(18);
            text.setGravity(Gravity.CENTER);
            // This converts 24 dp to pixels, and the cast truncates. For example, density 2.75
            // gives 66 px and density 1.5 gives 36 px.
            int pad = (int) (activity.getResources().getDisplayMetrics().density * 24);
            text.setPadding(pad, pad, pad, pad);

            FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);
            root.addView(text, textParams);

            newDialog.setContentView(root);
            // Not user-dismissable, back key is swallowed, no outside-touch dismiss.
            newDialog.setCancelable(false);
            newDialog.setCanceledOnTouchOutside(false);
            // setCancelable(false) alone already stops back from cancelling. This listener also
            // consumes the key event itself.
            newDialog.setOnKeyListener(SWALLOW_BACK);

            Window window = newDialog.getWindow();
            if (window != null) {
                window.setLayout(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT);
                // Keep the screen on while the block is displayed.
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            newDialog.show();
            // The dialog is stored only after show() returns, so if show throws, the slot keeps
            // its previous value.
            dialog = newDialog;
            Log.i(LOG_TAG, "Age gate block overlay shown.");
        }
    }

    /**
     * Swallows the hardware back key so it cannot dismiss the overlay.
     */
    private static final DialogInterface.OnKeyListener SWALLOW_BACK =
            new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back is consumed for both its down and up events. Every other key returns
                    // false and is handled normally.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            };
}
