/*
 * Runs one deferred callback picked by kind, so the work can be posted to a Handler or the UI
 * thread as a plain Runnable. owner and argument are held as Object, and each branch casts them to
 * the types it needs, so a pair that does not match the kind fails with ClassCastException only
 * when run. Kinds 0 and 1 put up an error screen through NetworkActivityFragment.showErrorMessage,
 * and several others hand argument to a listener taken from owner or update counters kept on
 * owner. Kind 7 and any unlisted value take the default branch.
 */
package app.tvui;

import com.jalrador.tv.WebDialogActivity;

import java.util.Arrays;
import java.util.List;

import k4.b0_2;
import k4.d1_2;
import k4.v0;
import k4.z_2;

public final class DelegateErrorRunnable implements Runnable {

   public final int kind;
   public final Object owner;
   public final Object argument;

   public DelegateErrorRunnable(Object owner, Object argument, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.argument = argument;
   }

   @Override public final void run() {
      switch (this.kind) {
         case 0: {
            // BaseContentFragment.ContentDelegate posts kind 0 when its tagged task fails. The
            // error is shown over that delegate's fragment, and showErrorMessage removes the
            // progress overlay in the same transaction.
            BaseContentFragment.ContentDelegate delegate = (BaseContentFragment.ContentDelegate) owner;
            String message = (String) this.argument;
            NetworkActivityFragment.showErrorMessage(
               delegate.outer.requireContext(),
               delegate.outer.getParentFragmentManager(),
               message
            );
            return;
         }
         case 1: {
            WebDialogActivity.DialogManagerDelegate delegate = (WebDialogActivity.DialogManagerDelegate) owner;
            String message = (String) this.argument;
            // Here the error goes on the delegate's activity and its support fragment manager, not
            // on a fragment's parent manager.
            androidx.fragment.app.FragmentActivity activity = delegate.activity;
            NetworkActivityFragment.showErrorMessage(
               activity,
               activity.getSupportFragmentManager(),
               message
            );
            return;
         }
         case 2: {
            z_2 exoPlayer = (z_2) owner;
            b0_2.d_2 update = (b0_2.d_2) argument;
            // Each update takes update.c off the pending count exoPlayer.s. The t, u and v values
            // carry across calls until the count reaches zero, and t stays true once any update
            // sets it.
            int i = exoPlayer.s - update.c;
            exoPlayer.s = i;
            if (update.d) {
               exoPlayer.t = true;
               exoPlayer.u = update.e;
            }
            if (update.f) {
               exoPlayer.v = update.g;
            }
            // The batch is applied only when the pending count s reaches exactly zero. For
            // example, with s at 3, an update whose c is 2 leaves 1 and only stores its flags; a
            // later update whose c is 1 brings s to 0 and applies the batch.
            if (i == 0) {
               d1_2 timeline = update.b.a;
               if (!exoPlayer.x.a.q() && timeline.q()) {
                  exoPlayer.y = -1;
                  exoPlayer.z = 0;
               }
               if (!timeline.q()) {
                  // The timeline is cast to v0 to read its i array, which the loop below copies by
                  // index into the b field of each element of exoPlayer.j.
                  List list = Arrays.asList(((v0) timeline).i);
                  // The copy below goes by index, so the timeline's entries and exoPlayer.j must
                  // have the same size.
                  k6.a_2.e(list.size() == exoPlayer.j.size());
                  for (int j = 0; j < list.size(); j++) {
                     exoPlayer.j.get(j).b = (d1_2) list.get(j);
                  }
               }
               // t is read and reset before T is called, so the next batch starts false unless one
               // of its own updates sets it again.
               boolean positionDiscontinuity = exoPlayer.t;
               exoPlayer.t = false;
               exoPlayer.T(
              update.b,
              positionDiscontinuity,
              exoPlayer.u,
              1,
              exoPlayer.v,
              false
               );
            }
            return;
         }
         // Kinds 3, 4 and 9 and the default branch all take the listener from dispatcher.b at run
         // time and pass argument to it, each through a different method.
         case 3: {
            m4.n_2.a_2 dispatcher = (m4.n_2.a_2) owner;
            String text = (String) this.argument;
            m4.n_2 listener = dispatcher.b;
            listener.G(text);
            return;
         }
         case 4: {
            m4.n_2.a_2 dispatcher = (m4.n_2.a_2) owner;
            Exception error = (Exception) this.argument;
            m4.n_2 listener = dispatcher.b;
            listener.s(error);
            return;
         }
         case 5: {
            e5.g_2 counter = (e5.g_2) owner;
            Runnable runnable = (Runnable) this.argument;
            // Everything below runs under the lock on counter.a. When l is set, nothing changes.
            // Otherwise k drops by one: from 2 it becomes 1 and the run ends; from 1 it becomes 0,
            // counter.a() is called and runnable runs; below 0, a new IllegalStateException goes
            // to c.
            synchronized (counter.a) {
               if (counter.l) {
                  break;
               }
               long count = counter.k - 1;
               counter.k = count;
               if (count > 0) {
                  break;
               }
               IllegalStateException failure;
               if (count < 0) {
                  failure = new IllegalStateException();
               } else {
                  counter.a();
                  // An IllegalStateException from runnable is passed to c as it is, and any other
                  // Exception is wrapped in one first. A normal return ends run without calling c.
                  try {
                     runnable.run();
                     return;
                  } catch (IllegalStateException e) {
                     failure = e;
                  } catch (Exception e2) {
                     counter.c(new IllegalStateException(e2));
                     return;
                  }
               }
               counter.c(failure);
            }
            return;
         }
         case 6: {
            a2.a_2.r(owner);
            p5.q_2.a_2 staticValue = q5.b_2.j;
            throw null;
         }
         case 8: {
            i6.n_2.a_2 handlerTarget = (i6.n_2.a_2) this.owner;
            i6.n_2 value = (i6.n_2) this.argument;
            handlerTarget.b(value);
            return;
         }
         case 9: {
            l6.r_2.a_2 dispatcher = (l6.r_2.a_2) owner;
            String text = (String) this.argument;
            l6.r_2 listener = dispatcher.b;
            listener.h(text);
            return;
         }
         default: {
            l6.r_2.a_2 dispatcher = (l6.r_2.a_2) owner;
            o4.d_2 value = (o4.d_2) this.argument;
            l6.r_2 listener = dispatcher.b;
            listener.K(value);
            return;
         }
      }
   }
}
