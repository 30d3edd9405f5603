/*
 * Passes error messages straight to Android's log at error level, with the tag unchanged.
 */
package newsdk.base;

import android.util.Log;

public class BTLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
