// Stand-in for the ads SDK's initialisation status handed to the init listener.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
