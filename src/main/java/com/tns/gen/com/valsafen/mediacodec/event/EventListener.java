/*
 * Generated bridge that passes each handleEvent call, with its Event, to the JavaScript object
 * tied to this instance by com.tns.Runtime. Its __super methods expose Object's equals and
 * hashCode.
 */
package com.tns.gen.com.valsafen.mediacodec.event;

public class EventListener extends Object implements com.tns.NativeScriptHashCodeProvider, com.valsafen.mediacodec.event.EventListener {
	public EventListener(){
		super();
		com.tns.Runtime.initInstance(this);
	}
	public boolean equals__super(java.lang.Object other){
		boolean value = super.equals(other);
		return value;
	}

	public void handleEvent(com.valsafen.mediacodec.event.Event param_0){
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = param_0;
		com.tns.Runtime.callJSMethod(this, "handleEvent", void.class, args);
	}

	public int hashCode__super(){
		int value = super.hashCode();
		return value;
	}

}
