package cn.com.norvarex.video.huoxbao.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Checks and requests runtime permissions. A request goes through a small headless fragment
 * added to the activity, so the result reaches the request's callback without the activity
 * forwarding onRequestPermissionsResult.
 */
public class PermissionCheckHelper {

    private static final String FRAGMENT_TAG = "permission_check_helper";

    private static final PermissionCheckHelper INSTANCE = new PermissionCheckHelper();

    /**
     * Receives the request code given to the Builder, the requested permissions and one result
     * per permission (PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED).
     */
    public interface PermissionCallbackListener {
        void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults);
    }

    public static PermissionCheckHelper instance() {
        return INSTANCE;
    }

    public static boolean isPermissionGranted(@Nullable Context context, String permission) {
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * When every permission is already granted (always so before Android M), the callback runs at
     * once. Otherwise the system asks the user and the callback runs with the answer. Nothing
     * happens for a null or finishing activity.
     */
    public void requestPermissions(@Nullable FragmentActivity activity, @Nullable PermissionRequestInfo info) {
        if (activity == null || info == null || activity.isFinishing()) {
            return;
        }
        String[] permissions = info.getPermissions();
        int[] results = new int[permissions.length];
        boolean allGranted = true;
        for (int i = 0; i < permissions.length; i++) {
            results[i] = ContextCompat.checkSelfPermission(activity, permissions[i]);
            allGranted &= results[i] == PackageManager.PERMISSION_GRANTED;
        }
        if (allGranted || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            deliver(activity, info, permissions, results);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.info = info;
        activity.getSupportFragmentManager()
                .beginTransaction()
                .add(fragment, FRAGMENT_TAG + info.getRequestCode())
                .commitAllowingStateLoss();
    }

    static void deliver(Context context, PermissionRequestInfo info, String[] permissions, int[] grantResults) {
        String[] tips = info.getTipMessages();
        for (int i = 0; i < grantResults.length && i < tips.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !TextUtils.isEmpty(tips[i])) {
                Toast.makeText(context, tips[i], Toast.LENGTH_SHORT).show();
                break;
            }
        }
        PermissionCallbackListener listener = info.getCallbackListener();
        if (listener != null) {
            listener.onPermissionCheckCallback(info.getRequestCode(), permissions, grantResults);
        }
    }

    /**
     * Asks once when created and removes itself when the answer arrives. Recreated by the system
     * (the request is then lost), it just removes itself.
     */
    public static class RequestFragment extends Fragment {

        PermissionRequestInfo info;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (info == null) {
                remove();
                return;
            }
            if (savedInstanceState == null) {
                requestPermissions(info.getPermissions(), info.getRequestCode() & 0xffff);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            PermissionRequestInfo request = info;
            info = null;
            Context context = getContext();
            remove();
            if (request == null || context == null) {
                return;
            }
            String[] asked = request.getPermissions();
            // An interrupted request comes back empty; the current state is read instead.
            if (grantResults.length < asked.length) {
                permissions = asked;
                grantResults = new int[asked.length];
                for (int i = 0; i < asked.length; i++) {
                    grantResults[i] = ContextCompat.checkSelfPermission(context, asked[i]);
                }
            }
            deliver(context, request, permissions, grantResults);
        }

        private void remove() {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
