/*
 * Application class that logs its creation and lazily builds one shared HandlerContainer. The
 * container holds two Handlers: one on the thread that first calls getHandler, and one on a
 * background HandlerThread named after the package.
 */
package com.norbelia.common;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;

public class NorbeLiaLib extends Application {
	private HandlerContainer handlerContainer;
	
	@Override 
	public void onCreate() {
		MyLog.d(this, "Application created");
	}
	
	/**
	 * Contains all the handler stuff
	 */
	public static class HandlerContainer {
		final NorbeLiaLib lib;
		private final Handler guiHandler;
		private final Handler slowHandler;
		
		public HandlerContainer(NorbeLiaLib lib, Handler guiHandler, Handler slowHandler) {
			this.lib = lib;
			this.guiHandler = guiHandler;
			this.slowHandler = slowHandler;
		}
		
		public Handler getGuiHandler() {
			return this.guiHandler;
		}
		
		public Handler getSlowHandler() {
			return this.slowHandler;
		}
	}
	
	/**
	 * Returns a HandlerContainer that is bound (contains a pointer) to this application
	 */
	public HandlerContainer getHandler() {
		if (this.handlerContainer == null) {
			HandlerThread slowThread = new HandlerThread(this.getPackageName());
			slowThread.start();
			
			// The no-argument Handler binds to the calling thread's Looper, so the first
			// getHandler call must come from the main thread for this to be the GUI handler.
			Handler guiHandler = new Handler();
			Handler slowHandler = new Handler(slowThread.getLooper());
			
			handlerContainer =  new HandlerContainer(this, guiHandler, slowHandler);
		}
		return handlerContainer;
	}
}
