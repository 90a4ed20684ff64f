/*
 * Rebuilds DatosUsuario objects from a Parcel through its Parcel constructor, and creates arrays
 * of the size the framework asks for.
 */
package com.syrelio.localize.pro.data;

import android.os.Parcel;
import android.os.Parcelable;

class DatosUsuarioCreator implements Parcelable.Creator<DatosUsuario> {

	@Override
	public DatosUsuario createFromParcel(Parcel in) {
		return new DatosUsuario(in);
	}

	@Override
	public DatosUsuario[] newArray(int size) {
		return new DatosUsuario[size];
	}
}
