/*
 * Base activity that reports each resume and stop to TestinAgent and, on resume, opens the lock
 * screen when start_home is true and a lock_pwd is stored.
 */
package vstc.QWCJS.client;

import android.app.Activity;

import com.testin.agent.TestinAgent;

import object.p2pipcam.utils.HomeWatcher;
import object.p2pipcam.utils.MySharedPreferenceUtil;

/**
 * 恢复时若已开启锁屏密码则显示锁屏界面
 */
public class GlobalActivity extends Activity {
	@Override
	public void onResume() {
		super.onResume();
		TestinAgent.onResume(this);
		if (MySharedPreferenceUtil.getBoolean(this, "start_home", false)
				&& MySharedPreferenceUtil.getString(this, "lock_pwd", null) != null) {
			HomeWatcher.startLockActivity(this);

		}
		
		
    }
	
	@Override  
    protected void onStop(){  
        super.onStop();  
		TestinAgent.onStop(this);
    }  

}
