/*
 * Started service that watches the contacts data URI and, on each change, runs
 * DataManager.onContacterChange on a new thread. The observer is registered in onStartCommand and
 * unregistered in onDestroy. Nothing can bind to the service.
 */
package com.ixmevan.pecontact;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;

public class MonitorContactersService extends Service {
	
	/**
	 * Change callbacks are delivered through a Handler created on the constructing thread, so each
	 * change spawns a thread to keep the work off that thread.
	 */
	private ContentObserver mObserver = new ContentObserver(new Handler()) {		
		@Override
		public void onChange(boolean selfChange) {
			MyUtil.Log("Status", "联系人列表变化"+"-"+selfChange);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DataManager dm=new DataManager(MonitorContactersService.this);
                    dm.onContacterChange();
                }
            }).start();
        }
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
		
	public void onCreate() {
		super.onCreate();	
	}
	
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(mObserver);
		super.onDestroy();
	}	
		
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With notifyForDescendants set to false, only notifications for exactly this URI are
		// received. The same observer is registered again on every start command.
		getContentResolver().registerContentObserver(ContactsContract.Data.CONTENT_URI, false, mObserver);
		return super.onStartCommand(intent, flags, startId);
	}

}
