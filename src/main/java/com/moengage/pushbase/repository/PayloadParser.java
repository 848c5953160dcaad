/*
 * Turns an incoming push message Bundle into a NotificationPayload. parsePayload is the only
 * public entry: it reads flat keys straight from the Bundle, then parses the "moeFeatures" JSON
 * string for rich-push text and display flags, and the "gcm_actions" JSON array for up to three
 * buttons. Each button's action tag is resolved through the static MAPPER to an action type, and a
 * per-type helper builds the concrete Action. Most helpers log their failures and return a
 * default, null or skipped element instead of throwing. The class keeps no mutable state, only the
 * unmodifiable MAPPER.
 */
package com.moengage.pushbase.repository;

import android.os.Bundle;

import com.moengage.core.Logger;
import com.moengage.core.MoEUtils;
import com.moengage.core.SdkConfig;
import com.moengage.pushbase.model.ActionButton;
import com.moengage.pushbase.model.NotificationPayload;
import com.moengage.pushbase.model.NotificationText;
import com.moengage.pushbase.model.action.Action;
import com.moengage.pushbase.model.action.CallAction;
import com.moengage.pushbase.model.action.CopyAction;
import com.moengage.pushbase.model.action.CustomAction;
import com.moengage.pushbase.model.action.NavigationAction;
import com.moengage.pushbase.model.action.RemindLaterAction;
import com.moengage.pushbase.model.action.ShareAction;
import com.moengage.pushbase.model.action.SnoozeAction;
import com.moengage.pushbase.model.action.TrackAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayloadParser {

  private static final String TAG = "PushBase_4.3.00_PayloadParser";

  private static final String ANDROID = "android";
  private static final String IS_PERSISTENT = "isPersistent";
  private static final String DISMISS_ON_CLICK = "dismissOnClick";
  private static final String AUTO_DISMISS = "autoDismiss";
  private static final String IGNORE_INBOX = "ignoreInbox";
  private static final String SHOW_MULTIPLE_NOTIFICATIONS = "showMultipleNotification";
  private static final String PUSH_TO_INBOX = "pushToInbox";
  private static final String MESSAGE_TAG = "msgTag";
  private static final String NOTIFICATION_LARGE_ICON = "largeIcon";
  private static final String NOTIFICATION_ACTION_BUTTONS = "gcm_actions";
  private static final String NOTIFICATION_CAMPAIGN_ID = "gcm_campaign_id";
  private static final String NOTIFICATION_TONE = "gcm_tone";
  private static final String KEY_ACTION_CONTENT = "content";
  private static final String KEY_ACTION_CUSTOM_ACTION = "custom_payload";
  private static final String KEY_ACTION_EXTRAS = "extras";
  private static final String KEY_ACTION_ICON = "action_icon";
  private static final String KEY_ACTION_ID = "action_id";
  private static final String KEY_ACTION_SCREEN = "screen";
  private static final String KEY_ACTION_SET = "set";
  private static final String KEY_ACTION_TAG = "action_tag";
  private static final String KEY_ACTION_TITLE = "action_title";
  private static final String KEY_ACTION_TRACK = "track";
  private static final String KEY_ACTION_URI = "uri";
  private static final String KEY_ACTION_VALUE = "value";
  private static final String KEY_ACTION_VALUE_OF = "valueOf";
  private static final String KEY_ACTION_VALUE_TODAY = "value_today";
  private static final String KEY_ACTION_VALUE_TOMORROW = "value_tomorrow";
  // Maps the action tag in the payload to the action type.
  private static final Map<String, String> MAPPER;

  static {
    // Both m_track and m_set map to "track", so the action type alone cannot tell them apart;
    // trackActionFromJson re-reads the raw tag for that.
    final LinkedHashMap<String, String> tmp = new LinkedHashMap<>();
    tmp.put("m_nav", "navigate");
    tmp.put("m_track", "track");
    tmp.put("m_share", "share");
    tmp.put("m_call", "call");
    tmp.put("m_copy", "copy");
    tmp.put("m_set", "track");
    tmp.put("m_remind_exact", "snooze");
    tmp.put("m_remind_inexact", "remindLater");
    tmp.put("m_custom", "custom");
    MAPPER = Collections.unmodifiableMap(tmp);
  }

  /**
   * hasTemplate runs first because getText needs its answer. parseKVFeatures runs last, reading
   * the Bundle again through notificationPayload.payload and overwriting only the fields it finds.
   */
  public NotificationPayload parsePayload(Bundle payload) {
    NotificationPayload notificationPayload = new NotificationPayload(payload);
    boolean isTemplatePush = hasTemplate(payload);
    notificationPayload.channelId = payload.getString("moe_channel_id", "moe_default_channel");
    notificationPayload.notificationType = payload.getString("gcm_notificationType");
    notificationPayload.text = getText(payload, isTemplatePush);
    notificationPayload.campaignId = payload.getString(NOTIFICATION_CAMPAIGN_ID);
    notificationPayload.imageUrl = payload.getString("gcm_image_url");
    // 90 * 24 * 60 * 60 is 7,776,000 seconds, which fits in an int before being added to the long.
    // It is the default expiry, 90 days ahead, in seconds; the next lines multiply it by 1000 to
    // get milliseconds. A non-numeric inbox_expiry makes Long.parseLong throw, and nothing here
    // catches it.
    long secondsNinetyDaysFromNow = MoEUtils.currentSeconds() + 90 * 24 * 60 * 60;
    String inboxExpirySecondsStr = payload.getString("inbox_expiry", String.valueOf(secondsNinetyDaysFromNow));
    notificationPayload.inboxExpiry = Long.parseLong(inboxExpirySecondsStr) * 1000L;
    notificationPayload.actionButtonList = actionButtonsFromJson(payload);
    // Boolean.parseBoolean is true only for "true" in any case; any other text, including "1",
    // gives false.
    notificationPayload.enableDebugLogs = Boolean.parseBoolean(payload.getString("moe_enable_logs", "false"));
    notificationPayload.sound = payload.getString(NOTIFICATION_TONE, SdkConfig.getConfig().pushConfig.tone);
    parseKVFeatures(notificationPayload);

    return notificationPayload;
  }

  /**
   * Rich-push text is used only when both its title and its body are non-empty. Otherwise, or when
   * the moeFeatures JSON cannot be read, the flat gcm_title and gcm_alert keys are used instead.
   */
  private NotificationText getText(Bundle payload, boolean isTemplatePush) {
    try {
      if (isTemplatePush) {
        NotificationText richText = getRichText(payload);
        if (!MoEUtils.isEmptyString(richText.title) && !MoEUtils.isEmptyString(richText.message)) {
          return richText;
        } else {
          return getDefaultText(payload);
        }
      } else {
        return getDefaultText(payload);
      }
    } catch (Exception exception) {
      Logger.e(TAG + " getText() : ", exception);
    }
    return getDefaultText(payload);
  }

  /**
   * Throws JSONException when moeFeatures is not valid JSON or richPush is missing or not an
   * object; getText catches this. Missing fields inside richPush become "".
   */
  private NotificationText getRichText(Bundle payload) throws JSONException {
    String moeFeatures = payload.getString("moeFeatures");
    JSONObject featuresJson = new JSONObject(moeFeatures);
    JSONObject richPush = featuresJson.getJSONObject("richPush");
    return new NotificationText(
        richPush.optString("title", ""),
        richPush.optString("body", ""),
        richPush.optString("summary", "")
    );
  }

  /**
   * Title and alert have no default and may be null when their keys are absent; only the subtext
   * falls back to "".
   */
  private NotificationText getDefaultText(Bundle payload) {
    return new NotificationText(payload.getString("gcm_title"),
        payload.getString("gcm_alert"),
        payload.getString("gcm_subtext", ""));
  }

  /**
   * True as soon as the moeFeatures JSON has a richPush key, whatever its value type; an absent,
   * empty or malformed string gives false.
   */
  private boolean hasTemplate(Bundle payload) {
    try {
      if (!payload.containsKey("moeFeatures")) {
        return false;
      }
      String moeFeatures = payload.getString("moeFeatures");
      if (MoEUtils.isEmptyString(moeFeatures)) {
        return false;
      }
      JSONObject featuresJson = new JSONObject(moeFeatures);
      return featuresJson.has("richPush");
    } catch (JSONException jsonException) {
      Logger.e(TAG + " hasTemplate() : ", jsonException);
      return false;
    }
  }

  /**
   * Top-level keys are read first, so campaignTag and the inbox flags are set even when there is
   * no "android" object. An exception partway through leaves the fields already assigned in place
   * and the later ones at their previous values. Defaults: tag "general", dismiss on click true,
   * no auto-dismiss (-1).
   */
  private void parseKVFeatures(NotificationPayload notificationPayload) {
    try {
      if (!notificationPayload.payload.containsKey("moeFeatures")) {
        return;
      }
      String moeFeatures = notificationPayload.payload.getString("moeFeatures");
      JSONObject featuresJson = new JSONObject(moeFeatures);
      notificationPayload.campaignTag = featuresJson.optString(MESSAGE_TAG, "general");
      notificationPayload.shouldIgnoreInbox = featuresJson.optBoolean(IGNORE_INBOX, false);
      notificationPayload.pushToInbox = featuresJson.optBoolean(PUSH_TO_INBOX, false);
      notificationPayload.isRichPush = featuresJson.has("richPush");
      JSONObject androidFeaturesJson = featuresJson.optJSONObject(ANDROID);
      if (androidFeaturesJson == null) {
        return;
      }
      notificationPayload.isPersistent = androidFeaturesJson.optBoolean(IS_PERSISTENT, false);
      notificationPayload.shouldDismissOnClick = androidFeaturesJson.optBoolean(DISMISS_ON_CLICK, true);
      notificationPayload.autoDismissTime = androidFeaturesJson.optLong(AUTO_DISMISS, -1);
      // An explicit key in the payload overrides the SDK config. A value that getBoolean cannot
      // read as a boolean throws, which skips largeIconUrl.
      notificationPayload.shouldShowMultipleNotification = androidFeaturesJson.has(SHOW_MULTIPLE_NOTIFICATIONS) ? androidFeaturesJson.getBoolean(SHOW_MULTIPLE_NOTIFICATIONS) : SdkConfig.getConfig().pushConfig.shouldShowMultiplePushInDrawer;
      notificationPayload.largeIconUrl = androidFeaturesJson.optString(NOTIFICATION_LARGE_ICON, "");
    } catch (Exception exception) {
      Logger.e(TAG + " parseAndAddMoEngageFeatures() : ", exception);
    }
  }

  /**
   * Returns null when the key is absent or the array cannot be parsed, and an empty list when no
   * examined button is valid. Invalid buttons are dropped, not replaced by later ones: five
   * entries with the second invalid give two buttons. An element that is not an object throws
   * inside the loop, and the whole list becomes null.
   */
  private List<ActionButton> actionButtonsFromJson(Bundle payload) {
    try {
      if (!payload.containsKey(NOTIFICATION_ACTION_BUTTONS)) {
        return null;
      }
      String actionButtonsString = payload.getString(NOTIFICATION_ACTION_BUTTONS);
      JSONArray actionButtonsJson = new JSONArray(actionButtonsString);
      // At most three action buttons are shown.
      final int count = Math.min(actionButtonsJson.length(), 3);
      final List<ActionButton> actionButtons = new ArrayList<>(count);
      for (int i = 0; i < count; i++) {
        final ActionButton actionButton = buttonFromJson(actionButtonsJson.getJSONObject(i));
        if (actionButton != null) {
          actionButtons.add(actionButton);
        }
      }
      return actionButtons;
    } catch (Exception exception) {
      Logger.e(TAG + " actionButtonsFromJson() : ", exception);
    }
    return null;
  }

  /**
   * Title and id are required, since getString throws when either is absent; the icon is optional.
   * The action may be null because actionFromJson swallows its own errors, so a button can carry
   * no action. A button with an empty title is discarded.
   */
  private ActionButton buttonFromJson(JSONObject actionJson) {
    try {

      final ActionButton actionButton = new ActionButton(
          actionJson.getString(KEY_ACTION_TITLE),
          actionJson.optString(KEY_ACTION_ICON, ""),
          actionJson.getString(KEY_ACTION_ID),
          actionFromJson(actionJson)
      );

      if (!MoEUtils.isEmptyString(actionButton.title)) {
        return actionButton;
      }
    } catch (Exception exception) {
      Logger.e(TAG + " buttonFromJson() : ", exception);
    }
    return null;
  }

  /**
   * Unknown or missing tags give null. Every value in MAPPER has a case here, so the default
   * branch runs only if MAPPER gains a new type. Exceptions thrown by the per-type helpers, such
   * as missing keys, end here and also give null.
   */
  private Action actionFromJson(JSONObject actionJson) {
    try {
      final String actionTag = actionJson.getString(KEY_ACTION_TAG);
      if (!MAPPER.containsKey(actionTag)) {
        return null;
      }

      final String action = MAPPER.get(actionTag);
      if (MoEUtils.isEmptyString(action)) {
        return null;
      }

      switch (action) {
        case "navigate":
          return navigationActionFromJson(actionJson);
        case "track":
          return trackActionFromJson(actionJson);
        case "share":
          return shareActionFromJson(actionJson);
        case "call":
          return callActionFromJson(actionJson);
        case "copy":
          return copyActionFromJson(actionJson);
        case "remindLater":
          return remindLaterActionFromJson(actionJson);
        case "snooze":
          return snoozeActionFromJson(actionJson);
        case "custom":
          return customActionFromJson(actionJson);
        default:
          Logger.e(TAG + " actionFromJson() : Not a supported action.");
      }
    } catch (Exception exception) {
      Logger.e(TAG + " actionFromJson() : ", exception);
    }
    return null;
  }

  /**
   * The value is read as text, trimmed and parsed, so " 2 " gives 2. Text that is not a number
   * throws NumberFormatException, which actionFromJson turns into a null action.
   */
  private SnoozeAction snoozeActionFromJson(JSONObject actionJson) throws JSONException {
    return new SnoozeAction(
        MAPPER.get(actionJson.getString(KEY_ACTION_TAG)),
        Integer.parseInt(actionJson.getString(KEY_ACTION_VALUE).trim())
    );
  }

  /**
   * The value key is required; when it is absent, getString throws and actionFromJson returns null
   * for the action.
   */
  private CallAction callActionFromJson(JSONObject actionJson) throws JSONException {
    return new CallAction(
        MAPPER.get(actionJson.getString(KEY_ACTION_TAG)),
        actionJson.getString(KEY_ACTION_VALUE)
    );
  }

  /**
   * Same contract as the call action: a missing value leads to a null action.
   */
  private CopyAction copyActionFromJson(JSONObject actionJson) throws JSONException {
    return new CopyAction(
        MAPPER.get(actionJson.getString(KEY_ACTION_TAG)),
        actionJson.getString(KEY_ACTION_VALUE)
    );
  }

  /**
   * Reads the "content" key rather than "value"; a missing key leads to a null action.
   */
  private ShareAction shareActionFromJson(JSONObject actionJson) throws JSONException {
    return new ShareAction(
        MAPPER.get(actionJson.getString(KEY_ACTION_TAG)),
        actionJson.getString(KEY_ACTION_CONTENT)
    );
  }

  /**
   * The navigation type decides which key holds the target. The extras are converted to a Bundle
   * whenever they are present, including for a rich landing, where they hold the web url itself.
   */
  private NavigationAction navigationActionFromJson(JSONObject actionJson) throws JSONException {
    final String navigationType = getNavigationType(actionJson);
    if (navigationType == null) {
      return null;
    }

    if (MoEUtils.isEmptyString(navigationType)) {
      return null;
    }

    // Starting from "" means an unexpected type reaches the empty check below and returns null.
    // getNavigationType only yields the three handled types or null.
    String navigationValue = "";
    switch (navigationType) {
      case "deepLink":
        navigationValue = actionJson.getString(KEY_ACTION_URI);
        break;
      case "screenName":
        navigationValue = actionJson.getString(KEY_ACTION_SCREEN);
        break;
      case "richLanding":
        navigationValue = actionJson.getJSONObject(KEY_ACTION_EXTRAS).getString("gcm_webUrl");
        break;
      default:
        Logger.e(TAG + " navigationActionFromJson() : Not a valid navigation type");
    }

    if (MoEUtils.isEmptyString(navigationValue)) {
      return null;
    }

    return new NavigationAction(
        MAPPER.get(actionJson.getString(KEY_ACTION_TAG)),
        navigationType,
        navigationValue,
        actionJson.has(KEY_ACTION_EXTRAS) ? MoEUtils.jsonToBundle(actionJson.getJSONObject(KEY_ACTION_EXTRAS)) : null
    );
  }

  /**
   * A uri takes precedence over a screen. For example, {"screen":"x","extras":{"gcm_webUrl":"u"}}
   * gives richLanding, and the same extras with one more key give screenName. With neither a uri
   * nor a screen key the result is null.
   */
  private String getNavigationType(JSONObject actionJson) throws JSONException {
    String navigationType = null;
    if (actionJson.has(KEY_ACTION_URI)) {
      navigationType = "deepLink";
    } else if (actionJson.has(KEY_ACTION_SCREEN)) {
      if (actionJson.has(KEY_ACTION_EXTRAS)) {
        final JSONObject extras = actionJson.getJSONObject(KEY_ACTION_EXTRAS);
        // Extras holding only a web url mean a rich landing page.
        navigationType = extras.length() == 1 && extras.has("gcm_webUrl") ? "richLanding" : "screenName";
      } else {
        navigationType = "screenName";
      }
    }
    return navigationType;
  }

  /**
   * A missing value or one that cannot be read as an int becomes -1 for each day.
   */
  private RemindLaterAction remindLaterActionFromJson(JSONObject actionJson) throws JSONException {
    return new RemindLaterAction(
        MAPPER.get(actionJson.getString(KEY_ACTION_TAG)),
        actionJson.optInt(KEY_ACTION_VALUE_TODAY, -1),
        actionJson.optInt(KEY_ACTION_VALUE_TOMORROW, -1)
    );
  }

  /**
   * The raw tag chooses the shape: m_track reads the valueOf and track keys as an event, while
   * m_set reads the value and set keys as a user attribute. A missing key throws, which
   * actionFromJson turns into a null action.
   */
  private TrackAction trackActionFromJson(JSONObject actionJson) throws JSONException {
    final String actionTag = actionJson.getString(KEY_ACTION_TAG);
    final String action = MAPPER.get(actionTag);
    if (MoEUtils.isEmptyString(action)) {
      return null;
    }
    String type = "";
    if ("m_track".equals(actionTag)) {
      type = "event";
    } else if ("m_set".equals(actionTag)) {
      type = "userAttribute";
    }

    if (MoEUtils.isEmptyString(type)) {
      return null;
    }

    switch (type) {
      case "event":
        return new TrackAction(
            action,
            type,
            actionJson.getString(KEY_ACTION_VALUE_OF),
            actionJson.getString(KEY_ACTION_TRACK)
        );
      case "userAttribute":
        return new TrackAction(
            action,
            type,
            actionJson.getString(KEY_ACTION_VALUE),
            actionJson.getString(KEY_ACTION_SET)
        );
      default:
        return null;
    }
  }

  /**
   * The custom payload key is required; when it is absent, getString throws and the action becomes
   * null.
   */
  private CustomAction customActionFromJson(JSONObject actionJson) throws JSONException {
    return new CustomAction(
        MAPPER.get(actionJson.getString(KEY_ACTION_TAG)),
        actionJson.getString(KEY_ACTION_CUSTOM_ACTION)
    );
  }
}
