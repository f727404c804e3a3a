/*
 * Presents a player media track to Java, with every call forwarded through the NativeScript
 * runtime to JavaScript in player.bundle.js. The getters read the track's identity, enabled state
 * and qualities, and the setters push the enabled state, target quality choices and an events
 * listener. Quality values cross the boundary as QualityBridge objects or as raw Lists whose
 * element types are not checked here. Each call builds an argument array sized to its parameters,
 * names the JavaScript method, and casts the returned value to the declared type.
 */
package com.valsafen.android.core.sbggen.player.track;

import com.tns.JavaScriptImplementation;

@JavaScriptImplementation(javaScriptFile = "./player.bundle.js")
public class MediaTrackBridge extends Object implements com.tns.NativeScriptHashCodeProvider, com.valsafen.android.core.player.track.MediaTrackBridge {
	public MediaTrackBridge(){
		super();
		
		// Binds the instance to its JavaScript object, and every method below dispatches through
		// that binding.
		com.tns.Runtime.initInstance(this);
	}
	
	/**
	 * Gives JavaScript access to Object's identity equality under a separate name, as
	 * NativeScriptHashCodeProvider expects; hashCode__super does the same for the hash code.
	 */
	public boolean equals__super(java.lang.Object other) {
		return super.equals(other);
	}
	public void clearTargetQuality() {
		java.lang.Object[] args = new java.lang.Object[0];
		com.tns.Runtime.callJSMethod(this, "clearTargetQuality", void.class, args);
	}
	public com.valsafen.android.core.player.track.QualityBridge getActiveQuality() {
		java.lang.Object[] args = new java.lang.Object[0];
		// The runtime is asked for a QualityBridge, and a null result passes through the cast
		// unchanged, so callers should be ready for no active quality.
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getActiveQuality", com.valsafen.android.core.player.track.QualityBridge.class, args);
		return (com.valsafen.android.core.player.track.QualityBridge)retVal;
	}
	public boolean getEnabled() {
		java.lang.Object[] args = new java.lang.Object[0];
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getEnabled", boolean.class, args);
		return (boolean)retVal;
	}
	public java.lang.String getId() {
		java.lang.Object[] args = new java.lang.Object[0];
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getId", java.lang.String.class, args);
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
	public java.util.List getQualities() {
		java.lang.Object[] args = new java.lang.Object[0];
		// The raw List carries no element type, so callers cast each entry themselves.
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getQualities", java.util.List.class, args);
		return (java.util.List)retVal;
	}
	public java.util.List getTargetQuality() {
		java.lang.Object[] args = new java.lang.Object[0];
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getTargetQuality", java.util.List.class, args);
		return (java.util.List)retVal;
	}
	public int getUid() {
		java.lang.Object[] args = new java.lang.Object[0];
		Object retVal =  com.tns.Runtime.callJSMethod(this, "getUid", int.class, args);
		return (int)retVal;
	}
	public int hashCode__super() {
		return super.hashCode();
	}
	public void setEnabled(boolean enabled) {
		java.lang.Object[] args = new java.lang.Object[1];
		// The boolean is autoboxed to Boolean so it fits the Object array handed to JavaScript.
		args[0] = enabled;
		com.tns.Runtime.callJSMethod(this, "setEnabled", void.class, args);
	}
	public void setEventsListener(com.valsafen.android.core.player.track.MediaTrackBridge.EventsListener listener) {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = listener;
		com.tns.Runtime.callJSMethod(this, "setEventsListener", void.class, args);
	}
	/**
	 * Hands the caller's List to the runtime as given, with no element checks on the Java side.
	 */
	public void setTargetQualities(java.util.List qualities) {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = qualities;
		com.tns.Runtime.callJSMethod(this, "setTargetQualities", void.class, args);
	}
	public void setTargetQuality(com.valsafen.android.core.player.track.QualityBridge quality) {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = quality;
		com.tns.Runtime.callJSMethod(this, "setTargetQuality", void.class, args);
	}

}
