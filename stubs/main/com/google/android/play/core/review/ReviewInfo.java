package com.google.android.play.core.review;

/** Stand-in for Play Core's review info: a grant to show one review flow. */
public final class ReviewInfo {
    ReviewInfo() {
    }
}
