/*
 * Bundles two captured objects and an integer selector into one object that implements four
 * callback interfaces. Each interface method casts first and second to the types it expects and
 * forwards them. The kind field picks a branch only in e and invoke; apply and onSuccess ignore
 * it. An instance is therefore usable only through the interface whose casts match the objects it
 * was built with. Any other call fails with a ClassCastException.
 */
package camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

public final class CallbackAdapter implements k0.b_2.c_2, o.a_2, q5.o_2.a_2, p6.d_2 {
    public final int kind;
    public final Object first;
    public final Object second;

    public CallbackAdapter(Object first, Object second, int i) {
        this.kind = i;
        this.first = first;
        this.second = second;
    }

    /**
     * Passes first's field a to B on the incoming object to get a statement. It then binds each
     * element of first's list b at its position by runtime type. The bound statement goes to the
     * function held in second, and that function's result is returned.
     */
    @Override
    public Object apply(Object obj) {
        z1.d_2.b_2 query = (z1.d_2.b_2) this.first;
        o.a_2 function = (o.a_2) this.second;
        d2.d_2 statement = ((d2.b_2) obj).B(query.a);
        for (int i = 0; i < query.b.size(); i++) {
            Object arg = query.b.get(i);
            // Bind arguments use 1-based positions
            int index = i + 1;
            // A null argument goes to n0, which takes only the position and no value.
            if (arg == null) {
                statement.n0(index);
            } else if (arg instanceof Long) {
                statement.Q(index, (Long) arg);
            } else if (arg instanceof Double) {
                statement.E(index, (Double) arg);
            } else if (arg instanceof String) {
                statement.t(index, (String) arg);
            } else if (arg instanceof byte[]) {
                statement.V(index, (byte[]) arg);
            }
        }
        return function.apply(statement);
    }

    /**
     * Kind 0 queues the zoom update on the controller's executor, and kind 1 queues an x.q_2 task
     * on the object's executor d. Every other kind just stores the completer in the
     * AtomicReference held in first. Each branch returns a label string naming the operation.
     */
    @Override
    public final Object e(k0.b_2.a_2 completer) {
        int i = this.kind;
        if (i == 0) {
            ZoomController zoomController = (ZoomController) this.first;
            x.c1_2 zoomState = (x.c1_2) this.second;
            zoomController.executor.execute(new CompleterRunnable(zoomController, completer, zoomState, 1));
            return "setZoomRatio";
        } else if (i != 1) {
            ((AtomicReference) this.first).set(completer);
            // The label is second with "-Surface" appended, so a second of "Preview" gives
            // "Preview-Surface".
            return ((String) this.second) + "-Surface";
        } else {
            x.u_2 cameraX = (x.u_2) this.first;
            Context context = (Context) this.second;
            Executor executor = cameraX.d;
            // The elapsedRealtime reading is taken here on the calling thread, before the task is
            // queued, and is passed into it together with the same executor.
            executor.execute(new x.q_2(cameraX, context, executor, completer, SystemClock.elapsedRealtime()));
            return "CameraX initInternal";
        }
    }

    /**
     * Kind 4 hands the exception in second to k0. Every other kind passes the info in second to
     * i0, then to B with its fields a, b, c and d in that order.
     */
    @Override
    public final void invoke(Object obj) {
        if (this.kind == 4) {
            d4.z_2.a_2 event = (d4.z_2.a_2) this.first;
            Exception exc = (Exception) this.second;
            ((d4.z_2) obj).k0(event, exc);
        } else {
            d4.z_2.a_2 event = (d4.z_2.a_2) this.first;
            r5.p_2 info = (r5.p_2) this.second;
            d4.z_2 listener = (d4.z_2) obj;
            listener.i0(event, info);
            listener.B(event, info.a, info.b, info.c, info.d);
        }
    }

    /**
     * A null or empty result list counts as failure. Otherwise the bitmap from second is paired
     * with the list in a new ba.a_2 and delivered.
     */
    @Override
    public void onSuccess(Object obj) {
        ca.a_2.a_3 callback = (ca.a_2.a_3) this.first;
        Bitmap bitmap = (Bitmap) this.second;
        List list = (List) obj;
        if (list == null || list.isEmpty()) {
            callback.onFailure();
        } else {
            callback.onSuccess(new ba.a_2<>(bitmap, list));
        }
    }
}
