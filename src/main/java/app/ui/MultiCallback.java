/*
 * One callback object serves several listener interfaces, and each method casts target to the type
 * it expects, so every instance must be built with the target its caller needs. onComplete
 * receives the instance ID task started by ActivityContentDelegate. On success it registers the
 * device model and token with that delegate's content manager; a failed task is only logged.
 */
package app.ui;

import android.os.Build;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;
import util.DeviceUtils;

import java.util.Objects;

public final class MultiCallback implements OnCompleteListener, k4.b0_2.e_2, s4.a_2.d_2, j6.j_2.a_2, o4.h.a_2 {
    public final Object target;

    public MultiCallback(Object target) {
        this.target = target;
    }

    public void b(long requestLength, long bytesCached, long newBytesCached) {
        n5.q_2.a_2 listener = ((n5.u_2) target).e;
        if (listener != null) {
            // A length of -1 or 0 yields -1 instead of dividing. For example, 50 against 200
            // gives 25.0.
            float percentDownloaded = (requestLength == -1 || requestLength == 0) ? -1 : bytesCached * 100.0F / requestLength;
            ((n5.k_2.e_2) listener).b(requestLength, bytesCached, percentDownloaded);
        }
    }

    public void c(o4.h request) {
        w5.c_2 controller = (w5.c_2) target;
        w5.c_2.c_3 task = (w5.c_2.c_3) request;
        Objects.requireNonNull(controller);
        task.e = 0;
        task.g = null;
        controller.b.add(task);
    }

    public void onComplete(Task task) {
        ActivityContentDelegate controller = (ActivityContentDelegate) target;

        Objects.requireNonNull(controller);
        if (!task.isSuccessful())
            Log.w("ACE", "getInstanceId failed", task.getException());
        else {
            // The token is read from the InstanceIdResult and sent together with Build.MODEL as
            // the device name.
            String token = ((InstanceIdResult) task.getResult()).getToken();
            DeviceUtils.getInstance(controller.activity).contentManager.registerDeviceAsync(Build.MODEL, token);
        }
    }

    public long a(long j) {
        return ((s4.o_2) target).g(j);
    }
}
