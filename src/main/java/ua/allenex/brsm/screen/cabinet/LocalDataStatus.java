/*
 * Wraps a single-shot Boolean LiveData so that observers receive a plain boolean through
 * LocalDataObserver instead of a nullable Boolean.
 */
package ua.allenex.brsm.screen.cabinet;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

public class LocalDataStatus extends SingleLiveEvent<Boolean> {

    @MainThread
    public void observe(@NonNull LifecycleOwner owner, @NonNull LocalDataObserver observer) {
        super.observe(owner, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean t) {
                // Null values are dropped so that unboxing into the boolean parameter cannot
                // throw.
                if (t == null) {
                    return;
                }
                observer.onNewStatus(t);
            }
        });
    }

    public interface LocalDataObserver {
        void onNewStatus(boolean isNewStatus);
    }
}
