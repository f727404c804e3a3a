/*
 * Lets JavaScript implement the player Callback: the constructor registers the instance with the
 * NativeScript runtime, then onSuccess and onError pack their arguments into an Object array and
 * pass it to Runtime.callJSMethod with void.class, so nothing is returned.
 */
package com.tns.gen.com.valsafen.android.core.player;

/**
 * Each callback forwards its arguments by name to JavaScript.
 */
public class Callback extends Object implements com.tns.NativeScriptHashCodeProvider, com.valsafen.android.core.player.Callback {
	public Callback(){
		super();
		com.tns.Runtime.initInstance(this);
	}
	/**
	 * Gives direct access to Object.equals, skipping any override on this instance.
	 */
	public boolean equals__super(java.lang.Object other){
		boolean value = super.equals(other);
		return value;
	}

	public int hashCode__super(){
		int value = super.hashCode();
		return value;
	}

	public void onError(com.valsafen.android.api.error.ErrorCode param_0, java.lang.String param_1){
		java.lang.Object[] args = new java.lang.Object[2];
		args[0] = param_0;
		args[1] = param_1;
		// The name string must match the JavaScript handler exactly.
		com.tns.Runtime.callJSMethod(this, "onError", void.class, args);
	}

	public void onSuccess(java.lang.Object param_0){
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = param_0;
		com.tns.Runtime.callJSMethod(this, "onSuccess", void.class, args);
	}

}
