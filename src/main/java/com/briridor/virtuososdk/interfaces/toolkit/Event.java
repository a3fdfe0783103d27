/*
 * Parcelable snapshot of an IVirtuosoEvent, exposed through IEvent. The IVirtuosoEvent constructor
 * copies each value and rewrites known event names into dotted constants such as
 * ".EVENT_PLAY_START". readFromParcel and writeToParcel move the same nine fields in one fixed
 * order, carrying null strings as the literal text "null".
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.os.Parcel;
import android.os.Parcelable;

import com.briridor.virtuososdk.client.IEvent;
import com.briridor.virtuososdk.internal.interfaces.IVirtuosoEvent;

public class Event implements Parcelable, IEvent {
   /**
    * Android uses CREATOR to rebuild Events from a Parcel; createFromParcel and newArray forward
    * to newEvent and newEvents.
    */
   public static final Creator<Event> CREATOR = new Creator() {
      public Event newEvent(Parcel source) {
         return new Event(source);
      }

      public Event[] newEvents(int size) {
         return new Event[size];
      }

      public Event createFromParcel(Parcel source) {
         return this.newEvent(source);
      }

      public Event[] newArray(int size) {
         return this.newEvents(size);
      }
   };
   private long timestamp;
   private String assetId;
   private String stringData;
   private String bearer;
   private String name;
   private long numericData;
   /**
    * Backs provider().
    */
   private String CNCEventLoggerName;
   /**
    * Backs custom().
    */
   private boolean CNCEventLoggerPhoneId = false;
   private boolean hasNumericData;

   public Event(Parcel in) {
      this.readFromParcel(in);
   }

   public Event(IVirtuosoEvent event) {
      this.timestamp = event.timestamp();
      this.assetId = event.assetId();
      this.stringData = event.stringData();
      this.bearer = event.bearer();
      this.numericData = event.numericData();
      this.hasNumericData = event.hasNumericData();
      this.CNCEventLoggerPhoneId = event.custom();
      this.CNCEventLoggerName = event.provider();
      // A name outside this list leaves name null; writeToParcel then sends it as "null", and
      // readStringProperty turns it back into null.
      if(event.name().equals("app_launch")) {
         this.name = ".EVENT_APP_LAUNCH";
      } else if(event.name().equals("asset_expire")) {
         this.name = ".EVENT_ASSET_EXPIRE";
      } else if(event.name().equals("download_complete")) {
         this.name = ".EVENT_DOWNLOAD_COMPLETE";
      } else if(event.name().equals("download_start")) {
         this.name = ".EVENT_DOWNLOAD_START";
      } else if(event.name().equals("download_error")) {
         this.name = ".EVENT_DOWNLOAD_ERROR";
      } else if(event.name().equals("max_error_reset")) {
         // Note the plural form: "max_error_reset" maps to ".EVENT_MAX_ERRORS_RESET".
         this.name = ".EVENT_MAX_ERRORS_RESET";
      } else if(event.name().equals("play_start")) {
         this.name = ".EVENT_PLAY_START";
      } else if(event.name().equals("play_stop")) {
         this.name = ".EVENT_PLAY_STOP";
      } else if(event.name().equals("queue_for_download")) {
         this.name = ".EVENT_QUEUE_FOR_DOWNLOAD";
      } else if(event.name().equals("asset_delete")) {
         this.name = ".EVENT_ASSET_DELETED";
      } else if(event.name().equals("reset")) {
         this.name = ".EVENT_RESET";
      } else if(event.name().equals("subscribe")) {
         this.name = ".EVENT_SUBSCRIBE";
      } else if(event.name().equals("sync_with_server")) {
         this.name = ".EVENT_SYNC_WITH_SERVER";
      } else if(event.name().equals("unsubscribe")) {
         this.name = ".EVENT_UNSUBSCRIBE";
      } else if(event.name().equals("asset_removed_from_queue")) {
         this.name = ".EVENT_ASSET_REMOVED_FROM_QUEUE";
      } else if(event.name().equals("playback_initiated")) {
         this.name = ".EVENT_PLAYBACK_INITIATED";
      } else if(event.name().equals("download_limit_reached")) {
         this.name = ".EVENT_DOWNLOAD_LIMIT_REACHED";
      }

   }

   public long timestamp() {
      return this.timestamp;
   }

   public String name() {
      return this.name;
   }

   public String assetId() {
      return this.assetId;
   }

   public String stringData() {
      return this.stringData;
   }

   public String bearer() {
      return this.bearer;
   }

   public String provider() {
      return this.CNCEventLoggerName;
   }

   public long numericData() {
      return this.numericData;
   }

   public boolean custom() {
      return this.CNCEventLoggerPhoneId;
   }

   public boolean hasNumericData() {
      return this.hasNumericData;
   }

   public int describeContents() {
      return 0;
   }

   /**
    * Reads must mirror writeToParcel field for field and type for type; adding or reordering a
    * field on one side only shifts every later read.
    */
   protected void readFromParcel(Parcel in) {
      this.timestamp = in.readLong();
      this.name = this.readStringProperty(in);
      this.assetId = this.readStringProperty(in);
      this.stringData = this.readStringProperty(in);
      this.bearer = this.readStringProperty(in);
      this.numericData = in.readLong();
      // Booleans travel as ints, 1 for true and 0 for false; any nonzero value reads back as true.
      this.hasNumericData = in.readInt() != 0;
      this.CNCEventLoggerPhoneId = in.readInt() != 0;
      this.CNCEventLoggerName = this.readStringProperty(in);
   }

   public void writeToParcel(Parcel dest, int flags) {
      dest.writeLong(this.timestamp);
      this.writeStringProperty(dest, this.name);
      this.writeStringProperty(dest, this.assetId);
      this.writeStringProperty(dest, this.stringData);
      this.writeStringProperty(dest, this.bearer);
      dest.writeLong(this.numericData);
      dest.writeInt(this.hasNumericData?1:0);
      dest.writeInt(this.CNCEventLoggerPhoneId?1:0);
      this.writeStringProperty(dest, this.CNCEventLoggerName);
   }

   /**
    * Writes null as the text "null" so that readStringProperty can restore it.
    */
   public void writeStringProperty(Parcel dest, String str) {
      String value = str == null?"null":str;
      dest.writeString(value);
   }

   public String readStringProperty(Parcel source) {
      String str = source.readString();
      // The comparison ignores case, so a real value such as "NULL" or "Null" also reads back as
      // null.
      return str.equalsIgnoreCase("null")?null:str;
   }
}
