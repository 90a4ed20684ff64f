/*
 * Runs on the UI thread after an address lookup and puts the lookup's stored address text into the
 * activity's display.
 */
package com.syrelio.localize.pro.activity;

class AddressDisplayRunnable implements Runnable
{
    
    final LocationLookupRunnable parent;
    AddressDisplayRunnable(LocationLookupRunnable aParent) {
        parent = aParent;
    }
	
	@Override
	public void run() {
		this.parent.activity.setAddressText(parent.activity.address);
	}
	
}
