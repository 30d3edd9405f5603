/*
 * Base for a channel plug-in that its host activity drives. onCreate stores the activity, and
 * later calls such as doExit use it. The lifecycle hooks are empty, so a subclass overrides only
 * the ones it needs. The abstract methods take the native side's JSON messages for login, pay,
 * role reports and callbacks. requestPermissions makes one runtime request for the manifest
 * permissions that are not yet granted.
 */
package newsdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A channel plug-in: the game's activity hands itself over with onCreate, forwards its lifecycle and calls the
 * methods below with the native side's messages.
 */
public abstract class BaseSdk {
    protected static final String TAG = "BaseSdk";
    /**
     * Request code sent with the permission request; Android hands it back with the user's answer.
     */
    private static final int PERMISSIONS_REQUEST = 1;

    /**
     * Set only by onCreate; doExit calls finish on it, so onCreate must run first.
     */
    protected Activity gameactivity;

    public void onCreate(Activity context) {
        gameactivity = context;
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public abstract void initialize(JSONObject prms);

    public abstract void login(JSONObject prms);

    public abstract void logout(JSONObject prms);

    public abstract void pay(JSONObject prms);

    public abstract void exit(JSONObject prms);

    public abstract String getPlatform();

    public abstract void enterUserCenter(JSONObject prms);

    public abstract void showToolBar(JSONObject prms);

    public abstract void hideToolBar(JSONObject prms);

    public abstract void createNewRole(JSONObject prms);

    public abstract void roleLevel(JSONObject prms);

    public abstract void enterTheGameHall(JSONObject prms);

    public abstract String getOrderExt(JSONObject prms);

    public abstract void initCallBack(JSONObject prms);

    public abstract void loginCallBack(JSONObject prms);

    public abstract void logoutCallBack(JSONObject prms);

    public abstract void payCallBack(JSONObject prms);

    /** Asks for the manifest's permissions that are not granted yet. */
    public void requestPermissions(Activity activity) {
        try {
            // GET_PERMISSIONS fills requestedPermissions with the permissions the app's own
            // manifest declares.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            ArrayList<String> missing = new ArrayList<String>();
            // requestedPermissions is null when the manifest declares none, so the loop is skipped
            // and nothing is requested.
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
            }
            // Only the missing permissions are asked for, and no request is made at all when every
            // one is already granted.
            if (!missing.isEmpty()) {
                activity.requestPermissions(missing.toArray(new String[0]), PERMISSIONS_REQUEST);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void doExit() {
        gameactivity.finish();
    }

    public static boolean isNullOrEmpty(String str) {
        // Both null and "" count as empty, but a string of spaces does not.
        return str == null || str.length() == 0;
    }

    /** The map as JSON text. */
    public static String map2String(HashMap<String, String> map) {
        // JSONObject copies the map's entries, so a map {a=1} gives the text {"a":"1"}.
        return new JSONObject(map).toString();
    }
}
