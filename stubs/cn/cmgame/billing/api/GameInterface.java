/*
 * Stand-in for the operator billing SDK: only the members the activity calls.
 * It bills nothing and always answers unpaid (result code 2, failed).
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

public class GameInterface {
    private static final String TAG = "GameInterface";

    public interface GameExitCallback {
        void onCancelExit();

        void onConfirmExit();
    }

    public interface IPayCallback {
        void onResult(int resultCode, String billingIndex, Object arg);
    }

    public static void initializeApp(Activity activity) {
        Log.i(TAG, "initializeApp " + activity);
    }

    public static boolean isMusicEnabled() {
        return true;
    }

    public static void viewMoreGames(Context context) {
        Log.i(TAG, "viewMoreGames " + context);
    }

    public static void exit(Context context, final GameExitCallback callback) {
        new AlertDialog.Builder(context)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onConfirmExit())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onCancelExit())
                .show();
    }

    public static void doBilling(Context context, boolean useSms, boolean repeated, String billingIndex,
                                 String cpParam, IPayCallback callback) {
        callback.onResult(2, billingIndex, null);
    }
}
