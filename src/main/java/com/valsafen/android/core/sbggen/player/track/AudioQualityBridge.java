/*
 * Gives Java code an object that implements the player's audio quality interface, while JavaScript
 * in player.bundle.js carries out every call. Each method packs its arguments into an Object array
 * and hands it to the NativeScript runtime with a method name and the expected return type, then
 * casts what comes back. The constructor's binding must happen before any of these calls can reach
 * the JavaScript counterpart.
 */
package com.valsafen.android.core.sbggen.player.track;

import com.tns.JavaScriptImplementation;

@JavaScriptImplementation(javaScriptFile = "./player.bundle.js")
public class AudioQualityBridge extends Object implements com.tns.NativeScriptHashCodeProvider, com.valsafen.android.core.player.track.AudioQualityBridge {
	public AudioQualityBridge(){
		super();
		
		// Attaches this instance to its JavaScript implementation, which every later callJSMethod
		// on this object relies on.
		com.tns.Runtime.initInstance(this);
	}
	
	/**
	 * Exposes Object's identity-based equals under a separate name so the JavaScript side can
	 * reach the base behaviour, as the NativeScriptHashCodeProvider interface expects.
	 */
	public boolean equals__super(java.lang.Object other) {
		return super.equals(other);
	}
	public boolean getAvailable() {
		java.lang.Object[] args = new java.lang.Object[0];
		// The string must match the JavaScript method name exactly, because renaming the Java
		// method leaves dispatch unchanged. The primitive cast throws NullPointerException if the
		// JavaScript side returns no value.
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getAvailable", boolean.class, args);
		return (boolean)retVal;
	}
	public int getAverageBandwidth() {
		java.lang.Object[] args = new java.lang.Object[0];
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getAverageBandwidth", int.class, args);
		return (int)retVal;
	}
	public int getBandwidth() {
		java.lang.Object[] args = new java.lang.Object[0];
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getBandwidth", int.class, args);
		return (int)retVal;
	}
	public java.lang.String getCodecs() {
		java.lang.Object[] args = new java.lang.Object[0];
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getCodecs", java.lang.String.class, args);
		return (java.lang.String)retVal;
	}
	public int getId() {
		java.lang.Object[] args = new java.lang.Object[0];
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getId", int.class, args);
		return (int)retVal;
	}
	public java.lang.String getLabel() {
		java.lang.Object[] args = new java.lang.Object[0];
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getLabel", java.lang.String.class, args);
		return (java.lang.String)retVal;
	}
	/**
	 * Returns a boxed Long, so a null from JavaScript passes through to the caller instead of
	 * failing as the int getters would.
	 */
	public java.lang.Long getMaxAudioSamplingRate() {
		java.lang.Object[] args = new java.lang.Object[0];
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getMaxAudioSamplingRate", java.lang.Long.class, args);
		return (java.lang.Long)retVal;
	}
	public java.lang.Long getMinAudioSamplingRate() {
		java.lang.Object[] args = new java.lang.Object[0];
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getMinAudioSamplingRate", java.lang.Long.class, args);
		return (java.lang.Long)retVal;
	}
	public java.lang.String getName() {
		java.lang.Object[] args = new java.lang.Object[0];
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getName", java.lang.String.class, args);
		return (java.lang.String)retVal;
	}
	public int hashCode__super() {
		return super.hashCode();
	}
	public void setEventsListener(com.valsafen.android.core.player.track.QualityBridge.EventsListener listener) {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = listener;
		com.tns.Runtime.callJSMethod(this, "setEventsListener", void.class, args);
	}

}
