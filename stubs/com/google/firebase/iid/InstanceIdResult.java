// Stand-in for Firebase instance ID (not rebuilt here): the result that carries the token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
