// Stand-in for the voice assistant (Bixby) SDK class ScreenStateInfo (what a screen can show, asked for by the assistant).
// The app only names the type, so it carries nothing.
package com.samsung.android.sdk.bixby.data;

public class ScreenStateInfo {
}
