/*
 * Presents a text track to Java while JavaScript in player.bundle.js holds its behaviour. The
 * getters return its cues, identity, kind, language, mode, ready state and type, and the setters
 * change the mode or register an events listener. Each call goes through the NativeScript runtime
 * with the method name, an Object array of arguments and the expected Java return type, then casts
 * the result.
 */
package com.valsafen.android.core.sbggen.player.track.texttrack;

import com.tns.JavaScriptImplementation;

@JavaScriptImplementation(javaScriptFile = "./player.bundle.js")
public class TextTrackBridge extends Object implements com.tns.NativeScriptHashCodeProvider, com.valsafen.android.core.player.track.texttrack.TextTrackBridge {
	public TextTrackBridge(){
		super();
		
		// Attaches the instance to its JavaScript object, and every callJSMethod below depends on
		// it.
		com.tns.Runtime.initInstance(this);
	}
	
	/**
	 * Makes Object's identity equality and hash code reachable from JavaScript under separate
	 * names, which NativeScriptHashCodeProvider expects.
	 */
	public boolean equals__super(java.lang.Object other) {
		return super.equals(other);
	}
	public java.util.List getActiveCues() {
		java.lang.Object[] args = new java.lang.Object[0];
		// Returns a raw List whose element type is whatever the JavaScript side supplies, so
		// entries need a cast by the caller; getCues works the same way.
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getActiveCues", java.util.List.class, args);
		return (java.util.List)retVal;
	}
	public java.util.List getCues() {
		java.lang.Object[] args = new java.lang.Object[0];
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getCues", java.util.List.class, args);
		return (java.util.List)retVal;
	}
	public java.lang.String getId() {
		java.lang.Object[] args = new java.lang.Object[0];
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getId", java.lang.String.class, args);
		return (java.lang.String)retVal;
	}
	public java.lang.String getInBandMetadataTrackDispatchType() {
		java.lang.Object[] args = new java.lang.Object[0];
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getInBandMetadataTrackDispatchType", java.lang.String.class, args);
		return (java.lang.String)retVal;
	}
	public java.lang.String getKind() {
		java.lang.Object[] args = new java.lang.Object[0];
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getKind", java.lang.String.class, args);
		return (java.lang.String)retVal;
	}
	public java.lang.String getLabel() {
		java.lang.Object[] args = new java.lang.Object[0];
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getLabel", java.lang.String.class, args);
		return (java.lang.String)retVal;
	}
	public java.lang.String getLanguage() {
		java.lang.Object[] args = new java.lang.Object[0];
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getLanguage", java.lang.String.class, args);
		return (java.lang.String)retVal;
	}
	public java.lang.String getMode() {
		java.lang.Object[] args = new java.lang.Object[0];
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getMode", java.lang.String.class, args);
		return (java.lang.String)retVal;
	}
	/**
	 * The primitive int cast throws NullPointerException if JavaScript returns no value.
	 */
	public int getReadyState() {
		java.lang.Object[] args = new java.lang.Object[0];
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getReadyState", int.class, args);
		return (int)retVal;
	}
	public java.lang.String getType() {
		java.lang.Object[] args = new java.lang.Object[0];
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getType", java.lang.String.class, args);
		return (java.lang.String)retVal;
	}
	/**
	 * getUid returns an int while getId returns a String, so the two identifiers cannot be
	 * compared directly.
	 */
	public int getUid() {
		java.lang.Object[] args = new java.lang.Object[0];
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getUid", int.class, args);
		return (int)retVal;
	}
	public int hashCode__super() {
		return super.hashCode();
	}
	public void setEventsListener(com.valsafen.android.core.player.track.texttrack.TextTrackBridge.EventsListener listener) {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = listener;
		com.tns.Runtime.callJSMethod(this, "setEventsListener", void.class, args);
	}
	/**
	 * Java applies no check to the mode string, so any validation is left to the JavaScript side.
	 */
	public void setMode(java.lang.String mode) {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = mode;
		com.tns.Runtime.callJSMethod(this, "setMode", void.class, args);
	}

}
