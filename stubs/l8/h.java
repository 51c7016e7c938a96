// Stand-in for FirebaseMessaging's token sync, started when auto-init is switched on (minified
// l8.h): it makes sure the instance has its token.

package l8;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

public final class h implements Runnable {
    public h(FirebaseMessaging.a_2 autoInit) {
    }

    @Override
    public void run() {
        FirebaseInstanceId.getInstance(w7.c_2.b()).f();
    }
}
