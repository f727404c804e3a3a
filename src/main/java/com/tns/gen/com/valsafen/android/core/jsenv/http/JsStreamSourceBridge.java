/*
 * Generated bridge that hands each stream-source call to a JavaScript implementation through
 * com.tns.Runtime.callJSMethod, packing the arguments into an Object array in declared order. The
 * two __super methods instead return Object's own equals and hashCode results.
 */
package com.tns.gen.com.valsafen.android.core.jsenv.http;

public class JsStreamSourceBridge extends Object implements com.tns.NativeScriptHashCodeProvider, com.valsafen.android.core.jsenv.http.JsStreamSourceBridge {
	public JsStreamSourceBridge(){
		super();
		// Links this Java object to its JavaScript counterpart, so the forwarding calls below can
		// dispatch on this instance.
		com.tns.Runtime.initInstance(this);
	}
	public boolean equals__super(java.lang.Object other){
		boolean value = super.equals(other);
		return value;
	}

	public java.nio.ByteBuffer getBuffer(){
		java.lang.Object[] args = new java.lang.Object[0];
		// The cast is applied to whatever the JavaScript getBuffer returns, so any other result
		// type throws ClassCastException here.
		return (java.nio.ByteBuffer)com.tns.Runtime.callJSMethod(this, "getBuffer", java.nio.ByteBuffer.class, args);
	}

	public int hashCode__super(){
		int value = super.hashCode();
		return value;
	}

	public void onBytes(int param_0){
		java.lang.Object[] args = new java.lang.Object[1];
		// The int is autoboxed to Integer so it can go into the Object array.
		args[0] = param_0;
		com.tns.Runtime.callJSMethod(this, "onBytes", void.class, args);
	}

	public void onClose(){
		java.lang.Object[] args = new java.lang.Object[0];
		com.tns.Runtime.callJSMethod(this, "onClose", void.class, args);
	}

	public void onError(boolean param_0, java.lang.String param_1){
		java.lang.Object[] args = new java.lang.Object[2];
		args[0] = param_0;
		args[1] = param_1;
		com.tns.Runtime.callJSMethod(this, "onError", void.class, args);
	}

}
