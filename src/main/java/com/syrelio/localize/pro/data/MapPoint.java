/*
 * Plain holder for a taxi's id, coordinates, status and type, with no logic of its own.
 */
package com.syrelio.localize.pro.data;

/**
 *coordenadas geograficas de los taxis e id
 *
 */
public class MapPoint {

    public Integer getId() {
        return id;
    }
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }
    public void setId(Integer id) {
        this.id = id;
    }
    public Double getLatitude() {
        return latitude;
    }
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
    public void setStatus(Integer status) {
        this.status = status;
    }
    public Double getLongitude() {
        return longitude;
    }
    public void setType(Integer type) {
        this.type = type;
    }
    public Integer getStatus() {
        return status;
    }
    public Integer getType() {
        return type;
    }
    /**
     * The fields are public as well as reachable through the accessors, so callers may set them
     * either way, and no check applies to either path.
     */
    public Integer id;
    public Double latitude;
    public Double longitude;
    public Integer status;
    public Integer type;

}
