/*
 * Drives the chat view's input bar the way JS and a user would. setUp creates an RCTMinderChat
 * view through ReactHost and attaches it to the activity; each test then clicks, types or sets
 * props and reads visibilities, label text or the events in host.events. playback sends the
 * playbackState prop that the recorder reads, and laidOutWidth forces a layout at 360 x 640 so
 * that widths are real. The tests cover the idle bar, typing and sending text, the gif button,
 * recording up to the limit, playback, sending and closing a voice note, and the disabled prop.
 */
package com.dorbelio.minder.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbelio.minder.R;
import com.dorbelio.minder.host.ReactHost;
import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatInputTest {

    private ReactHost host;
    private RelativeLayout chat;

    @Before
    public void setUp() {
        host = new ReactHost();
        chat = host.createView("RCTMinderChat", "senderId", "me", "chatId", "c1");
        host.activity.setContentView(chat);
    }

    private void click(int id) {
        chat.findViewById(id).performClick();
    }

    private int visibility(int id) {
        return chat.findViewById(id).getVisibility();
    }

    /**
     * isRecorderVisible is always true and paused always null; playing and stopped carry a message
     * id string or null, and a duration of -1 is passed while still recording.
     */
    private void playback(int duration, int elapsed, String playing, boolean recording, String stopped) {
        host.setProps("RCTMinderChat", chat, "playbackState", JavaOnlyMap.of("duration", duration,
                "elapsedTime", elapsed, "playing", playing, "isRecording", recording,
                "isRecorderVisible", true, "stopped", stopped, "paused", null));
    }

    private String timeLabel() {
        return ((TextView) chat.findViewById(R.id.recordTimeLabel)).getText().toString();
    }

    /** The view's width after a layout at a phone's size (360 x 640 dp, mdpi). */
    private int laidOutWidth(int id) {
        // Measure and then layout must both run, in this order, before getWidth reports a size.
        chat.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        chat.layout(0, 0, 360, 640);
        return chat.findViewById(id).getWidth();
    }

    @Test
    public void viewShowsListAndInputBar() {
        assertNotNull(chat.findViewById(R.id.messagesList));
        assertEquals(View.VISIBLE, visibility(R.id.messageInput));
        assertEquals(View.VISIBLE, visibility(R.id.voiceButton));
        // The send button stays hidden until the input holds text.
        assertEquals(View.GONE, visibility(R.id.messageSendButton));
        assertTrue(laidOutWidth(R.id.messageInput) > 0);
        assertTrue(laidOutWidth(R.id.gifOpenButton) > 0);
        assertEquals(host.activity.getString(R.string.minder_input_hint),
                ((EditText) chat.findViewById(R.id.messageInput)).getHint().toString());
    }

    @Test
    public void typingSendsTextChangeAndSendSubmitsAndClears() {
        EditText input = chat.findViewById(R.id.messageInput);
        input.setText("hello");
        // Each text change reaches JS as onTextChange, with the text under "value".
        assertEquals("hello", host.events.last("onTextChange").get("value"));
        assertEquals(View.VISIBLE, visibility(R.id.messageSendButton));

        click(R.id.messageSendButton);
        assertEquals("hello", host.events.last("onSubmit").get("text"));
        // Sending clears the input, so the second click below finds nothing to submit and the
        // onSubmit count stays at 1.
        assertEquals("", input.getText().toString());

        click(R.id.messageSendButton);
        assertEquals(1, host.events.count("onSubmit"));
    }

    @Test
    public void gifButtonOpensGifs() {
        click(R.id.gifOpenButton);
        assertEquals(1, host.events.count("onGifOpen"));
    }

    @Test
    public void voiceNoteRecordsStopsAtTheLimitAndPlaysBack() {
        click(R.id.voiceButton);
        assertEquals(1, host.events.count("onToggleRecordPress"));

        // While recording, the label shows elapsed time as mm:ss: 5 gives "00:05".
        playback(-1, 5, null, true, null);
        assertEquals(View.VISIBLE, visibility(R.id.recorderView));
        assertEquals(View.GONE, visibility(R.id.messageInput));
        assertEquals("00:05", timeLabel());
        assertTrue(laidOutWidth(R.id.recordTimeLabel) > 0);

        // At 120 the label reads "02:00", the limit label appears, and the view itself sends a
        // second onToggleRecordPress, after which stop is hidden and play and close show.
        playback(-1, 120, null, true, null);
        assertEquals("02:00", timeLabel());
        assertEquals(View.VISIBLE, visibility(R.id.limitLabel));
        assertEquals(2, host.events.count("onToggleRecordPress"));
        assertEquals(View.GONE, visibility(R.id.stopButton));
        assertEquals(View.VISIBLE, visibility(R.id.playButton));
        assertEquals(View.VISIBLE, visibility(R.id.closeButton));

        click(R.id.playButton);
        // The recorded note is not a message yet, so it is identified by the id "-1".
        assertEquals("-1", host.events.last("onTogglePlayPress").get("msgId"));
        assertEquals(View.VISIBLE, visibility(R.id.pauseButton));
        // During playback the label counts down: duration 45 minus elapsed 12 gives "00:33".
        playback(45, 12, "-1", false, null);
        assertEquals("00:33", timeLabel());
        click(R.id.pauseButton);
        assertEquals(2, host.events.count("onTogglePlayPress"));

        click(R.id.playButton);
        // Once stopped carries "-1", the label goes back to the full 45 seconds and the play
        // button returns.
        playback(45, 45, null, false, "-1");
        assertEquals("00:45", timeLabel());
        assertEquals(View.VISIBLE, visibility(R.id.playButton));
        assertEquals(View.GONE, visibility(R.id.pauseButton));

        // Send in recorder mode sends onSendVoiceNote with no body, closes the recorder and brings
        // back the text input.
        click(R.id.messageSendButton);
        assertTrue(host.events.names.contains("onSendVoiceNote"));
        assertNull(host.events.last("onSendVoiceNote"));
        assertEquals(1, host.events.count("onCloseRecorderPress"));
        assertEquals(View.VISIBLE, visibility(R.id.messageInput));
    }

    @Test
    public void closeButtonClosesTheRecorder() {
        playback(-1, 1, null, true, null);
        click(R.id.closeButton);
        assertEquals(1, host.events.count("onCloseRecorderPress"));
        // Closing leaves the recorder INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, visibility(R.id.recorderView));
    }

    @Test
    public void disabledTurnsTheSendButtonOff() {
        // The disabled prop turns the send button off and on again.
        host.setProps("RCTMinderChat", chat, "disabled", true);
        assertFalse(chat.findViewById(R.id.messageSendButton).isEnabled());
        host.setProps("RCTMinderChat", chat, "disabled", false);
        assertTrue(chat.findViewById(R.id.messageSendButton).isEnabled());
    }
}
