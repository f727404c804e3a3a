/*
 * Lets Java read one video quality level from a JavaScript implementation in player.bundle.js: its
 * bandwidth, codecs, frame rate, dimensions, labels and availability. It can also register a
 * listener for the level's events. Every method names a JavaScript function, passes its arguments
 * in an Object array through the NativeScript runtime, and casts the result to its Java type.
 * These calls resolve only after the constructor has bound the object.
 */
package com.valsafen.android.core.sbggen.player.track;

import com.tns.JavaScriptImplementation;

@JavaScriptImplementation(javaScriptFile = "./player.bundle.js")
public class VideoQualityBridge extends Object implements com.tns.NativeScriptHashCodeProvider, com.valsafen.android.core.player.track.VideoQualityBridge {
	public VideoQualityBridge(){
		super();
		
		// Binds this object to its JavaScript counterpart before any method can call through it.
		com.tns.Runtime.initInstance(this);
	}
	
	/**
	 * equals__super and hashCode__super expose Object's identity-based behaviour to JavaScript, as
	 * NativeScriptHashCodeProvider expects.
	 */
	public boolean equals__super(java.lang.Object other) {
		return super.equals(other);
	}
	public boolean getAvailable() {
		java.lang.Object[] args = new java.lang.Object[0];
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
	public double getFrameRate() {
		java.lang.Object[] args = new java.lang.Object[0];
		// Unboxes to a primitive double, so a null or missing JavaScript result throws
		// NullPointerException rather than reading as zero.
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getFrameRate", double.class, args);
		return (double)retVal;
	}
	public int getHeight() {
		java.lang.Object[] args = new java.lang.Object[0];
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getHeight", int.class, args);
		return (int)retVal;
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
	public java.lang.String getName() {
		java.lang.Object[] args = new java.lang.Object[0];
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getName", java.lang.String.class, args);
		return (java.lang.String)retVal;
	}
	public int getWidth() {
		java.lang.Object[] args = new java.lang.Object[0];
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getWidth", int.class, args);
		return (int)retVal;
	}
	public int hashCode__super() {
		return super.hashCode();
	}
	/**
	 * Takes the shared QualityBridge listener type, the same one that audio qualities accept.
	 */
	public void setEventsListener(com.valsafen.android.core.player.track.QualityBridge.EventsListener listener) {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = listener;
		com.tns.Runtime.callJSMethod(this, "setEventsListener", void.class, args);
	}

}
