/*
 * A Parcelable record of a stroke: an id, a point count, a start index and five per-point lists
 * (pressure, x, y, timestamp, flag) that are copied field by field through an Android Parcel.
 */
package com.iflytek.hwr.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class StrokeInfo implements Parcelable {
    /**
     * Parcelable needs this static CREATOR; both callbacks go through the helper methods below to
     * the Parcel constructor.
     */
    public static final Creator<StrokeInfo> CREATOR = new Creator<StrokeInfo>() {
        @Override
        public StrokeInfo createFromParcel(Parcel in) {
            return parseFromParcel(in);
        }
        
        @Override
        public StrokeInfo[] newArray(int size) {
            return newStrokeArray(size);
        }
        
        public StrokeInfo parseFromParcel(Parcel in) {
            return new StrokeInfo(in);
        }
        
        public StrokeInfo[] newStrokeArray(int size) {
            return new StrokeInfo[size];
        }
    };
    
    public int strokeId;
    public int pointCount;
    public int startIndex;
    public List<Float> pressures;
    public List<Integer> xCoords;
    public List<Integer> yCoords;
    public List<Integer> timestamps;
    public List<Integer> pointFlags;
    
    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * The order here (three ints, then pressures, x, y, timestamps, flags) must match the Parcel
     * constructor exactly, since a Parcel has no field names and any mismatch misreads every later
     * value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.strokeId);
        dest.writeInt(this.pointCount);
        dest.writeInt(this.startIndex);
        dest.writeList(this.pressures);
        dest.writeList(this.xCoords);
        dest.writeList(this.yCoords);
        dest.writeList(this.timestamps);
        dest.writeList(this.pointFlags);
    }
    
    /**
     * Leaves all five lists null; writeList writes a null list as a length of -1, which the
     * reading side turns back into an empty list.
     */
    public StrokeInfo() {
    }
    
    /**
     * Each list is created empty before readList because readList adds into an existing list; the
     * class loader is passed so the boxed Float and Integer values can be rebuilt.
     */
    protected StrokeInfo(Parcel in) {
        this.strokeId = in.readInt();
        this.pointCount = in.readInt();
        this.startIndex = in.readInt();
        this.pressures = new ArrayList<>();
        in.readList(this.pressures, Float.class.getClassLoader());
        this.xCoords = new ArrayList<>();
        in.readList(this.xCoords, Integer.class.getClassLoader());
        this.yCoords = new ArrayList<>();
        in.readList(this.yCoords, Integer.class.getClassLoader());
        this.timestamps = new ArrayList<>();
        in.readList(this.timestamps, Integer.class.getClassLoader());
        this.pointFlags = new ArrayList<>();
        in.readList(this.pointFlags, Integer.class.getClassLoader());
    }
}
