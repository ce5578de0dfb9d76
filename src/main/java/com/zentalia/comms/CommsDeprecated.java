/*
 * Mutable data holders for one comms state snapshot: the root bean links a StateBean with the call
 * id, state values, caller and callee, a DebugBean with speech timing for one request, and a
 * DisplayInfoBean with per-party names and drop-in flags. Every method only reads or writes one
 * field, so nothing checks, copies or synchronizes values. Any nested bean stays null until a
 * setter assigns it, and callers must null-check each level. Several fields are typed Object, so
 * they accept any value and readers must cast or inspect it.
 */
package com.zentalia.comms;

public class CommsDeprecated {

  /**
   * All three sections are independent and start null, so a caller walking state, debug or
   * displayInfo must handle each one being absent.
   */
  private StateBean state;
  private DebugBean debug;
  private DisplayInfoBean displayInfo;

  public StateBean getState() {
    return state;
  }

  public void setState(StateBean state) {
    this.state = state;
  }

  public DebugBean getDebug() {
    return debug;
  }

  public void setDebug(DebugBean debug) {
    this.debug = debug;
  }

  public DisplayInfoBean getDisplayInfo() {
    return displayInfo;
  }

  public void setDisplayInfo(DisplayInfoBean displayInfo) {
    this.displayInfo = displayInfo;
  }

  public static class StateBean {

    private String callId;
    /**
     * The Object fields here (callState, previousCallState, callActive, reason, statusCode,
     * metrics) carry no type constraint: a setter stores whatever reference it receives and the
     * getter hands back that same reference.
     */
    private Object callState;
    private Object previousCallState;
    private CallerBean caller;
    private CalleeBean callee;
    private Object callActive;
    private Object reason;
    private String side;
    private String callProvider;
    private Object statusCode;
    /**
     * This is a primitive flag, so it reads false until setIsDropIn is called, and an unset value
     * cannot be told apart from an explicit false.
     */
    private boolean isDropIn;
    private Object metrics;

    public String getCallId() {
      return callId;
    }

    public void setCallId(String callId) {
      this.callId = callId;
    }

    public Object getCallState() {
      return callState;
    }

    public void setCallState(Object callState) {
      this.callState = callState;
    }

    public Object getPreviousCallState() {
      return previousCallState;
    }

    public void setPreviousCallState(Object previousCallState) {
      this.previousCallState = previousCallState;
    }

    public CallerBean getCaller() {
      return caller;
    }

    public void setCaller(CallerBean caller) {
      this.caller = caller;
    }

    public CalleeBean getCallee() {
      return callee;
    }

    public void setCallee(CalleeBean callee) {
      this.callee = callee;
    }

    public Object getCallActive() {
      return callActive;
    }

    public void setCallActive(Object callActive) {
      this.callActive = callActive;
    }

    public Object getReason() {
      return reason;
    }

    public void setReason(Object reason) {
      this.reason = reason;
    }

    public String getSide() {
      return side;
    }

    public void setSide(String side) {
      this.side = side;
    }

    public String getCallProvider() {
      return callProvider;
    }

    public void setCallProvider(String callProvider) {
      this.callProvider = callProvider;
    }

    public Object getStatusCode() {
      return statusCode;
    }

    public void setStatusCode(Object statusCode) {
      this.statusCode = statusCode;
    }

    /**
     * The is-prefix is added to a field already named isDropIn, so JavaBeans introspection derives
     * the property name isDropIn from this getter and setIsDropIn.
     */
    public boolean isIsDropIn() {
      return isDropIn;
    }

    public void setIsDropIn(boolean isDropIn) {
      this.isDropIn = isDropIn;
    }

    public Object getMetrics() {
      return metrics;
    }

    public void setMetrics(Object metrics) {
      this.metrics = metrics;
    }

    /**
     * CallerBean and CalleeBean hold the same three String fields, declared in a different order,
     * but they are separate types, so one cannot be assigned where the other is expected.
     */
    public static class CallerBean {

      private String name;
      private String id;
      private String uri;

      public String getName() {
        return name;
      }

      public void setName(String name) {
        this.name = name;
      }

      public String getId() {
        return id;
      }

      public void setId(String id) {
        this.id = id;
      }

      public String getUri() {
        return uri;
      }

      public void setUri(String uri) {
        this.uri = uri;
      }
    }

    public static class CalleeBean {

