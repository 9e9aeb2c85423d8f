/*
 * Holds a scoring rule's title, description and score read from JSON and carries them through a
 * Parcel. Parsing uses opt methods only, so missing keys give empty strings or 0 instead of
 * throwing.
 */
package com.fenlezo.hui800.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegrationRule implements Parcelable {

    public int score;

    public String description;

    public String title;

    /**
     * maxScoreAtDay is neither read from JSON nor parcelled, so it stays 0 unless set directly and
     * is lost on a parcel round trip.
     */
    public int maxScoreAtDay;

    public IntegrationRule() {

    }

    public IntegrationRule(JSONObject jsonObject) throws JSONException {
        title = jsonObject.optString("title");
        description = jsonObject.optString("description");
        score = jsonObject.optInt("score");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order is title, description, score, matching the reads in CREATOR.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeInt(score);
    }
    public static final Parcelable.Creator<IntegrationRule> CREATOR=new Parcelable.Creator<IntegrationRule>() {
        @Override
        public IntegrationRule createFromParcel(Parcel parcel) {
            IntegrationRule rule= new IntegrationRule();
            rule.title=parcel.readString();
            rule.description=parcel.readString();
            rule.score=parcel.readInt();
            return rule;
        }

        @Override
        public IntegrationRule[] newArray(int i) {
            return new IntegrationRule[i];
        }
    };
}
