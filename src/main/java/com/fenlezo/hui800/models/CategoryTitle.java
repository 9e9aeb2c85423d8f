/*
 * Holds a title entry of name, content, code and a node id, and carries it through a Parcel. The
 * parcel methods write and read the same four fields in the same order.
 */
package com.fenlezo.hui800.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryTitle implements Parcelable {
    public int noteid;
    public String name, content, code;
    /**
     * isParent is not parcelled, so it is false on any instance rebuilt by CREATOR.
     */
    public boolean isParent;

    public CategoryTitle() {
    }

    public CategoryTitle(String name, String content, String code, int noteid) {
        this.name = name;
        this.content = content;
        this.code = code;
        this.noteid = noteid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order here must match createFromParcel: noteid, then name, content and code.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(noteid);
        parcel.writeString(name);
        parcel.writeString(content);
        parcel.writeString(code);
    }

    public static final Parcelable.Creator<CategoryTitle> CREATOR = new Parcelable.Creator<CategoryTitle>() {

        @Override
        public CategoryTitle createFromParcel(Parcel source) {
            CategoryTitle category = new CategoryTitle();
            category.noteid = source.readInt();
            category.name = source.readString();
            category.content = source.readString();
            category.code = source.readString();
            return category;
        }

        @Override
        public CategoryTitle[] newArray(int size) {
            return new CategoryTitle[size];
        }
    };
}