      private String name;
      private String uri;
      private String id;

      public String getName() {
        return name;
      }

      public void setName(String name) {
        this.name = name;
      }

      public String getUri() {
        return uri;
      }

      public void setUri(String uri) {
        this.uri = uri;
      }

      public String getId() {
        return id;
      }

      public void setId(String id) {
        this.id = id;
      }
    }
  }

  public static class DebugBean {

    /**
     * This field is null until set, so getUtteranceInfo can return null even when the DebugBean
     * itself exists.
     */
    private UtteranceInfoBean utteranceInfo;

    public UtteranceInfoBean getUtteranceInfo() {
      return utteranceInfo;
    }

    public void setUtteranceInfo(UtteranceInfoBean utteranceInfo) {
      this.utteranceInfo = utteranceInfo;
    }

    public static class UtteranceInfoBean {

      private String requestId;
      /**
       * It defaults to 0, which is indistinguishable from an explicitly stored zero timestamp.
       */
      private long endOfSpeechAbsoluteTimestampInMillis;
      /**
       * An int of milliseconds tops out at 2,147,483,647, about 24.8 days, so a relative offset
       * beyond that cannot be passed to this setter.
       */
      private int endOfSpeechRelativeTimestampInMillis;

      public String getRequestId() {
        return requestId;
      }

      public void setRequestId(String requestId) {
        this.requestId = requestId;
      }

      public long getEndOfSpeechAbsoluteTimestampInMillis() {
        return endOfSpeechAbsoluteTimestampInMillis;
      }

      public void setEndOfSpeechAbsoluteTimestampInMillis(long endOfSpeechAbsoluteTimestampInMillis) {
        this.endOfSpeechAbsoluteTimestampInMillis = endOfSpeechAbsoluteTimestampInMillis;
      }

      public int getEndOfSpeechRelativeTimestampInMillis() {
        return endOfSpeechRelativeTimestampInMillis;
      }

      public void setEndOfSpeechRelativeTimestampInMillis(int endOfSpeechRelativeTimestampInMillis) {
        this.endOfSpeechRelativeTimestampInMillis = endOfSpeechRelativeTimestampInMillis;
      }
    }
  }

  /**
   * Display data is kept per party: callerPartyInfo and calleePartyInfo are set and read
   * independently, and either may be null.
   */
  public static class DisplayInfoBean {

    private CallerPartyInfoBean callerPartyInfo;
    private CalleePartyInfoBean calleePartyInfo;

    public CallerPartyInfoBean getCallerPartyInfo() {
      return callerPartyInfo;
    }

    public void setCallerPartyInfo(CallerPartyInfoBean callerPartyInfo) {
      this.callerPartyInfo = callerPartyInfo;
    }

    public CalleePartyInfoBean getCalleePartyInfo() {
      return calleePartyInfo;
    }

    public void setCalleePartyInfo(CalleePartyInfoBean calleePartyInfo) {
      this.calleePartyInfo = calleePartyInfo;
    }

    public static class CallerPartyInfoBean {

      private String name;
      /**
       * Unlike the callee's String endpointDescription, this one is an Object, so code reading
       * both parties cannot treat them the same way without a cast or check.
       */
      private Object endpointDescription;
      /**
       * It defaults to false until setDropInPermission is called, and the callee bean behaves the
       * same way.
       */
      private boolean dropInPermission;

      public String getName() {
        return name;
      }

      public void setName(String name) {
        this.name = name;
      }

      public Object getEndpointDescription() {
        return endpointDescription;
      }

      public void setEndpointDescription(Object endpointDescription) {
        this.endpointDescription = endpointDescription;
      }

      public boolean isDropInPermission() {
        return dropInPermission;
      }

      public void setDropInPermission(boolean dropInPermission) {
        this.dropInPermission = dropInPermission;
      }
    }

    public static class CalleePartyInfoBean {

      private String name;
      private String endpointDescription;
      private boolean dropInPermission;

      public String getName() {
        return name;
      }

      public void setName(String name) {
        this.name = name;
      }

      public String getEndpointDescription() {
        return endpointDescription;
      }

      public void setEndpointDescription(String endpointDescription) {
        this.endpointDescription = endpointDescription;
      }

      public boolean isDropInPermission() {
        return dropInPermission;
      }

      public void setDropInPermission(boolean dropInPermission) {
        this.dropInPermission = dropInPermission;
      }
    }
  }
}
