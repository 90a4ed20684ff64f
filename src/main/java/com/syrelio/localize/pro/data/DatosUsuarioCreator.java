package com.syrelio.localize.pro.data;

import android.os.Parcel;
import android.os.Parcelable;

class DatosUsuarioCreator implements Parcelable.Creator {

	/**
	 * Creator is raw. createFromParcel always yields a DatosUsuario, and newArray yields a
	 * DatosUsuario[].
	 */
	@Override
	public Object createFromParcel(Parcel source) {
		return createDatosUsuario(source);
	}
    public DatosUsuario createDatosUsuario(Parcel in) {
        return new DatosUsuario(in);
    }
    @Override
	public Object[] newArray(int size) {
		return newDatosUsuarioArray(size);
	}

    public DatosUsuario[] newDatosUsuarioArray(int size) {
        return new DatosUsuario[size];
    }
}
