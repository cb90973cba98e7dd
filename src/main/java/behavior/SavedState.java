/*
 * Holds a behavior's saved swipe, hidden and expanded flags, scroll offset and alpha on top of a
 * nested parent state, and moves them through a Parcel.
 */
package behavior;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.widget.l3;

import state.NestedState;

public final class SavedState extends NestedState {
    public static final Parcelable.Creator<SavedState> CREATOR = new l3(5);
    public boolean swipeEnabled;
    public boolean hidden;
    public int scrollOffset;
    public float alpha;
    public boolean expanded;

    /**
     * Reads must match writeToParcel field for field, in order and type; each boolean comes back
     * true for any nonzero byte.
     */
    public SavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        this.swipeEnabled = parcel.readByte() != 0;
        this.hidden = parcel.readByte() != 0;
        this.scrollOffset = parcel.readInt();
        this.alpha = parcel.readFloat();
        this.expanded = parcel.readByte() != 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The parent state is written first, ahead of the five own fields.
        parcel.writeParcelable(this.superState, i);
        parcel.writeByte(this.swipeEnabled ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.hidden ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.scrollOffset);
        parcel.writeFloat(this.alpha);
        parcel.writeByte(this.expanded ? (byte) 1 : (byte) 0);
    }
}
