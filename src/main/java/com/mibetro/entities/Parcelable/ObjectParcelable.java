/*
 * Writes the wrapped object with Parcel.writeValue, which chooses an encoding from the object's
 * runtime type. A type that writeValue cannot handle makes it throw, so only parcel-supported or
 * Serializable values may be wrapped.
 */
package com.mibetro.entities.Parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @ClassName: ObjectParcelable
 * @Description: 在 Intent 与对话框参数中传递一个可序列化对象（设备列表、LocalImage、LocalRecorder），可为 null.
 */
public class ObjectParcelable implements Parcelable {
	private Object object;

	public ObjectParcelable(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null is written as a null value, so the wrapper survives a round trip with a null
		// object.
		dest.writeValue(object);
	}

	public static final Parcelable.Creator<ObjectParcelable> CREATOR = new Parcelable.Creator<ObjectParcelable>() {
		@Override
		public ObjectParcelable createFromParcel(Parcel source) {
			// Uses this class's loader, so the app's own classes can be resolved when the value is
			// read back.
			return new ObjectParcelable(source.readValue(ObjectParcelable.class.getClassLoader()));
		}

		@Override
		public ObjectParcelable[] newArray(int size) {
			return new ObjectParcelable[size];
		}
	};
}
