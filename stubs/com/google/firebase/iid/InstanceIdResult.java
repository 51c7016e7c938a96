// Stand-in for Firebase's InstanceIdResult: the instance's token.

package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
