package app.tvui;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.app.ErrorSupportFragment;

/**
 * A click takes errorFragment down through the same remove() step that hideNetworkActivity uses for
 * the overlay, in its own transaction.
 */
public final class DismissErrorClickListener implements View.OnClickListener {
   public final FragmentManager fragmentManager;
   public final ErrorSupportFragment errorFragment;

   public DismissErrorClickListener(FragmentManager fragmentManager, ErrorSupportFragment errorFragment) {
      this.fragmentManager = fragmentManager;
      this.errorFragment = errorFragment;
   }

   @Override public final void onClick(View v) {
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.remove(errorFragment);
      transaction.commit();
   }
}
