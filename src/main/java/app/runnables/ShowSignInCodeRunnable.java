package app.runnables;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalrador.DLM.ContentManager;

import app.tvui.NetworkActivityFragment;
import app.tvui.SignInFragment;
import util.DeviceUtils;

/**
 * Kind 4: code sign-in is prepared; the overlay goes and the code and its address are shown, and
 * the address with the code as a QR code for the phone's camera.
 */
public final class ShowSignInCodeRunnable implements Runnable {
    public final SignInFragment.SignInDelegate delegate;

    public ShowSignInCodeRunnable(SignInFragment.SignInDelegate delegate, int kind) {
        this.delegate = delegate;
    }

    @Override
    public final void run() {
        SignInFragment fragment = delegate.outer;
        NetworkActivityFragment.hideNetworkActivity(fragment.getParentFragmentManager());
        ContentManager contentManager = DeviceUtils.getInstance(fragment.requireContext()).contentManager;
        fragment.binding.webCodeTextView.setText(contentManager.getCodeSigninCode());
        fragment.binding.webUrlTextView.setText(contentManager.getCodeSigninURL());
        try {
            BitMatrix code = new QRCodeWriter().encode(contentManager.getCodeSigninURL() + "?code=" + contentManager.getCodeSigninCode(), BarcodeFormat.QR_CODE, 512, 512);
            int[] pixels = new int[code.getWidth() * code.getHeight()];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = code.get(i % code.getWidth(), i / code.getWidth()) ? Color.BLACK : Color.WHITE;
            }
            fragment.binding.scanImageView.setImageBitmap(Bitmap.createBitmap(pixels, code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888));
        } catch (WriterException e) {
            // An address too long for a QR code leaves the box empty; the code and address above still show.
        }
    }
}
