/*
 * Mutable holder for a user's metadata: zip codes, household and primary ids, a rating map,
 * channel ids, a type id, and two optional flags. It has no logic, only field accessors. Values
 * stay null until set, including the Boolean flags, since they use wrapper types. Getters hand
 * back the stored map and list references, so changes made through them alter this object.
 */
package com.dravetec.core.adobe;

import java.util.List;
import java.util.Map;

/**
 * Package-private, so only code in this package can build or read it directly.
 */
class UserMetaData {
  
  private String zip;
  private String householdID;
  /**
   * Stored as given, with no copy; keys and values are strings.
   */
  private Map<String, String> maxRating;
  private List<String> channelID;
  private String is_hoh;
  private String encryptedZip;
  private String typeID;
  private String primaryOID;
  /**
   * Boxed so that null can mean the flag was never provided, as distinct from false.
   */
  private Boolean hba_status;
  private Boolean allowMirroring;
  
  public String getZip() {
    return zip;
  }
  
  public void setZip(String zip) {
    this.zip = zip;
  }
  
  public String getHouseholdID() {
    return householdID;
  }
  
  public void setHouseholdID(String householdID) {
    this.householdID = householdID;
  }
  
  public Map<String, String> getMaxRating() {
    return maxRating;
  }
  
  public void setMaxRating(Map<String, String> maxRating) {
    this.maxRating = maxRating;
  }
  
  public List<String> getChannelID() {
    return channelID;
  }
  
  public void setChannelID(List<String> channelID) {
    this.channelID = channelID;
  }
  
  public String getIs_hoh() {
    return is_hoh;
  }
  
  public void setIs_hoh(String is_hoh) {
    this.is_hoh = is_hoh;
  }
  
  public String getEncryptedZip() {
    return encryptedZip;
  }
  
  public void setEncryptedZip(String encryptedZip) {
    this.encryptedZip = encryptedZip;
  }
  
  public String getTypeID() {
    return typeID;
  }
  
  public void setTypeID(String typeID) {
    this.typeID = typeID;
  }
  
  public String getPrimaryOID() {
    return primaryOID;
  }
  
  public void setPrimaryOID(String primaryOID) {
    this.primaryOID = primaryOID;
  }
  
  public Boolean isHba_status() {
    return hba_status;
  }
  
  public void setHba_status(Boolean hba_status) {
    this.hba_status = hba_status;
  }
  
  public Boolean isAllowMirroring() {
    return allowMirroring;
  }
  
  public void setAllowMirroring(Boolean allowMirroring) {
    this.allowMirroring = allowMirroring;
  }
}
