/*
 * Preference activity whose isMusicEnabled reads the "music" flag from the default shared
 * preferences, with an unset flag read as true. Both sound players check this flag.
 */
package jp.co.telladex.prankhouse;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Prefs extends PreferenceActivity {
	public static boolean isMusicEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("music", true);
	}
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}
}
