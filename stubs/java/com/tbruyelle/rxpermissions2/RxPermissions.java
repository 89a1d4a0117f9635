// Stand-in for the RxPermissions library, which is not served here; only the members this app
// calls.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

/**
 * Runtime permissions as an Observable: request emits true once all are granted, false otherwise.
 */
public class RxPermissions {

    private static final String TAG = "RxPermissions.fragment";

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Emits one Boolean and completes. Missing permissions are asked for through a headless
     * fragment when subscribed.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(new Callable<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                List<String> missing = new ArrayList<>();
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
                if (missing.isEmpty()) {
                    return Observable.just(true);
                }
                FragmentManager fm = activity.getSupportFragmentManager();
                PermissionsFragment fragment = new PermissionsFragment();
                fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
                return fragment.request(missing.toArray(new String[0]));
            }
        });
    }

    /**
     * Headless fragment that asks for permissions and hears the answer.
     */
    public static class PermissionsFragment extends Fragment {
        private static final int REQUEST_CODE = 42;

        // Keeps the answer for a subscriber that comes after it.
        private final AsyncSubject<Boolean> subject = AsyncSubject.create();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        Observable<Boolean> request(String[] permissions) {
            requestPermissions(permissions, REQUEST_CODE);
            return subject;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode != REQUEST_CODE) {
                return;
            }
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                fm.beginTransaction().remove(this).commitAllowingStateLoss();
            }
            subject.onNext(granted);
            subject.onComplete();
        }
    }
}
