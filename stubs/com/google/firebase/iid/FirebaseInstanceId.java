// Stand-in for Firebase instance ID (not rebuilt here): hands the install's token, made by the
// InstanceID stand-in, on through a real Task.
package com.google.firebase.iid;

import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

public class FirebaseInstanceId {
    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId();
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String token = InstanceID.getInstance(FirebaseApp.getInstance().getApplicationContext()).getToken("", "");
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
