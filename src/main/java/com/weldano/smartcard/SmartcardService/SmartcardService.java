/*
 * Bound service that gives each client process its own SmartcardManager binder, keyed by the pid
 * the client puts in the "myPid" intent extra. onBind checks the action, drops entries whose
 * process has stopped, then returns the cached manager or a new one. onUnbind disconnects and
 * removes the caller's entry, and onDestroy disconnects every entry still held. cardMap is the
 * only shared state.
 */
package com.weldano.smartcard.SmartcardService;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SmartcardService extends Service {

	private static final String logTag = "SmartcardService";
	
	private static final int MAX_CHANNEL = 3;
	
	/**
	 * The capacity only sizes the initial table; it does not limit how many clients can bind.
	 */
	private final HashMap <Integer, SmartcardManager > cardMap = new HashMap<Integer, SmartcardManager>(MAX_CHANNEL);

	public SmartcardService() {
		super();
	}

    @Override
    public void onCreate() 
    {
        Log.d(logTag, "SmartcardService::onCreate");
        Log.d(logTag, "Smartcard Service UID is " + android.os.Process.myUid());
        
        super.onCreate();
    }
    
    @Override
    public void onDestroy()
    {
        Log.d(logTag, "SmartcardService::onDestory");
        
        // Disconnect failures are ignored so each remaining entry is still tried before the
        // service stops.
        Iterator<Integer> iter = cardMap.keySet().iterator();
		while (iter.hasNext()) {
			int pid = iter.next();
			try {
				Log.d(logTag, "SmartcardService::onDestroy::(" +  pid + ").disconnect()");
				cardMap.get(pid).disconnect();
			} catch (RemoteException e) {
            }
		}
        super.onDestroy();
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(logTag, "SmartcardService::onBind");
		SmartcardManager card = null;
		
		// Only intents whose action is SmartcardManager's fully qualified class name get a binder;
		// any other action gets null.
		if (!SmartcardManager.class.getName().equals(intent.getAction())) {
			Log.e(logTag, "onBind::Error!! Invalid action!! = " + intent.getAction());
			return null;
		}
		
		// Pruning runs before the lookup and releases managers of clients that died without
		// unbinding.
		disconnectUnreferencedChannel();
		int pid = intent.getIntExtra("myPid", -1);
		Log.d(logTag, "onBind (" + pid + ") !!!");
		

		// -1 is the default when the extra is missing, so any negative pid is rejected.
		if (pid < 0)
		{
			Log.e(logTag, "onBind::Intent don't has extra value of pid");
			return null;
		}
		
		card = cardMap.get(pid);

		// A second bind from the same pid shares the existing manager instead of creating another.
		if (card != null)
		{
			Log.d(logTag, "onBind::Already created. return exist card object");
		}
		else
		{
			card = new SmartcardManager();
			Log.d(logTag, "SmartcardManager Create!!!!");
			cardMap.put(pid, card);
		}
		return card;
	}
	
	@Override
    public void onRebind(Intent intent) {
        Log.d(logTag, "SmartcardService::onRebind");
        super.onRebind(intent);
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(logTag, "SmartcardService::onUnbind");
        
        int pid = intent.getIntExtra("myPid", -1);
        Log.d(logTag, "onUnbind (" + pid + ") !!!");
       
        if (pid < 0)
        {
        	Log.d(logTag, "onUnbind Error! intent pid is null");
        	return false;
        }
        
        SmartcardManager card = cardMap.get(pid);
        
        if (card != null)
        {
        	try {
				card.disconnect();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
        	// The entry is removed even if disconnect threw, so a later bind from this pid gets a
        	// new manager.
        	cardMap.remove(pid);
        	Log.d(logTag, "Remove SmartcardManager!!!");
        }
        // The default return is false, so onRebind is not requested for later binds.
        return super.onUnbind(intent);
    }

	private boolean isRunningProcess(int pid) {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> proc = am.getRunningAppProcesses();
				
		Iterator<ActivityManager.RunningAppProcessInfo> iter = proc.iterator();
		while (iter.hasNext()) {
				  if (iter.next().pid == pid)
				  {
						Log.d(logTag, pid + " is running!!");
						return true;
				  }
		}
		Log.d(logTag, pid + " is not running!!");
		return false;
	}
	
	private void disconnectUnreferencedChannel() {
		Iterator<Integer> iter = cardMap.keySet().iterator();
		while (iter.hasNext()) {
			int id = iter.next();
				if (!isRunningProcess(id)) {
				try {
					cardMap.get(id).disconnect();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// Removing through the iterator avoids a ConcurrentModificationException while
				// keySet is being walked.
				iter.remove();
			}
		}
	}
	
	private boolean isExpired() {
		Calendar cal = Calendar.getInstance();
		Log.d(logTag, "[isExpired] Calendar.YEAR = " + cal.get(Calendar.YEAR));
		Log.d(logTag, "[isExpired] Calendar.MONTH = " + cal.get(Calendar.MONTH));
		/** The build date is hard coded into "TEST_BUILD_YEAR" and "TEST_BUILD_MONTH". */
		final int TEST_BUILD_YEAR = 2010;
		final int TEST_BUILD_MONTH = Calendar.SEPTEMBER;
		// Returns true for any year after the build year; in other years the result depends only
		// on whether the zero-based current month is at or after the build month.
		boolean bExpired = cal.get(Calendar.YEAR) > TEST_BUILD_YEAR ? true : cal.get(Calendar.MONTH) >= TEST_BUILD_MONTH;
		return bExpired;
	}
}
