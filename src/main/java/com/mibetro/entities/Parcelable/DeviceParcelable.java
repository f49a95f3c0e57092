/*
 * Carries a Device through a Parcel with Java serialization, so every field of the concrete
 * subclass must be serializable. Reading it back deserializes a new Device object.
 */
package com.mibetro.entities.Parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.mibetro.entities.Device;

/**
 * @ClassName: DeviceParcelable
 * @Description: 在 Intent 中传递一个设备（Camera 或 Office）.
 */
public class DeviceParcelable implements Parcelable {
	private Device device;

	public DeviceParcelable(Device device) {
		this.device = device;
	}

	public Device getDevice() {
		return device;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special contents to report.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(device);
	}

	public static final Parcelable.Creator<DeviceParcelable> CREATOR = new Parcelable.Creator<DeviceParcelable>() {
		@Override
		public DeviceParcelable createFromParcel(Parcel source) {
			// Reads exactly what writeToParcel wrote. The cast fails if the parcel held a
			// serialized object that is not a Device.
			return new DeviceParcelable((Device) source.readSerializable());
		}

		@Override
		public DeviceParcelable[] newArray(int size) {
			return new DeviceParcelable[size];
		}
	};
}
