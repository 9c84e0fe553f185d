// Stand-in for the voice assistant (Bixby) SDK class ParamFilling (a slot value the assistant fills in later).
// The app only names the type, so it carries nothing.
package com.samsung.android.sdk.bixby.data;

public class ParamFilling {
}
