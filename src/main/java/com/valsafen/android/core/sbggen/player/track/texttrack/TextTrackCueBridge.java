/*
 * Exposes one text track cue to Java: its content, start and end times, id and track type. Each
 * read is forwarded through the NativeScript runtime to JavaScript in player.bundle.js and cast to
 * the declared Java type, and a separate method registers an events listener.
 */
package com.valsafen.android.core.sbggen.player.track.texttrack;

import com.tns.JavaScriptImplementation;

@JavaScriptImplementation(javaScriptFile = "./player.bundle.js")
public class TextTrackCueBridge extends Object implements com.tns.NativeScriptHashCodeProvider, com.valsafen.android.core.player.track.texttrack.TextTrackCueBridge {
	public TextTrackCueBridge(){
		super();
		
		// Binds the object to its JavaScript implementation, which every getter relies on.
		com.tns.Runtime.initInstance(this);
	}
	
	/**
	 * Gives JavaScript access to Object's identity equality, as NativeScriptHashCodeProvider
	 * expects.
	 */
	public boolean equals__super(java.lang.Object other) {
		return super.equals(other);
	}
	public java.lang.String getContent() {
		java.lang.Object[] args = new java.lang.Object[0];
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getContent", java.lang.String.class, args);
		return (java.lang.String)retVal;
	}
	public double getEndTime() {
		java.lang.Object[] args = new java.lang.Object[0];
		// Unboxes to a primitive double, so JavaScript must return a number; a null throws
		// NullPointerException, and the same holds for getStartTime.
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getEndTime", double.class, args);
		return (double)retVal;
	}
	public java.lang.String getId() {
		java.lang.Object[] args = new java.lang.Object[0];
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getId", java.lang.String.class, args);
		return (java.lang.String)retVal;
	}
	public double getStartTime() {
		java.lang.Object[] args = new java.lang.Object[0];
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getStartTime", double.class, args);
		return (double)retVal;
	}
	public java.lang.String getTrackType() {
		java.lang.Object[] args = new java.lang.Object[0];
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getTrackType", java.lang.String.class, args);
		return (java.lang.String)retVal;
	}
	public int hashCode__super() {
		return super.hashCode();
	}
	public void setEventsListener(com.valsafen.android.core.player.track.texttrack.TextTrackCueBridge.EventsListener listener) {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = listener;
		com.tns.Runtime.callJSMethod(this, "setEventsListener", void.class, args);
	}

}
