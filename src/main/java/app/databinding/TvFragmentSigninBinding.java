/*
 * Holds final references to the sign-in layout's root and to each of its views that has an id, all
 * set once in the constructor. ShowSignInCodeRunnable writes the code, the address and the QR
 * image into three of them; the rest are held so the layout's text and images can be reached by
 * name.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * View binding of layout tv_fragment_signin: its root and the views with an id, in id order.
 */
public final class TvFragmentSigninBinding {
    /**
     * The top-level ConstraintLayout of the inflated layout; every other field is one of its
     * descendants.
     */
    public final ConstraintLayout rootView;
    public final ImageView bannerImageView;
    /**
     * A ConstraintLayout Barrier places other views and shows no content of its own.
     */
    public final Barrier barrier3;
    public final View centerBottomDivider;
    public final View centerTopDivider;
    public final TextView orTextView;
    public final ConstraintLayout overscanLayout;
    public final TextView scanHintTextView;
    /**
     * Receives the 512 by 512 QR bitmap built from the sign-in address and code.
     */
    public final ImageView scanImageView;
    public final TextView scanIntroTextView;
    public final TextView scanTitleTextView;
    public final TextView titleTextView;
    /**
     * Set to the sign-in code when code sign-in is ready.
     */
    public final TextView webCodeTextView;
    public final TextView webHintTextView;
    public final TextView webStep1NumTextView;
    public final TextView webStep1TextView;
    public final TextView webStep2NumTextView;
    public final TextView webStep2TextView;
    public final TextView webStep3NumTextView;
    public final TextView webStep3TextView;
    public final TextView webTitleTextView;
    /**
     * Set to the sign-in address, which is the same address the QR code encodes, with the code
     * appended to it.
     */
    public final TextView webUrlTextView;

    public TvFragmentSigninBinding(ConstraintLayout rootView, ImageView bannerImageView, Barrier barrier3, View centerBottomDivider,
            View centerTopDivider, TextView orTextView, ConstraintLayout overscanLayout, TextView scanHintTextView,
            ImageView scanImageView, TextView scanIntroTextView, TextView scanTitleTextView, TextView titleTextView,
            TextView webCodeTextView, TextView webHintTextView, TextView webStep1NumTextView, TextView webStep1TextView,
            TextView webStep2NumTextView, TextView webStep2TextView, TextView webStep3NumTextView, TextView webStep3TextView,
            TextView webTitleTextView, TextView webUrlTextView) {
        // Only assignments happen here, with no lookups or null checks, so whoever builds the
        // binding must supply every view already found in the inflated layout.
        this.rootView = rootView;
        this.bannerImageView = bannerImageView;
        this.barrier3 = barrier3;
        this.centerBottomDivider = centerBottomDivider;
        this.centerTopDivider = centerTopDivider;
        this.orTextView = orTextView;
        this.overscanLayout = overscanLayout;
        this.scanHintTextView = scanHintTextView;
        this.scanImageView = scanImageView;
        this.scanIntroTextView = scanIntroTextView;
        this.scanTitleTextView = scanTitleTextView;
        this.titleTextView = titleTextView;
        this.webCodeTextView = webCodeTextView;
        this.webHintTextView = webHintTextView;
        this.webStep1NumTextView = webStep1NumTextView;
        this.webStep1TextView = webStep1TextView;
        this.webStep2NumTextView = webStep2NumTextView;
        this.webStep2TextView = webStep2TextView;
        this.webStep3NumTextView = webStep3NumTextView;
        this.webStep3TextView = webStep3TextView;
        this.webTitleTextView = webTitleTextView;
        this.webUrlTextView = webUrlTextView;
    }
}
