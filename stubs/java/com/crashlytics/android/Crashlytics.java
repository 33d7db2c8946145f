// Stand-in for the Crashlytics crash-report kit (com.crashlytics.android.Crashlytics): a no-op
// kit; no crash is reported anywhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
