// Stands in for the Facebook SDK's Sharer and its result type.
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
