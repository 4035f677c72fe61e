/*
 * Describes one recorded trip: start and end times, distance, duration, and start and end
 * locations. All are kept as ready-made strings, with no parsing and no unit handling.
 */
package model;

public class TrackRecord {

    public String startTime;
    public String endTime;
    public String distance;
    /**
     * time is set on its own and is never computed from startTime and endTime here.
     */
    public String time;
    public String startLocation;
    public String endLocation;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(String startLocation) {
        this.startLocation = startLocation;
    }

    public String getEndLocation() {
        return endLocation;
    }

    public void setEndLocation(String endLocation) {
        this.endLocation = endLocation;
    }
}
