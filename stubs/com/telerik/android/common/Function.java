// Stand-in for Telerik UI for Android's Function (com.telerik.android.common, not served),
// written from the app's calls.
package com.telerik.android.common;

public interface Function<T, R> {
    R apply(T argument);
}
