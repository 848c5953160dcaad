/*
 * Tests PayloadParser under Robolectric by building an Android Bundle of string extras and
 * checking the NotificationPayload it returns. Every test goes through parse, which always
 * supplies a title and message; action wraps one button's JSON in gcm_actions and returns that
 * button's parsed action. The tests cover field mapping, defaults for missing keys, when rich text
 * replaces the base text, button filtering, and each action kind. One test writes the shared
 * SdkConfig tone and clears it again at its end.
 */
package com.moengage.pushbase.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.moengage.core.SdkConfig;
import com.moengage.pushbase.model.NotificationPayload;
import com.moengage.pushbase.model.action.Action;
import com.moengage.pushbase.model.action.CallAction;
import com.moengage.pushbase.model.action.CopyAction;
import com.moengage.pushbase.model.action.CustomAction;
import com.moengage.pushbase.model.action.NavigationAction;
import com.moengage.pushbase.model.action.RemindLaterAction;
import com.moengage.pushbase.model.action.ShareAction;
import com.moengage.pushbase.model.action.SnoozeAction;
import com.moengage.pushbase.model.action.TrackAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayloadParserTest {

  /**
   * Reads the arguments as alternating key and value, so an odd count throws at keysAndValues[i +
   * 1]. A pair keyed gcm_title or gcm_alert replaces the defaults, because putString overwrites.
   */
  private static NotificationPayload parse(String... keysAndValues) {
    Bundle bundle = new Bundle();
    bundle.putString("gcm_title", "Title");
    bundle.putString("gcm_alert", "Message");
    for (int i = 0; i < keysAndValues.length; i += 2) {
      bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
    }
    return new PayloadParser().parsePayload(bundle);
  }

  /**
   * The button text is spliced raw into an object that already has title B and id "id". It must
   * therefore begin with a quoted key and carry no trailing comma. get(0) throws if the parser
   * keeps no button.
   */
  private static Action action(String button) {
    return parse("gcm_actions", "[{\"action_title\":\"B\",\"action_id\":\"id\"," + button + "}]")
        .actionButtonList.get(0).action;
  }

  @Test
  public void parsesFieldsAndFeatures() {
    NotificationPayload payload = parse("gcm_subtext", "Sub", "gcm_image_url", "http://img", "inbox_expiry", "1000",
        "moe_channel_id", "promo", "gcm_tone", "ding", "moe_enable_logs", "true", "moeFeatures",
        "{\"msgTag\":\"offers\",\"ignoreInbox\":true,\"pushToInbox\":true,\"android\":{"
            + "\"isPersistent\":true,\"dismissOnClick\":false,\"autoDismiss\":77,"
            + "\"showMultipleNotification\":true,\"largeIcon\":\"http://icon\"}}");
    assertEquals("Title", payload.text.title);
    assertEquals("Message", payload.text.message);
    assertEquals("Sub", payload.text.summary);
    assertEquals("http://img", payload.imageUrl);
    // The seconds value 1000 is expected back as milliseconds: 1000 × 1000 = 1000000.
    assertEquals(1000000L, payload.inboxExpiry);
    assertEquals("promo", payload.channelId);
    assertEquals("ding", payload.sound);
    assertTrue(payload.enableDebugLogs);
    assertEquals("offers", payload.campaignTag);
    assertTrue(payload.shouldIgnoreInbox && payload.pushToInbox && payload.isPersistent);
    // isRichPush stays false because moeFeatures carries no richPush entry.
    assertFalse(payload.isRichPush || payload.shouldDismissOnClick);
    assertEquals(77, payload.autoDismissTime);
    assertTrue(payload.shouldShowMultipleNotification);
    assertEquals("http://icon", payload.largeIconUrl);
  }

  @Test
  public void defaultsForMissingKeys() {
    // If an assertion fails before the reset, the global tone leaks into later tests in the same
    // process.
    SdkConfig.getConfig().pushConfig.tone = "config_tone";
    NotificationPayload payload = parse("moeFeatures", "{}");
    assertEquals("moe_default_channel", payload.channelId);
    assertEquals("", payload.text.summary);
    assertEquals("config_tone", payload.sound);
    assertEquals("general", payload.campaignTag);
    assertEquals(-1, payload.autoDismissTime);
    assertTrue(payload.shouldDismissOnClick);
    assertNull(payload.actionButtonList);
    // Converts the expiry to whole days from now. With a delta of 1, any value from 88 to 90
    // passes, which allows for truncation and the clock moving since parse ran.
    long days = (payload.inboxExpiry / 1000 - System.currentTimeMillis() / 1000) / (24 * 60 * 60);
    assertEquals(89, days, 1);
    SdkConfig.getConfig().pushConfig.tone = null;
  }

  @Test
  public void richTextOnlyWithTitleAndBody() {
    NotificationPayload rich = parse("moeFeatures",
        "{\"richPush\":{\"title\":\"R\",\"body\":\"RB\",\"summary\":\"RS\"}}");
    assertEquals("R", rich.text.title);
    assertEquals("RB", rich.text.message);
    assertEquals("RS", rich.text.summary);
    // A richPush object with only a title keeps gcm_title, and a richPush that is not an object is
    // ignored.
    assertEquals("Title", parse("moeFeatures", "{\"richPush\":{\"title\":\"R\"}}").text.title);
    assertEquals("Title", parse("moeFeatures", "{\"richPush\":1}").text.title);
  }

  @Test
  public void buttonsAtMostThreeDroppingEmptyTitles() {
    // Expected result, entry by entry: the empty title is dropped, the unknown tag is kept with a
    // null action, and the missing title is dropped. The valid fourth entry is absent, so only the
    // first three entries are considered.
    NotificationPayload payload = parse("gcm_actions", "["
        + "{\"action_title\":\"\",\"action_id\":\"a\",\"action_tag\":\"m_call\",\"value\":\"1\"},"
        + "{\"action_title\":\"Unknown\",\"action_id\":\"b\",\"action_tag\":\"m_what\"},"
        + "{\"action_id\":\"c\",\"action_tag\":\"m_call\",\"value\":\"1\"},"
        + "{\"action_title\":\"Fourth\",\"action_id\":\"d\",\"action_tag\":\"m_call\",\"value\":\"1\"}]");
    assertEquals(1, payload.actionButtonList.size());
    assertEquals("b", payload.actionButtonList.get(0).actionId);
    assertNull(payload.actionButtonList.get(0).action);
    // Unparseable JSON yields a null list, not an empty one.
    assertNull(parse("gcm_actions", "not json").actionButtonList);
  }

  @Test
  public void eachActionKind() {
    // A uri makes the type deepLink and becomes the URL, and its extras become a Bundle.
    NavigationAction deepLink = (NavigationAction) action(
        "\"action_tag\":\"m_nav\",\"uri\":\"app://x\",\"screen\":\"S\",\"extras\":{\"k\":\"v\"}");
    assertEquals("deepLink", deepLink.navigationType);
    assertEquals("app://x", deepLink.navigationUrl);
    assertEquals("v", deepLink.keyValuePairs.getString("k"));
    // With a screen but no uri or extras, the type is screenName and keyValuePairs stays null.
    NavigationAction screen = (NavigationAction) action("\"action_tag\":\"m_nav\",\"screen\":\"S\"");
    assertEquals("screenName", screen.navigationType);
    assertNull(screen.keyValuePairs);
    // A gcm_webUrl inside extras makes the type richLanding and becomes the URL.
    NavigationAction landing = (NavigationAction) action(
        "\"action_tag\":\"m_nav\",\"screen\":\"S\",\"extras\":{\"gcm_webUrl\":\"http://w\"}");
    assertEquals("richLanding", landing.navigationType);
    assertEquals("http://w", landing.navigationUrl);
    // No uri and no screen gives no action.
    assertNull(action("\"action_tag\":\"m_nav\""));

    // m_track gives trackType event, named from "track".
    TrackAction event = (TrackAction) action("\"action_tag\":\"m_track\",\"valueOf\":\"9\",\"track\":\"E\"");
    assertEquals("event", event.trackType);
    assertEquals("E", event.name);
    // m_set gives trackType userAttribute, named from "set", while actionType is still "track".
    TrackAction attribute = (TrackAction) action("\"action_tag\":\"m_set\",\"value\":\"v\",\"set\":\"A\"");
    assertEquals("track", attribute.actionType);
    assertEquals("userAttribute", attribute.trackType);
    assertEquals("A", attribute.name);

    assertEquals("hi", ((ShareAction) action("\"action_tag\":\"m_share\",\"content\":\"hi\"")).content);
    assertEquals("1", ((CallAction) action("\"action_tag\":\"m_call\",\"value\":\"1\"")).phoneNumber);
    assertEquals("t", ((CopyAction) action("\"action_tag\":\"m_copy\",\"value\":\"t\"")).textToCopy);
    assertEquals("{}", ((CustomAction) action("\"action_tag\":\"m_custom\",\"custom_payload\":\"{}\"")).customPayload);
    // " 2 " parses to 2 hours, so surrounding spaces are tolerated.
    SnoozeAction snooze = (SnoozeAction) action("\"action_tag\":\"m_remind_exact\",\"value\":\" 2 \"");
    assertEquals(2, snooze.hoursAfterClick);
    // A non-numeric value gives a null action rather than a default.
    assertNull(action("\"action_tag\":\"m_remind_exact\",\"value\":\"x\""));
    // value_today is read as a JSON number, and a missing value_tomorrow falls back to -1.
    RemindLaterAction later = (RemindLaterAction) action("\"action_tag\":\"m_remind_inexact\",\"value_today\":18");
    assertEquals(18, later.remindLaterToday);
    assertEquals(-1, later.remindLaterTomorrow);
  }
}
