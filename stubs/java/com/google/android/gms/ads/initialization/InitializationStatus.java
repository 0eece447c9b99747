// Stand-in for the ad SDK's InitializationStatus: the result handed to the init listener.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
