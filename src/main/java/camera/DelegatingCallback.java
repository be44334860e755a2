/*
 * Holds one target object and an integer selector, and implements many callback interfaces. Each
 * method casts target to what that callback expects and forwards it. Only e, invoke, b and g
 * switch on the selector; the other methods ignore it. Their default branches take every selector
 * not listed, so an unexpected value runs the last branch rather than failing, unless its cast
 * then throws.
 */
package camera;

import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.trtc.TRTCCloudListener;
import com.drarara.base.ui.scan.QrCodeActivity;
import com.drarara.base.ui.web.WebFragment;
import com.drarara.kit.ui.dialog.LogoutDialog;
import com.drarara.kit.ui.settings.SettingsFragment;
import com.drarara.media.SnapshotListener;
import com.drarara.media.trtc.TRTCManager;
import com.weltevo.base.data.LiveDataEvent;

import java.util.List;
import java.util.regex.Pattern;

public final class DelegatingCallback implements k0.b_2.c_2, q5.o_2.b_2, q5.o_2.a_2, q5.f_2, s4.r_2.g_2, b5.z_2.a_2, p6.d_2, x.a0_2.a_2, androidx.activity.result.b_2, androidx.lifecycle.v_2, m7.f_2.c_2, TRTCCloudListener.TRTCSnapshotListener {
    // Selects which callback body the shared methods run
    public final int actionType;
    public final Object target;

    public DelegatingCallback(Object target, int actionType) {
        this.actionType = actionType;
        this.target = target;
    }

    @Override
    public void a(Object obj) {
        ((g4.g_2.a_2) obj).e((Exception) this.target);
    }

    /**
     * Gives a three-way result: 1 when the object's e accepts the candidate, 0 when it refuses,
     * and -1 when e throws s4.r_2.c_2.
     */
    @Override
    public int c(Object obj) {
        c4.l0 candidate = (c4.l0) this.target;
        Pattern pattern = s4.r_2.a;
        try {
            return ((s4.n_2) obj).e(candidate) ? 1 : 0;
        } catch (s4.r_2.c_2 ignored) {
            return -1;
        }
    }

    /**
     * Forwards the image to g only while h is set and i is clear. It sets i first, so later images
     * are skipped while i stays true.
     */
    @Override
    public void d(x.h0 image) {
        ba.c_2 analyzer = (ba.c_2) this.target;
        if (analyzer.h && !analyzer.i) {
            if (analyzer.g != null) {
                analyzer.i = true;
                analyzer.g.a(image, analyzer.l);
            }
        }
        // Runs on every path, whether or not the image was forwarded.
        image.close();
    }

    /**
     * Each selector keeps the completer somewhere and returns a label. Case 0 stores it on the
     * camera handle, case 1 hands it to an x.p_2 registered with x.u_2.p, and the default puts it
     * into the k reference of the target.
     */
    @Override
    public final Object e(k0.b_2.a_2 completer) {
        switch (this.actionType) {
            case 0:
                CameraHandle cameraHandle = (CameraHandle) this.target;
                a9.p_2.l(cameraHandle.releaseCompleter == null, "Camera can only be released once, so release completer should be null on creation.");
                cameraHandle.releaseCompleter = completer;
                return "Release[camera=" + cameraHandle + "]";
            case 1:
                x.u_2 cameraX = (x.u_2) this.target;
                // The registration and the returned label both happen while the class-wide lock m
                // is held.
                synchronized (x.u_2.m) {
                    x.u_2.p.a(new x.p_2(cameraX, completer, 0), a9.p_2.n());
                    return "CameraX shutdown";
                }
            default:
                ((androidx.camera.view.e_2) this.target).k.set(completer);
                return "textureViewImpl_waitForNextFrame";
        }
    }

    /**
     * Wraps the flags in a new c4.e1_2.d_2 and passes it, with the owner target, to the listener's
     * N.
     */
    @Override
    public void f(Object obj, q5.j_2 flags) {
        c4.e1_2 owner = (c4.e1_2) this.target;
        c4.e1_2.c_2 listener = (c4.e1_2.c_2) obj;
        int value = c4.f0_2.H;
        listener.N(owner, new c4.e1_2.d_2(flags));
    }

    /**
     * Case 4 passes the player's field C to b0, and case 5 passes the tracks to H. Every other
     * selector calls u with the target itself.
     */
    @Override
    public final void invoke(Object obj) {
        switch (this.actionType) {
            case 4:
                c4.f0_2 player = (c4.f0_2) this.target;
                ((c4.e1_2.c_2) obj).b0(player.C);
                return;
            case 5:
                n5.k_2 tracks = (n5.k_2) this.target;
                int value = c4.f0_2.H;
                ((c4.e1_2.c_2) obj).H(tracks);
                return;
            default:
                ((d4.z_2) obj).u((d4.z_2.a_2) this.target);
                return;
        }
    }

    /**
     * A null callback here is tolerated and the result is dropped, unlike
     * CallbackAdapter.onSuccess. A non-empty list is delivered as is, while a null or empty list
     * signals failure.
     */
    @Override
    public final void onSuccess(Object obj) {
        ca.a_2.a_3 callback = (ca.a_2.a_3) this.target;
        List list = (List) obj;
        if (callback == null) {
            return;
        }
        if (list != null && !list.isEmpty()) {
            callback.onSuccess(list);
        } else {
            callback.onFailure();
        }
    }

    /**
     * Selector 12 forwards a Uri to the QR activity. Any other selector treats the result as
     * androidx.activity.result.a_2 for the web fragment.
     */
    @Override
    public void b(Object obj) {
        switch (this.actionType) {
            case 12:
                QrCodeActivity.onUriResult((QrCodeActivity) this.target, (Uri) obj);
                return;
            default:
                WebFragment.handleQrCodeResult((WebFragment) this.target, (androidx.activity.result.a_2) obj);
                return;
        }
    }

    /**
     * Selector 14 passes a Boolean to the logout dialog. All others pass a LiveDataEvent to the
     * settings fragment, so the value must match the cast for the selector.
     */
    @Override
    public void g(Object obj) {
        switch (this.actionType) {
            case 14:
                LogoutDialog.onLogoutResult((LogoutDialog) this.target, (Boolean) obj);
                return;
            default:
                SettingsFragment.onUiInfoEvent((SettingsFragment) this.target, (LiveDataEvent) obj);
                return;
        }
    }

    /**
     * Hands the captured bitmap, together with the stored listener, to a static helper.
     */
    @Override
    public final void onSnapshotComplete(Bitmap bitmap) {
        TRTCManager.deliverSnapshot((SnapshotListener) this.target, bitmap);
    }
}
