// Stand-in for the Umeng share SDK, for this project: the Activity base class of the app's
// WeChat callback screen (wxapi.WXEntryActivity). Adds nothing to Activity.
package com.umeng.socialize.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
