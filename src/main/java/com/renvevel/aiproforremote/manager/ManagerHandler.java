package com.renvevel.aiproforremote.manager;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * The handlers of the camera file screens, kept so other parts can reach them (1 = refresh
 * timeout, 1111 = reload the list, 1112 = loading done).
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
}
