/*
 * Shows a welcome screen with a continue button, and its text depends on a CSC feature setting. On
 * each resume, the launch count stored in the adb_prefs preferences decides what happens. At or
 * above LAUNCH_LIMIT, the activity goes straight to feature selection and finishes. Below it, a
 * delayed task is posted to run after 30 seconds. Leaving the screen cancels that task, so each
 * resume restarts the full delay. This class only reads launch_count.
 */
package com.sec.android.autobackup.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.android.feature.SemCscFeature;
import com.sec.android.autobackup.R;

public class LauncherActivity extends ABDBaseActivity {

	int launch_count=0;
    final Integer LAUNCH_LIMIT=1;
    SharedPreferences sharedPreferences;
    Button continue_button;
    TextView descriptionTextView;
    Handler mHandler;
    Runnable mRunnable;
    View.OnClickListener continueButtonClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, so the no-title request comes
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_launcher);
        sharedPreferences = getSharedPreferences("adb_prefs", Context.MODE_PRIVATE);
        descriptionTextView=(TextView)this.findViewById(R.id.welcome_description);
        String descriptionString="";
        // If the config string contains TV_backup_not_supported, the single description is used.
        // Otherwise three description lines are joined with blank lines between them.
        if(SemCscFeature.getInstance().getString("CscFeature_Common_ConfigYuva").contains("TV_backup_not_supported")){
        	descriptionString=this.getString(R.string.launcher_description);
        }else{
        	descriptionString=this.getString(R.string.adb_launcher_description)+"\n\n"+this.getString(R.string.adb_launcher_description_line2)+"\n\n"+this.getString(R.string.adb_launcher_description_line3);
        }
        descriptionTextView.setText(descriptionString);
        continue_button=(Button)this.findViewById(R.id.continue_button);
        continueButtonClickListener=new LauncherContinueClickListener(this);
        continue_button.setOnClickListener(continueButtonClickListener);
        // The handler is created on the UI thread, so it posts the delayed task to that thread's
        // looper.
        mHandler=new Handler();
        mRunnable=new LauncherDelayedStartTask(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        launch_count=sharedPreferences.getInt("launch_count", 0);
        if (launch_count >= LAUNCH_LIMIT) {
            startFeatureSelectionActivity();
        } else {
            mHandler.postDelayed(mRunnable, 30000L);
        }
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		// Removing the callback keeps the task from running while the screen is not in front, and
		// onResume posts it again with the full delay.
		mHandler.removeCallbacks(mRunnable);
	}
    
    /**
     * Start feature selection activity. The welcome screen finishes, so Back from feature
     * selection does not return here (onResume would start feature selection again).
     */
    final void startFeatureSelectionActivity()
    {
        Intent featureIntent=new Intent(this,FeatureSelectionActivity.class);
        this.startActivity(featureIntent);
        finish();
    }
}
