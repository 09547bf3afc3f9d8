package com.renvevel.aiproforremote.manager;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the camera file screens' handlers (1 = refresh timeout, 1111 = reload the list,
 * 1112 = loading done) while their screens are open; nothing reads them back.
 */
public class ManagerHandler {

	private static ManagerHandler managerHandler;

	private final List<Handler> handlers = new ArrayList<Handler>();

	public static synchronized ManagerHandler getManagerHandler() {
		if (managerHandler == null) {
			managerHandler = new ManagerHandler();
		}
		return managerHandler;
	}

	public synchronized void addHanlder(Handler handler) {
		handlers.add(handler);
	}

	/** A closing screen takes its handler out, so the registry keeps no destroyed screen. */
	public synchronized void removeHandler(Handler handler) {
		handlers.remove(handler);
	}
}
