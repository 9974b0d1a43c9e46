package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

/**
 * Stand-in for Play Core's in-app review, which no registry serves. There is no store here to
 * show the review card: a launched flow is logged (tag "ReviewManager") and completes at once.
 */
public class ReviewManagerFactory {

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return new Task<>(new ReviewInfo(), null);
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                // Succeeds at once and only logs; Play Core shows the store's review card.
                Log.i("ReviewManager", "Review flow launched from " + activity.getClass().getName());
                return new Task<>(null, null);
            }
        };
    }
}
