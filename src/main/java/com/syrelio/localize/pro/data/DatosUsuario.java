/*
 * Holds a user's profile data as sent by the server and carries it between components as a Parcel.
 * The JSON constructor fills every field from Spanish-named keys, parsing the score as a number
 * and the license end date with the yyyy-MM-dd format. writeToParcel and readFromParcel then move
 * the same fields in one fixed order, turning the date into that text form and back. The class has
 * no setters, so the fields only change during construction.
 */
package com.syrelio.localize.pro.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Datos del usuario traidos del servidor
 *
 */
public class DatosUsuario implements Parcelable {
    /**
     * Parses the JSON date and also writes and rereads the Parcel date, so both paths agree on
     * yyyy-MM-dd. As an instance field, each object gets its own formatter.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private String name;
    private String firstName;
    private String lastName1;
    private String lastName2;
    private String email;
    private String phone;
    private Date licenseExpiry;
    private String photo;
    private String city;
    private String country;
    private Double score;


    public DatosUsuario() {

    }

    /**
     * A non-empty date that fails to parse is logged and reading stops there. Photo, city, country
     * and score then stay null.
     */
    public DatosUsuario(Parcel in) {

        try {
            readFromParcel(in);
        } catch (ParseException e) {
            e.printStackTrace();
            Log.d(DatosUsuario.class.getName(), "error", e);
        }
    }

    /**
     * Every string key is required, and a missing one throws JSONException. A puntuacion that does
     * not parse becomes 0.0. A fechafinlicencia that is missing or not in yyyy-MM-dd form leaves
     * licenseExpiry null, because the catch covers any exception, including JSONException.
     */
    public DatosUsuario(String datosUsuarioJSON) throws JSONException {
        JSONObject json = new JSONObject(datosUsuarioJSON);
        if (json != null && !json.equals("") && !json.equals("null")) {

            this.name = json.getString("name");
            this.firstName = json.getString("nombre");
            this.lastName1 = json.getString("apellido1");
            this.lastName2 = json.getString("apellido2");
            this.email = json.getString("mail");
            this.phone = json.getString("telefono");
            this.city = json.getString("ciudad");
            this.country = json.getString("pais");
            this.photo = json.getString("foto");

            String score = json.getString("puntuacion");
            try {
                this.score = Double.valueOf(score);
            } catch (NumberFormatException nfe) {
                this.score = 0.0;
            }

            try {
                this.licenseExpiry = dateFormat.parse(json.getString("fechafinlicencia"));
            } catch (Exception e) {
                this.licenseExpiry = null;

            }

        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        // Nulls are written as empty strings and a null score as -1, so a rebuilt copy holds ""
        // and -1.0 in their place. The order here must match readFromParcel.
        out.writeString(this.name != null ? this.name : "");
        out.writeString(this.firstName != null ? this.firstName : "");
        out.writeString(this.lastName1 != null ? this.lastName1 : "");
        out.writeString(this.lastName2 != null ? this.lastName2 : "");
        out.writeString(this.email != null ? this.email : "");
        out.writeString(this.phone != null ? this.phone : "");
        // Formatting keeps only the calendar date, so any time of day in licenseExpiry is lost on
        // the trip.
        out.writeString(this.licenseExpiry != null ? dateFormat.format(this.licenseExpiry) : "");
        out.writeString(this.photo != null ? this.photo : "");
        out.writeString(this.city != null ? this.city : "");
        out.writeString(this.country != null ? this.country : "");
        out.writeDouble(this.score != null ? this.score : -1);
    }

    public static final Parcelable.Creator<DatosUsuario> CREATOR = new DatosUsuarioCreator();

    /**
     * recibe un parcel y lo asigna a atributos tipados
     *
     * @param in
     * @throws java.text.ParseException
     */
    private void readFromParcel(Parcel in) throws ParseException {


        this.name = in.readString();
        this.firstName = in.readString();
        this.lastName1 = in.readString();
        this.lastName2 = in.readString();
        this.email = in.readString();
        this.phone = in.readString();
        // an empty date is the one writeToParcel writes for none
        String fecha = in.readString();
        this.licenseExpiry = fecha.length() > 0 ? dateFormat.parse(fecha) : null;
        this.photo = in.readString();
        this.city = in.readString();
        this.country = in.readString();
        this.score = in.readDouble();


    }

    public String getName() {
        return name;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName1() {
        return lastName1;
    }

    public String getLastName2() {
        return lastName2;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public Date getLicenseExpiry() {
        return licenseExpiry;
    }

    public String getPhoto() {
        return photo;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public Double getScore() {
        return score;
    }
}
