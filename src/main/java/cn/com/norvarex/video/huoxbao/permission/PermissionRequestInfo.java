package cn.com.norvarex.video.huoxbao.permission;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * One runtime permission request: its code, the permissions, tips shown when a permission is
 * denied, and the callback that receives the result.
 */
public class PermissionRequestInfo {

    private final int requestCode;
    @NonNull
    private final String[] permissions;
    @NonNull
    private final String[] tipMessages;
    @Nullable
    private final PermissionCheckHelper.PermissionCallbackListener callbackListener;

    private PermissionRequestInfo(Builder builder) {
        this.requestCode = builder.requestCode;
        this.permissions = builder.permissions;
        this.tipMessages = builder.tipMessages;
        this.callbackListener = builder.callbackListener;
    }

    public int getRequestCode() {
        return requestCode;
    }

    @NonNull
    public String[] getPermissions() {
        return permissions;
    }

    @NonNull
    public String[] getTipMessages() {
        return tipMessages;
    }

    @Nullable
    public PermissionCheckHelper.PermissionCallbackListener getCallbackListener() {
        return callbackListener;
    }

    public static final class Builder {

        private int requestCode;
        private String[] permissions = new String[0];
        private String[] tipMessages = new String[0];
        private PermissionCheckHelper.PermissionCallbackListener callbackListener;

        /**
         * Only the lower 16 bits may be used, as for any request made through a fragment.
         */
        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setRequestPermissions(String... permissions) {
            this.permissions = permissions != null ? permissions : new String[0];
            return this;
        }

        public Builder setTipMessages(String... tipMessages) {
            this.tipMessages = tipMessages != null ? tipMessages : new String[0];
            return this;
        }

        public Builder setCallbackListener(PermissionCheckHelper.PermissionCallbackListener callbackListener) {
            this.callbackListener = callbackListener;
            return this;
        }

        public PermissionRequestInfo build() {
            return new PermissionRequestInfo(this);
        }
    }
}
