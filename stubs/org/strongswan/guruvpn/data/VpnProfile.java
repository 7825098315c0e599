/*
 * Stand-in for the VPN engine's VpnProfile (the engine is not rebuilt here): the settings of one
 * VPN connection, stored by VpnProfileDataSource.
 */
package org.strongswan.guruvpn.data;

import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

public class VpnProfile {

  public enum SelectedAppsHandling {
    SELECTED_APPS_DISABLE,
    SELECTED_APPS_EXCLUDE,
    SELECTED_APPS_ONLY
  }

  long mId = -1;
  UUID mUUID;
  String mName, mGateway, mUsername, mPassword, mCertificate, mRemoteId;
  String mIncludedSubnets, mExcludedSubnets, mIkeProposal, mEspProposal;
  VpnType mVpnType;
  Integer mMTU, mPort, mNATKeepAlive, mFlags, mSplitTunneling;
  SelectedAppsHandling mSelectedAppsHandling = SelectedAppsHandling.SELECTED_APPS_DISABLE;
  SortedSet<String> mSelectedApps = new TreeSet<>();

  public VpnProfile() {
    mUUID = UUID.randomUUID();
  }

  public UUID getUUID() {
    return mUUID;
  }

  public void setUUID(UUID uuid) {
    mUUID = uuid;
  }

  public String getName() {
    return mName;
  }

  public void setName(String name) {
    mName = name;
  }

  public String getGateway() {
    return mGateway;
  }

  public void setGateway(String gateway) {
    mGateway = gateway;
  }

  public VpnType getVpnType() {
    return mVpnType;
  }

  public void setVpnType(VpnType type) {
    mVpnType = type;
  }

  public String getUsername() {
    return mUsername;
  }

  public void setUsername(String username) {
    mUsername = username;
  }

  public String getPassword() {
    return mPassword;
  }

  public void setPassword(String password) {
    mPassword = password;
  }

  /**
   * From here on the fields have only setters; strongSwan's profile also has getters for them,
   * such as getMTU and getRemoteId.
   */
  public void setCertificateAlias(String alias) {
    mCertificate = alias;
  }

  public void setRemoteId(String remoteId) {
    mRemoteId = remoteId;
  }

  public void setMTU(Integer mtu) {
    mMTU = mtu;
  }

  public void setPort(Integer port) {
    mPort = port;
  }

  public void setNATKeepAlive(Integer natKeepAlive) {
    mNATKeepAlive = natKeepAlive;
  }

  public void setFlags(Integer flags) {
    mFlags = flags;
  }

  public void setIncludedSubnets(String subnets) {
    mIncludedSubnets = subnets;
  }

  public void setExcludedSubnets(String subnets) {
    mExcludedSubnets = subnets;
  }

  public void setSplitTunneling(Integer splitTunneling) {
    mSplitTunneling = splitTunneling;
  }

  public void setSelectedAppsHandling(SelectedAppsHandling handling) {
    mSelectedAppsHandling = handling;
  }

  public void setSelectedApps(SortedSet<String> selectedApps) {
    mSelectedApps = selectedApps;
  }

  public void setIkeProposal(String proposal) {
    mIkeProposal = proposal;
  }

  public void setEspProposal(String proposal) {
    mEspProposal = proposal;
  }

  /**
   * Two profiles are the same profile when their UUIDs match.
   */
  @Override
  public boolean equals(Object o) {
    return o instanceof VpnProfile && mUUID != null && mUUID.equals(((VpnProfile) o).mUUID);
  }

  @Override
  public int hashCode() {
    return mUUID == null ? 0 : mUUID.hashCode();
  }
}
