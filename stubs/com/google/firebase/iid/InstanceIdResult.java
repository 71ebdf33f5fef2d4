// Stand-in for Firebase Instance ID's result type: Google's library is not available here.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
