/*
 * Holds one trading login's state: the login mode, connection type, optional farm, the compete,
 * connected and simulated flags, and the time of the last update. Instances are mutable.
 * switchToTokens instead returns a modified copy made with the copy constructor and leaves the
 * original untouched. connect marks the session connected and clears compete, while disconnect
 * only clears connected.
 */
package trading.session;

import com.connection.auth2.LoadedTokenDataList;
import com.connection.connect.ConnectionType;

import login.LoginMode;

import strings.StringUtils;

import utils.Logger;
import utils.MessageBuilder;

public class TradingUserSession {
  public LoginMode user;
  public ConnectionType type;
  public String farm;
  
  public boolean compete;
  public long lastUpdate;
  public boolean connected;
  public boolean simulated;
  
  public TradingUserSession(LoginMode loginMode, boolean compete, ConnectionType type, boolean connected, boolean simulated) {
    this(loginMode, System.currentTimeMillis(), compete, type, connected, simulated);
  }

  public TradingUserSession(LoginMode user, long lastUpdate, boolean compete, ConnectionType type, boolean connected, boolean simulated) {
    this.connected = false;
    this.user = user;
    this.lastUpdate = lastUpdate;
    this.compete = compete;
    this.type = type;
    // connected is kept only when the mode is LOGGED_IN; any other mode forces false even if true
    // is passed.
    this.connected = user == LoginMode.LOGGED_IN && connected;
    this.simulated = simulated;
  }

  /**
   * Copies every field, farm included, and takes connected as-is, without the LOGGED_IN check the
   * other constructor applies.
   */
  public TradingUserSession(final TradingUserSession base) {
    this.connected = false;
    this.user = base.user;
    this.lastUpdate = base.lastUpdate;
    this.compete = base.compete;
    this.type = base.type;
    this.farm = base.farm;
    this.connected = base.connected;
    this.simulated = base.simulated;
  }
  
  public void setCompete(boolean compete) {
    this.compete = compete;
  }

  public boolean isCompete() {
    return compete;
  }
  
  public boolean isConnected() {
    return connected;
  }

  public boolean isSimulated() {
    return simulated;
  }

  /** A demo login: no account of its own. */
  public boolean isLimited() {
    return LoginMode.isLimited(user);
  }

  /** The server's session token has run out (its expiry, once the server gave one, is past). */
  public boolean isExpired() {
    final long expiry = com.connection.auth2.AuthConnection.getTokenExpiry();
    return expiry > 0 && expiry < System.currentTimeMillis();
  }

  public String getFarm() {
    return farm;
  }

  public void setFarm(String farm) {
    this.farm = farm;
  }

  public TradingUserSession switchToTokens(LoadedTokenDataList tokenDataList) {
    TradingUserSession temp = new TradingUserSession(this);
    // Keeps the user name and paper flag, passes null as the second LoginMode argument and swaps
    // in the loaded tokens. user must be non-null.
    temp.user = new LoginMode(user.getUserName(),null, tokenDataList, user.isPaper());
    Logger.log("localSwitchToTokens:" + temp, true);
    return temp;
  }

  public long getLastUpdate() {
    return lastUpdate;
  }

  public void connect() {
    connected = true;
    // Connecting ends any compete state, so isCompete returns false until setCompete is called
    // again.
    compete = false;
  }
  
  public void updateTimestamp() {
    lastUpdate = System.currentTimeMillis();
  }

  public void disconnect() {
    connected = false;
  }
  
  public LoginMode getUser() {
    return user;
  }

  /**
   * Returns the same field as getUser.
   */
  public LoginMode getLoginMode() {
    return user;
  }

  public ConnectionType getType() {
    return type;
  }

  @Override
  public String toString() {
    // The token shows only as null or ***, and user names pass through MessageBuilder.sanitize. id
    // prints lastUpdate, and user must be non-null.
    return (StringUtils.isNotEmpty(farm) ? "farm=" + farm + ";" : "") + "user[trading mode=" + (user.isPaper()?"PAPER;":"LIVE;")+MessageBuilder.sanitize(user.getUserName()) + 
        (user.isPaperUser()?" paperUser="+MessageBuilder.sanitize(user.getUserName())+"(simulated trading)":"")+ 
        (StringUtils.isNotEmpty(user.getAliasUserName()) ? " user name from alias="+MessageBuilder.sanitize(user.getAliasUserName()) : "")+
        " id=" + lastUpdate + " type=" + type + " token=" + 
        (user.getToken() == null ? "null" : "***") + (connected ? " connected" : "") + (compete ? " compete" : "") + "]";
  }
  
}
