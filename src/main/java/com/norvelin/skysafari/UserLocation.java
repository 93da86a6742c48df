/*
 * A saved place record that sorts by name and can travel between Android components as a
 * Parcelable. Each object crosses through writeToParcel and is rebuilt by CREATOR through the
 * Parcel constructor, which reads fields in the same order.
 */
package com.norvelin.skysafari;

import android.os.Parcel;
import android.os.Parcelable;

public class UserLocation implements Comparable<UserLocation>, Parcelable {
    public static final Creator<UserLocation> CREATOR = new Creator<UserLocation>() {
        public UserLocation createFromParcel(Parcel input) {
            return new UserLocation(input);
        }

        public UserLocation[] newArray(int size) {
            return new UserLocation[size];
        }
    };
    public double altitude;
    public double latitude;
    public double longitude;
    public String locationName;
    public int population;
    public double timeZone;
    public String group;

    /**
     * Empty constructor for building an instance and filling its public fields directly.
     */
    public UserLocation() {
    }

    /**
     * Must read in exactly the order writeToParcel writes: name, group, latitude, longitude,
     * altitude, time zone.
     */
    public UserLocation(Parcel parcel) {
        locationName = parcel.readString();
        group = parcel.readString();
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();
        altitude = parcel.readDouble();
        timeZone = parcel.readDouble();
    }

    @Override
    public int compareTo(UserLocation other) {
        // A null other sorts before this one; otherwise ordering is String.compareTo on names,
        // which needs both names non-null.
        if (other == null) return 1;
        return this.locationName.compareTo(other.locationName);
    }

    @Override
    public void writeToParcel(Parcel output, int flags) {
        output.writeString(locationName);
        output.writeString(group);
        output.writeDouble(latitude);
        output.writeDouble(longitude);
        output.writeDouble(altitude);
        output.writeDouble(timeZone);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }
}
