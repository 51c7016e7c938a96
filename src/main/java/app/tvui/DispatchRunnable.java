/*
 * Runs one of four deferred actions picked by an int, with three untyped arguments that each
 * branch casts to the types it needs; a wrong type throws ClassCastException when run. Type 0
 * swaps the activity's content fragment. Type 1 copies a built list into the a0_2.a_2 state owned
 * by an l0_2. Type 2 forwards an event's a and b fields with data to u_2.t. Any other type
 * forwards its two arguments to the z method of dispatcher.b.
 */
package app.tvui;

import androidx.fragment.app.FragmentManager;

import com.jalrador.tv.ContentBrowseActivity;

import java.util.AbstractCollection;
import java.util.Objects;

import k4.e0_2;
import k4.l0_2;
import k4.t0_2;

import l4.a0_2;

import p5.u_2;

import com.google.common.collect.ImmutableList;

public final class DispatchRunnable implements Runnable {
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;

    public DispatchRunnable(Object first, Object second, Object third, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch(this.type) {
            case 0: {
                // The replace is committed with commitAllowingStateLoss, so it still goes through
                // after the activity has saved its state, and the change is then not kept on
                // restore.
                FragmentManager fragmentManager = ((ContentBrowseActivity.ContentStateDelegate)this.first).activity.getSupportFragmentManager();
                // The fragment is built by class name from the Class in `second`, and `third`
                // must be a String.
                fragmentManager.beginTransaction().replace(android.R.id.content, (Class<? extends androidx.fragment.app.Fragment>) this.second, null, (String)this.third).commitAllowingStateLoss();
                break;
            }
            case 1: {
                l0_2 owner = (l0_2)this.first;
                ImmutableList.Builder listBuilder = (ImmutableList.Builder)this.second;
                p5.q_2.a_2 periodId = (p5.q_2.a_2)this.third;
                a0_2 collector = owner.c;
                AbstractCollection periods = listBuilder.build();
                a0_2.a_2 queue = collector.h;
                t0_2 player = collector.k;
                Objects.requireNonNull(player);
                Objects.requireNonNull(queue);
                queue.b = ImmutableList.copyOf(periods);
                // For an empty list, e and f keep their previous values. Only a non-empty list
                // sets e to its first element and f to the id from third, which must then be
                // non-null.
                if (!periods.isEmpty()) {
                    queue.e = (p5.q_2.a_2)((ImmutableList)periods).get(0);
                    Objects.requireNonNull(periodId);
                    queue.f = periodId;
                }
                // d is computed by the static b from the player, the new list, e and a only while
                // it is still null; later runs keep the existing value.
                if (queue.d == null) {
                    queue.d = a0_2.a_2.b(player, queue.b, queue.e, queue.a);
                }
                queue.d(player.C());
                break;
            }
            case 2: {
                u_2.a_2 event = (u_2.a_2)this.first;
                u_2 source = (u_2)this.second;
                p5.n_2 data = (p5.n_2)this.third;
                source.t(event.a, event.b, data);
                break;
            }
            default: {
                l6.r_2.a_2 dispatcher = (l6.r_2.a_2)this.first;
                e0_2 payload = (e0_2)this.second;
                o4.g_2 details = (o4.g_2)this.third;
                l6.r_2 listener = dispatcher.b;
                listener.z(payload, details);
                break;
            }
        }

    }
}
