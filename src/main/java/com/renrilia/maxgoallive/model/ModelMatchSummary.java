/*
 * Holds one match's summary as fifteen strings and three flags, built from a server JSONObject,
 * from setters after the empty constructor, or from a Parcel. The JSON constructor, writeToParcel
 * and the Parcel constructor all walk the same eighteen fields in the same order, so a field added
 * to one must go into all three at the same place. Booleans travel through both JSON and Parcel as
 * ints, where only 1 means true.
 */
package com.renrilia.maxgoallive.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelMatchSummary implements Parcelable {

    // region [ Properties ]
    private String away;

    private String awayLogo;

    private String channel;

    private String home;

    private String homeLogo;

    /**
     * Read from "IsLive", with 1 meaning true.
     */
    private boolean isLive;

    /**
     * Read from the "League" key.
     */
    private String leagueName;

    /**
     * Read from "MatchID" and kept as a string.
     */
    private String matchId;

    /**
     * Read from the "Name" key.
     */
    private String matchName;

    /**
     * Read from "NowPlaying"; the bookmark flag below comes from "Bookmarked".
     */
    private boolean nowPlaying;

    private boolean isBookmark;

    /**
     * Times stay unparsed strings: this one comes from "Time", and the next two from "TimeStart"
     * and "TimeStop".
     */
    private String matchStartTimeStr;

    private String matchDateAndStartTimeStr;

    private String matchDateAndStopTimeStr;

    private String type;

    /**
     * Read from the "Date" key, apart from the time fields.
     */
    private String dateOfMatch;

    /**
     * This field and the next come from "UTCTimeStart" and "UTCTimeStop" and are stored without
     * parsing.
     */
    private String utcTimeStartTimeStamp;

    private String utcTimeStopTimeStamp;
    // endregion

    public ModelMatchSummary(){}

    /**
     * Keys are read in order; the first missing or mistyped key ends parsing and the exception
     * reaches the caller, so no half-read match is made.
     */
    public ModelMatchSummary(JSONObject ob) throws JSONException {
        away = ob.getString("Away");
        awayLogo = ob.getString("AwayLogo");
        channel = ob.getString("Channel");
        home = ob.getString("Home");
        homeLogo = ob.getString("HomeLogo");
        // Any int other than 1 gives false; a value getInt cannot read as an int throws and ends
        // parsing before the later keys.
        isLive = (ob.getInt("IsLive") == 1) ? true : false;
        leagueName = ob.getString("League");
        matchId = ob.getString("MatchID");
        matchName = ob.getString("Name");
        nowPlaying = (ob.getInt("NowPlaying") == 1) ? true : false;
        isBookmark = (ob.getInt("Bookmarked") == 1) ? true : false;
        matchStartTimeStr = ob.getString("Time");
        matchDateAndStartTimeStr = ob.getString("TimeStart");
        matchDateAndStopTimeStr = ob.getString("TimeStop");
        type = ob.getString("Type");
        dateOfMatch = ob.getString("Date");
        utcTimeStartTimeStamp = ob.getString("UTCTimeStart");
        utcTimeStopTimeStamp = ob.getString("UTCTimeStop");
    }

    //region [ Public Method - Setters ]
    public void setAway(String away) {
        // Setters store values as given with no null check; after the empty constructor, any field
        // never set stays null or false.
        this.away = away;
    }

    public void setAwayLogo(String awayLogo) {
        this.awayLogo = awayLogo;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public void setHomeLogo(String homeLogo) {
        this.homeLogo = homeLogo;
    }

    public void setLive(boolean live) {
        isLive = live;
    }

    public void setLeagueName(String leagueName) {
        this.leagueName = leagueName;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public void setMatchName(String matchName) {
        this.matchName = matchName;
    }

    public void setNowPlaying(boolean nowPlaying) {
        this.nowPlaying = nowPlaying;
    }

    public void setBookmark(boolean bookmark) {
        isBookmark = bookmark;
    }

    public void setMatchStartTimeStr(String matchStartTimeStr) {
        this.matchStartTimeStr = matchStartTimeStr;
    }

    public void setMatchDateAndStartTimeStr(String matchDateAndStartTimeStr) {
        this.matchDateAndStartTimeStr = matchDateAndStartTimeStr;
    }

    public void setMatchDateAndStopTimeStr(String matchDateAndStopTimeStr) {
        this.matchDateAndStopTimeStr = matchDateAndStopTimeStr;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDateOfMatch(String dateOfMatch) {
        this.dateOfMatch = dateOfMatch;
    }

    public void setUtcTimeStartTimeStamp(String utcTimeStartTimeStamp) {
        this.utcTimeStartTimeStamp = utcTimeStartTimeStamp;
    }

    public void setUtcTimeStopTimeStamp(String utcTimeStopTimeStamp) {
        this.utcTimeStopTimeStamp = utcTimeStopTimeStamp;
    }
    //endregion

    //region [ Public Method - Getter ]

    public String getAway() {
        // Strings may be null after the empty constructor or after a Parcel that carried null.
        return away;
    }

    public String getAwayLogo() {
        return awayLogo;
    }

    public String getChannel() {
        return channel;
    }

    public String getHome() {
        return home;
    }

    public String getHomeLogo() {
        return homeLogo;
    }

    public boolean isLive() {
        return isLive;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public String getMatchId() {
        return matchId;
    }

    public String getMatchName() {
        return matchName;
    }

    public boolean isNowPlaying() {
        return nowPlaying;
    }

    public boolean isBookmark() {
        return isBookmark;
    }

    public String getMatchStartTimeStr() {
        return matchStartTimeStr;
    }

    public String getMatchDateAndStartTimeStr() {
        return matchDateAndStartTimeStr;
    }

    public String getMatchDateAndStopTimeStr() {
        return matchDateAndStopTimeStr;
    }

    public String getType() {
        return type;
    }

    public String getDateOfMatch() {
        return dateOfMatch;
    }

    public String getUtcTimeStartTimeStamp() {
        return utcTimeStartTimeStamp;
    }

    public String getUtcTimeStopTimeStamp() {
        return utcTimeStopTimeStamp;
    }

    //endregion

    //region [ Implementing Parcelable ]
    // Creator
    public static final Parcelable.Creator<ModelMatchSummary> CREATOR = new Parcelable.Creator<ModelMatchSummary>() {

        @Override
        public ModelMatchSummary createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which must read in writeToParcel's order.
            return new ModelMatchSummary(source);
        }

        @Override
        public ModelMatchSummary[] newArray(int size) {
            // The slots start null and are filled by the caller.
            return new ModelMatchSummary[size];
        }
    };

    // Constructor
    public ModelMatchSummary(Parcel in){
        // Reads the strings and ints in writeToParcel's order; the sixth value, for example, is
        // the isLive int between homeLogo and leagueName, so moving a read shifts every later
        // field.
        away = in.readString();
        awayLogo = in.readString();
        channel = in.readString();
        home = in.readString();
        homeLogo = in.readString();
        // Same rule as the JSON flags: only 1 is true, and writeToParcel writes only 1 or 0.
        isLive = (in.readInt() == 1) ? true : false;
        leagueName = in.readString();
        matchId = in.readString();
        matchName = in.readString();
        nowPlaying = (in.readInt() == 1) ? true : false;
        isBookmark = (in.readInt() == 1) ? true : false;
        matchStartTimeStr = in.readString();
        matchDateAndStartTimeStr = in.readString();
        matchDateAndStopTimeStr = in.readString();
        type = in.readString();
        dateOfMatch = in.readString();
        utcTimeStartTimeStamp = in.readString();
        utcTimeStopTimeStamp = in.readString();
    }


    @Override
    public int describeContents() {
        // Zero: the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null string passes through writeString and comes back null from readString.
        dest.writeString(away);
        dest.writeString(awayLogo);
        dest.writeString(channel);
        dest.writeString(home);
        dest.writeString(homeLogo);
        // Writes true as 1 and false as 0, matching the == 1 reads in the Parcel constructor.
        dest.writeInt(isLive == true ? 1 : 0);
        dest.writeString(leagueName);
        dest.writeString(matchId);
        dest.writeString(matchName);
        dest.writeInt(nowPlaying == true ? 1 : 0);
        dest.writeInt(isBookmark == true ? 1 : 0);
        dest.writeString(matchStartTimeStr);
        dest.writeString(matchDateAndStartTimeStr);
        dest.writeString(matchDateAndStopTimeStr);
        dest.writeString(type);
        dest.writeString(dateOfMatch);
        dest.writeString(utcTimeStartTimeStamp);
        dest.writeString(utcTimeStopTimeStamp);
    }
    //endregion

}
