package com.syrelio.localize.pro.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * Clase usada para reconstruir una carrera desde un parcel
 *
 */
class CarreraCreator implements Parcelable.Creator<Carrera> {
	@Override
	public Carrera createFromParcel(Parcel in) {
		return new Carrera(in);
	}

	@Override
	public Carrera[] newArray(int size) {
		return new Carrera[size];
	}
}
