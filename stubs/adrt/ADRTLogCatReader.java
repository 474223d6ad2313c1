/*
 * Stand-in for the log reader of an on-device debugging IDE, which can't be had here. The app
 * calls onContext first thing in each of its entry points; this stand-in does nothing, so the
 * app runs as it would without that IDE attached.
 */
package adrt;

import android.content.Context;

public class ADRTLogCatReader {
	public static void onContext(Context context, String ideId) {
	}
}
