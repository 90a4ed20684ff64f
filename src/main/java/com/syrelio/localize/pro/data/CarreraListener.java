/*
 * Callback that the host activity implements to learn that a ride was accepted.
 */
package com.syrelio.localize.pro.data;

public interface CarreraListener {
	void onCarreraAccepted(Carrera carrera);
}
