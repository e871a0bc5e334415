/*
 * Stand-in part of the legacy Places API (play-services-places is not served): the PendingResult
 * of a LocalGeoDataApi call. The result is ready when it is made, so await returns it at once and
 * a callback is posted to the main thread, as the real client delivers on its looper; a canceled
 * result delivers nothing.
 */
package com.google.android.gms.location.places;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

import java.util.concurrent.TimeUnit;

final class LocalPendingResult<R extends Result> extends PendingResult<R> {

    private final R result;
    private volatile boolean canceled;

    LocalPendingResult(R result) {
        this.result = result;
    }

    @Override
    public R await() {
        return result;
    }

    @Override
    public R await(long time, TimeUnit units) {
        return result;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!canceled) callback.onResult(result);
        });
    }

    @Override
    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit units) {
        setResultCallback(callback);
    }
}
