/*
 * Turns result codes from a script run into events on the owning proxy. Code 1 raises jsiExit with
 * the script's local variables. Code 2 first flashes the error bundle carried in the message, then
 * raises jsiError. Code 3 raises jsiTimeout.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

final class JsiHandler extends Handler {
	final ProxyTransparent proxy;

	JsiHandler(final ProxyTransparent p) {
		this.proxy = p;
	}
	
	public final void handleMessage(final Message m) {
		switch (m.what) {

		case 3:
			Logger.logDebug("ProxyTransparent", "jsi timeout");
			proxy.doEvent("jsiTimeout", EventLevel.Error, null);
			break;
		
		case 2:
			Logger.logDebug("ProxyTransparent", "jsi error");
			ErrorUtils.flashErrorBundle(proxy, m.getData());
			proxy.doEvent("jsiError", EventLevel.Error, null);
			break;
		
		case 1:
			Logger.logDebug("ProxyTransparent", "jsi exit have vars "+(proxy.jsInterface._getLocalVars() != null));
			proxy.doEvent("jsiExit", EventLevel.None, proxy.jsInterface._getLocalVars());
			break;

		// Any other code is logged as an error but still raised, as jsiUnknown, with the local
		// variables attached.
		default:
			Logger.logError("ProxyTransparent", "jsiHandler: unexpected JSI what "+m.what);
			proxy.doEvent("jsiUnknown", EventLevel.Error, proxy.jsInterface._getLocalVars());
			break;
			
			
		}
	}
	
	
}
