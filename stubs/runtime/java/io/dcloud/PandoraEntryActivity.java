package io.dcloud;

import android.app.Activity;

/**
 * Stand-in for the uni-app runtime SDK: the activity that hosts the uni-app pages. A plain
 * activity here.
 */
public class PandoraEntryActivity extends Activity {
}
