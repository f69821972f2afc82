/*
 * Declares an activity that adds nothing to the platform Activity defaults.
 */
package kr.co.sysavan.pinkfongid;

import android.app.Activity;

public final class PIDAuthStateShareProvider$FilterActivity extends Activity {
}
