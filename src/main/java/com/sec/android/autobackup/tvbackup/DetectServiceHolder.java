/*
 * Holds one AutoDetectService, set once at construction, behind the DisconnectCallback type.
 */
package com.sec.android.autobackup.tvbackup;

class DetectServiceHolder implements
		DisconnectCallback {
	
	DetectServiceHolder(AutoDetectService service) {
		this.service = service;
	}
	
	final AutoDetectService service; 

}
