/*
 * Carries a PrepareFragment delegate as a USB permission callback, so code holding the callback
 * can reach its data.
 */
package app.ui;

import app.usb.UsbDeviceMonitor;

public class UsbAuthorizationCallback implements UsbDeviceMonitor.UsbPermissionCallback {
    public final PrepareFragment.PrepareDelegate delegate;
    public UsbAuthorizationCallback(PrepareFragment.PrepareDelegate authDelegate) {
        delegate = authDelegate;
    }
}
