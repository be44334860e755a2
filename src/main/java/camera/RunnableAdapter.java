/*
 * Wraps one target object and a selector so that run() performs one of fifteen fixed actions on
 * that target. Selectors 0 to 13 each have their own case. Any other value runs the default, which
 * casts the target to LoadingView.
 */
package camera;

import android.os.HandlerThread;

import com.weltevo.base.view.LoadingView;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

public final class RunnableAdapter implements Runnable {

    // Selects which task run() performs
    public final int actionType;
    public final Object target;

    public RunnableAdapter(Object target, int actionType) {
        this.actionType = actionType;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.actionType) {
            case 0:
                // Does nothing once the task is cancelled. Otherwise it passes a9.p_2.l whether
                // the owning handle's state is 6, then calls open(true).
                CameraHandle.DeviceCallback.ScheduledTask task = (CameraHandle.DeviceCallback.ScheduledTask) this.target;
                if (!task.cancelled) {
                    a9.p_2.l(task.this$1.this$0.state == 6, null);
                    task.this$1.this$0.open(true);
                    return;
                }
                return;
            case 1:
                x.e0_2 processor = (x.e0_2) this.target;
                // Under lock g, clears i and takes the pending image h. It nulls h before calling
                // e, so each image is handed on only once.
                synchronized (processor.g) {
                    processor.i = null;
                    x.h0 image = processor.h;
                    if (image != null) {
                        processor.h = null;
                        processor.e(image);
                    }
                }
                return;
            case 2:
                ((HandlerThread) this.target).quitSafely();
                return;
            case 3:
                x.t0 owner = (x.t0) this.target;
                // The k flag, checked under lock i, makes this close sequence run at most once,
                // even if the task runs repeatedly.
                synchronized (owner.i) {
                    if (!owner.k) {
                        owner.l.close();
                        owner.m.release();
                        owner.r.a();
                        owner.k = true;
                    }
                }
                return;
            case 4:
                ((c8.a_2) this.target).cancel(true);
                return;
            case 5:
                androidx.camera.view.d_2 viewImpl = (androidx.camera.view.d_2) this.target;
                // Calls the stored listener once and then clears it, so a second run finds null
                // and does nothing.
                androidx.camera.view.c_2.a_2 listener = viewImpl.g;
                if (listener != null) {
                    ((e0.c_2) listener).a();
                    viewImpl.g = null;
                    return;
                }
                return;
            case 6:
                h1.c_2 view = (h1.c_2) this.target;
                // Resets a, d and b and removes callback e. It then posts f after 500 ms, unless c
                // shows f is already posted.
                view.a = -1L;
                view.d = false;
                view.removeCallbacks(view.e);
                view.b = false;
                if (!view.c) {
                    view.postDelayed(view.f, 500L);
                    view.c = true;
                    return;
                }
                return;
            case 7:
                ((androidx.emoji2.text.i_2.b_2) this.target).c();
                return;
            case 8:
                z1.m_2 tracker = (z1.m_2) this.target;
                // Takes nested locks, tracker first and then its state h. It clears every entry of
                // b and sets d.
                synchronized (tracker) {
                    tracker.f = false;
                    z1.m_2.b_2 state = tracker.h;
                    synchronized (state) {
                        Arrays.fill(state.b, false);
                        state.d = true;
                    }
                }
                return;
            case 9:
                ((z1.q_2) this.target).a.a("END TRANSACTION", Collections.emptyList());
                return;
            case 10:
                c4.p1_2 holder = (c4.p1_2) this.target;
                int value = c4.p1_2.c_2.b;
                holder.d();
                return;
            case 11:
                b5.a0_2 period = (b5.a0_2) this.target;
                Map<String, String> map = b5.a0_2.M;
                period.x();
                return;
            case 12:
                com.google.android.exoplayer2.ui.b_2 control = (com.google.android.exoplayer2.ui.b_2) this.target;
                int constant = com.google.android.exoplayer2.ui.b_2.P;
                control.h(false);
                return;
            case 13:
                ((o5.q_2) this.target).k(2);
                return;
            default:
                LoadingView.runPendingAction((LoadingView) this.target);
                return;
        }
    }
}
