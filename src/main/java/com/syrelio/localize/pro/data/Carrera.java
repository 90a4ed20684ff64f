/*
 * Holds one ride and the citizen who requested it, and converts it between a JSON string, a Parcel
 * and plain getters and setters. The string constructor reads the JSON and toJson writes it back
 * with the same keys. writeToParcel and readFromParcel handle the Parcel, and CarreraCreator
 * reaches readFromParcel through the Parcel constructor. Those two methods must handle fields in
 * the same order, because Parcel values carry no names. Identity for equals and hashCode is the
 * ride id alone, so collections treat two rides with the same id as one.
 */
package com.syrelio.localize.pro.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *         Objeto disenado para almacenar datos de las carreras
 *
 */
public class Carrera implements Parcelable {
    /**
     * UI selection state that goes into neither the JSON nor the Parcel, so a copy rebuilt from
     * either starts out false.
     */
    private boolean selected;
    private Integer rideId;
    private Double longitude;
    private Double latitude;
    private String address;
    private String notes;
    private Integer rideType;
    private String citizenPhoto;
    private Double citizenVotes;
    private String citizenName;
    private Integer citizenId;


    public Carrera() {

    }

    public Carrera(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Each numeric key is read with getString and then parsed, so both a JSON number and a numeric
     * string are accepted. Text that does not parse becomes 0 or 0.0 instead of failing. A missing
     * direccion, id_carrera, id_ciudadano, lat, lng, observaciones or tipo_carrera key throws
     * JSONException out of the constructor.
     */
    public Carrera(String carreraJSON) throws JSONException {
        JSONObject json = new JSONObject(carreraJSON);
        if (json != null && !json.equals("") && !json.equals("null")) {

            this.address = json.getString("direccion");

            String rideId = json.getString("id_carrera");
            try {
                this.rideId = Integer.valueOf(rideId);
            } catch (NumberFormatException nfe) {
                this.rideId = 0;
            }

            String citizenId = json.getString("id_ciudadano");
            try {
                this.citizenId = Integer.valueOf(citizenId);
            } catch (NumberFormatException nfe) {
                this.citizenId = 0;
            }

            String latitude = json.getString("lat");
            try {
                this.latitude = Double.valueOf(latitude);
            } catch (NumberFormatException nfe) {
                this.latitude = 0.0;
            }
            String longitude = json.getString("lng");
            try {
                this.longitude = Double.valueOf(longitude);
            } catch (NumberFormatException nfe) {
                this.longitude = 0.0;
            }
            this.notes = json.getString("observaciones");
            String rideType = json.getString("tipo_carrera");
            try {
                this.rideType = Integer.valueOf(rideType);
            } catch (NumberFormatException nfe) {
                this.rideType = 0;
            }

            //datos del ciudadano

            try {
                // The citizen keys are optional: a missing one is caught and logged, and that
                // field and every citizen field read after it stay null. For example, with no
                // foto_ciudadano key none of the three citizen fields is set.
                this.citizenPhoto = json.getString("foto_ciudadano");
                this.citizenName = json.getString("nombre_ciudadano");
                String citizenVotes = json.getString("votos_ciudadano");
                try {
                    this.citizenVotes = Double.valueOf(citizenVotes);
                } catch (NumberFormatException nfe) {
                    this.citizenVotes = 0.0;
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }

    public Integer getRideId() {
        return rideId;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setRideId(Integer id) {
        this.rideId = id;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setCitizenId(Integer citizen) {
        this.citizenId = citizen;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public boolean isSelected() {
        return selected;
    }

    public Integer getCitizenId() {
        return citizenId;
    }

    public void setCitizenVotes(Double citizenVotes) {
        this.citizenVotes = citizenVotes;
    }

    public void setCitizenPhoto(String citizenPhoto) {
        this.citizenPhoto = citizenPhoto;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setCitizenName(String citizenName) {
        this.citizenName = citizenName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Double getLatitude() {
        return latitude;
    }

    /**
     * Compares only rideId, so two rides with null ids are equal, and address, position and
     * citizen data play no part.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Carrera other = (Carrera) obj;
        if (rideId == null) {
            if (other.rideId != null)
                return false;
        } else if (!rideId.equals(other.rideId))
            return false;
        return true;
    }

    public String getAddress() {
        return address;
    }

    public String getNotes() {
        return notes;
    }

    public String getCitizenPhoto() {
        return citizenPhoto;
    }

    @Override
    public int hashCode() {
        // Hashes only rideId to stay consistent with equals. For rideId 7 the result is 31 * 1 + 7
        // = 38, and a null id gives 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((rideId == null) ? 0 : rideId.hashCode());
        return result;
    }

    public String getCitizenName() {
        return citizenName;
    }

    public Double getCitizenVotes() {
        return citizenVotes;
    }

    /**
     * Writes the same keys the string constructor reads, so the output can be passed back to it.
     * Numbers are stored as JSON numbers, which the constructor accepts through getString.
     * JSONObject.put with a null value leaves that key out of the output.
     */
    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("direccion", address);
        json.put("id_carrera", rideId);
        json.put("id_ciudadano", citizenId);
        json.put("lat", latitude);
        json.put("lng", longitude);
        json.put("observaciones", notes);

        json.put("tipo_carrera", rideType);

        //datos del ciudadano

        json.put("foto_ciudadano", citizenPhoto);
        json.put("nombre_ciudadano", citizenName);
        json.put("votos_ciudadano", citizenVotes);

        return json.toString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Null fields are written as -1 or as an empty string, so after a round trip they come
        // back as -1, -1.0 or "" rather than null. The write order here must match readFromParcel.
        out.writeInt(this.rideId);
        out.writeInt(this.citizenId != null ? this.citizenId : -1);
        out.writeDouble(this.longitude != null ? this.longitude : -1);
        out.writeDouble(this.latitude != null ? this.latitude : -1);
        out.writeString(this.address != null ? this.address : "");
        out.writeString(this.notes != null ? this.notes : "");
        out.writeInt(this.rideType != null ? this.rideType : -1);
        out.writeString(this.citizenPhoto != null ? this.citizenPhoto : "");
        out.writeString(this.citizenName != null ? this.citizenName : "");
        out.writeDouble(citizenVotes != null ? citizenVotes : -1);


    }


    /**
     * The Parcelable framework looks this field up by name to rebuild rides. It delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<Carrera> CREATOR = new CarreraCreator();

    /**
     * recibe un parcel y lo asigna a atributos tipados de la carrera
     *
     * @param in
     */
    private void readFromParcel(Parcel in) {

        // Reads in exactly the order writeToParcel writes, so reordering either side shifts every
        // later field.
        this.rideId = in.readInt();
        this.citizenId = in.readInt();
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
        this.address = in.readString();
        this.notes = in.readString();
        this.rideType = in.readInt();
        this.citizenPhoto = in.readString();
        this.citizenName = in.readString();
        this.citizenVotes = in.readDouble();

    }

}
