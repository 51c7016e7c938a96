/*
 * Runs one deferred callback chosen by kind. SignInFragment's delegate posts kind 0 through
 * runOnUiThread, so the sign-in error screen is built on the UI thread over that fragment, and the
 * progress overlay is removed.
 */
package app.tvui;

import java.util.Objects;

/**
 * Same pattern as DelegateErrorRunnable: kind picks the branch, and owner and argument must match
 * that branch's casts. Every kind above 3 takes the default branch.
 */
public final class ErrorRunnable implements Runnable {
   public ErrorRunnable(Object owner, Object argument, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.argument = argument;
   }

   @Override public final void run() {
      switch (this.kind) {
         case 0: {
            SignInFragment.SignInDelegate delegate = (SignInFragment.SignInDelegate) this.owner;
            String description = (String) this.argument;

            NetworkActivityFragment.showErrorMessage(delegate.outer.requireContext(), delegate.outer.getParentFragmentManager(), description);
            return;
         }
         case 1: {
            // Kind 1 reverses the usual roles: the callee is argument, and owner only supplies the
            // a and b values.
            q4.i_2.a_2 event = (q4.i_2.a_2) this.owner;
            ((q4.i_2) this.argument).w(event.a, event.b);
            return;
         }
         case 2: {
            n5.h source = (n5.h) this.owner;
            n5.h.a_2 callback = (n5.h.a_2) this.argument;

            // A null source throws here, before callback.a is handed it.
            Objects.requireNonNull(source);
            callback.a(source);
            return;
         }
         case 3: {
            a2.a_2.r(this.owner);
            p5.q_2.a_2 staticValue = q5.b_2.j;
            throw null;
         }
         default: {
            l6.r_2.a_2 dispatcher = (l6.r_2.a_2) this.owner;
            o4.d_2 value = (o4.d_2) this.argument;

            Objects.requireNonNull(dispatcher);
            // The empty synchronized block waits until no other thread holds value's monitor. It
            // throws NullPointerException if value is null, before listener.e receives it.
            synchronized (value) {
            }
            l6.r_2 listener = dispatcher.b;
            listener.e(value);
            return;
         }
      }
   }
   public final int kind;
   public final Object owner;
   public final Object argument;
}
