package com.syrelio.localize.pro.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * Clase usada para reconstruir una carrera desde un parcel
 *
 */
class CarreraCreator implements Parcelable.Creator {
    public Carrera createCarrera(Parcel in) {
        return new Carrera(in);
    }

    public Carrera[] newCarreraArray(int size) {
        return new Carrera[size];
    }

	/**
	 * Creator is raw, so these overrides return Object. createFromParcel always yields a Carrera.
	 */
	@Override
	public Object createFromParcel(Parcel source) {
		return createCarrera(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newCarreraArray(size);
	}
}
